/*
 * Chat screen that, as written, logs into chat through WeilverChat when created. The login
 * callback turns success, progress and errors into Messages for handler, which toasts each one and
 * sends the text "test" once login succeeds. onDestroy logs out. The request codes, result codes
 * and view fields declared here are not read by the methods shown.
 */
package com.welritro.main.Activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.welritro.main.Util.Constance;
import com.welritro.main.Util.WeilverChat;
import com.welritro.main.Widget.PasteEditText;

import java.util.List;

/**
 * Weilver Chat Activity
 * 
 * @see WeilverActivity,OnClickListener
 * */
public class MyChatActivity extends WeilverActivity implements View.OnClickListener {

	/**
	 * 拷贝和粘贴消息
	 */
	public static final int REQUEST_CODE_COPY_AND_PASTE = 11;
	public static final String COPY_IMAGE = "EASEMOBIMG";

	/**
	 * 视频
	 */
	public static final int REQUEST_CODE_PICK_VIDEO = 12;
	public static final int REQUEST_CODE_DOWNLOAD_VIDEO = 13;
	public static final int REQUEST_CODE_VIDEO = 14;

	/**
	 * 下载语音
	 */
	public static final int REQUEST_CODE_DOWNLOAD_VOICE = 15;
	/**
	 * 选中用户
	 */
	public static final int REQUEST_CODE_SELECT_USER_CARD = 16;
	/**
	 * 请求发送
	 */
	public static final int REQUEST_CODE_SEND_USER_CARD = 17;
	/**
	 * 相机
	 */
	public static final int REQUEST_CODE_CAMERA = 18;
	/**
	 * 本地图片
	 */
	public static final int REQUEST_CODE_LOCAL = 19;
	/**
	 * 阅后即焚
	 */
	public static final int REQUEST_CODE_CLICK_DESTORY_IMG = 20;
	/**
	 * 群详情
	 */
	public static final int REQUEST_CODE_GROUP_DETAIL = 21;
	/**
	 * 加入黑名单
	 */
	public static final int REQUEST_CODE_ADD_TO_BLACKLIST = 25;
	/**
	 * 选择文件
	 */
	public static final int REQUEST_CODE_SELECT_FILE = 24;
	/**
	 * 选择视频
	 */
	public static final int REQUEST_CODE_SELECT_VIDEO = 23;
	/**
	 * Request codes 2–21 and 23–25 are all distinct. Result codes 1–7 reuse small numbers, which
	 * Android keeps apart because onActivityResult takes them as separate arguments.
	 */
	public static final int RESULT_CODE_COPY = 1;
	public static final int RESULT_CODE_DELETE = 2;
	public static final int RESULT_CODE_FORWARD = 3;
	public static final int RESULT_CODE_OPEN = 4;
	public static final int RESULT_CODE_DWONLOAD = 5;
	public static final int RESULT_CODE_TO_CLOUD = 6;
	public static final int RESULT_CODE_EXIT_GROUP = 7;
	public static final int REQUEST_CODE_CONTEXT_MENU = 3;
	private static final int REQUEST_CODE_EMPTY_HISTORY = 2;
	private static final int REQUEST_CODE_MAP = 4;
	public static final int REQUEST_CODE_TEXT = 5;
	public static final int REQUEST_CODE_VOICE = 6;
	public static final int REQUEST_CODE_PICTURE = 7;
	public static final int REQUEST_CODE_LOCATION = 8;
	public static final int REQUEST_CODE_NET_DISK = 9;
	public static final int REQUEST_CODE_FILE = 10;

	/**
	 * 聊天类型
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	private View more;
	private int position;
	private ClipboardManager clipboard;
	private ListView listView;
	private PasteEditText mEditTextContent;
	private View buttonSetModeKeyboard;
	private View buttonSetModeVoice;
	private View buttonSend;
	private View buttonPressToSpeak;
	private ViewPager expressionViewpager;
	private LinearLayout emojiIconContainer;
	private LinearLayout btnContainer;
	private ImageView locationImgview;
	private View recordingContainer;
	private ImageView micImage;
	private TextView recordingHint;
	private InputMethodManager manager;
	private Drawable[] micImages;
	private EMGroup group;
	private String toChatUsername;
	private EMConversation conversation;
	private ImageView iv_emoticons_normal;
	private ImageView iv_emoticons_checked;
	private RelativeLayout edittext_layout;
	private ProgressBar loadmorePB;
	private Button btnMore;
	private boolean isloading;
	/**
	 * Number of messages per page; fixed at 20.
	 */
	private final int pagesize = 20;
	private boolean haveMoreData = true;
	private List<String> reslist;
	/**
	 * msg.what is used directly as an index into micImages, so senders must keep it within that
	 * array's bounds.
	 */
	private Handler micImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 切换msg切换图片
			micImage.setImageDrawable(micImages[msg.what]);
		}
	};

	public static MyChatActivity activityInstance = null;
	private int chatType;
	public String playMsgId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Callbacks only post Messages to handler. Handler() binds to the Looper of the thread
		// that builds the activity, so the toasts run on that thread.
		WeilverChat.login(this, new EMCallBack() {

			@Override
			public void onSuccess() {
				Message mes = new Message();
				// what = 1 marks success; progress and error messages leave what at its default 0.
				mes.obj = Constance.chatName + "login";
				mes.what = 1;
				handler.sendMessage(mes);
			}

			@Override
			public void onProgress(int progress, String status) {
				Message mes = new Message();
				// Status and progress are joined without a separator, e.g. "connecting" and 50
				// give "connecting50".
				mes.obj = status + progress;
				handler.sendMessage(mes);
			}

			@Override
			public void onError(int code, String message) {
				Message mes = new Message();
				mes.obj = message + code;
				handler.sendMessage(mes);
			}
		});
	}

	/**
	 * Field initializers run before onCreate, so handler already exists when the login callback
	 * fires.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every posted message, whether success, progress or error, shows a toast; only the
			// success message then sends "test".
			String mes = msg.obj.toString();
			Toast.makeText(MyChatActivity.this, mes, Toast.LENGTH_SHORT).show();
			if (msg.what == 1) {
				MyChatActivity.this.sendMessage();
			}
		};
	};

	private void sendMessage() {
		// Sends the fixed text "test" through WeilverChat.send.
		WeilverChat.send("test");

	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Logs out of chat before the activity is torn down.
	 */
	public void onDestroy() {
		WeilverChat.logout();
		super.onDestroy();
	}

}
