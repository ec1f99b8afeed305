/*
 * Holds the app's process-wide state as public static fields and saves part of it to one private
 * SharedPreferences file. init records the screen size in pixels. load fills the login, location,
 * counter and prompt fields from preferences, or from defaults. save writes them back after
 * refreshing pushTag from the database zone of the current location. Until load runs, fields keep
 * their initializer values, which sometimes differ from load's defaults: checkVersion starts
 * false, but load falls back to true. Helpers check for Google Maps and Play services, scale sizes
 * against a 640-pixel-wide reference and test login across four providers, and the nested Pages
 * class holds server endpoint paths.
 */
package com.welritro.main.Util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.baidu.location.LocationClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welritro.main.DataType.CityInfo;
import com.welritro.main.DataType.Promote;
import com.welritro.main.DataType.SubscribeList;
import com.welritro.main.DataType.UserInfo;
import com.welritro.main.DataType.Weilver;
import com.welritro.main.DataType.WeilverList;
import com.welritro.main.Manager.DatabaseManager;
import com.welritro.main.Page.CityList;
import com.welritro.main.Page.CityMRoutingList;
import com.welritro.main.Page.CityWeilvList;
import com.welritro.main.Page.Count;
import com.welritro.main.Page.CountryCityList;
import com.welritro.main.Page.CountryDetail;
import com.welritro.main.Page.CountryWeilvList;
import com.welritro.main.Page.GetFavouriteWeilvDTime;
import com.welritro.main.Page.GetWeather;
import com.welritro.main.Page.LoginPhone;
import com.welritro.main.Page.PriceTrack;
import com.welritro.main.Page.PromoteDetail;
import com.welritro.main.Page.Promotes;
import com.welritro.main.Page.RecommendApp;
import com.welritro.main.Page.Recommends;
import com.welritro.main.Page.Register;
import com.welritro.main.Page.ResetPassword;
import com.welritro.main.Page.SearchDes;
import com.welritro.main.Page.SendVCode;
import com.welritro.main.Page.TagWeilvers;
import com.welritro.main.Page.VISAList;
import com.welritro.main.Page.ViewAlert;
import com.welritro.main.Page.Votes;
import com.welritro.main.Page.WeilvCitySights;
import com.welritro.main.Page.ZoneCountry;
import com.welritro.main.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * The formatters below are built from a pattern alone, so they use the device's default locale;
 * the annotation silences the lint warning about that.
 */
@SuppressLint("SimpleDateFormat") 
public class Constance {
	public static final String TAG = "Weilver"; 
	
	public static final int subversion=0;
	// 版本号
	public static String version;

	public static final int DB_ID=2;

	/**
	 * Both save and load open this file in MODE_PRIVATE. Renaming it makes every value saved
	 * earlier unreachable, and load then falls back to its defaults.
	 */
	private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

	// 推送tag的情况
	public static String pushTag = null;

	public static final String clientv = "3.6.5";
	public static final String platform = "android";
	
	
	
	/**
	 * Persisted by save and restored by load with a default of 0. It is independent of the
	 * constant DB_ID above.
	 */
	public static int db_id = 0;
	
	
	// 屏幕大小
	public static double screenHeight;
	public static double screenWidth;
	public static float ratio = 2.0f;

	public static boolean firstChangeCity = true;
	
	/**
	 * These page and data objects are shared single instances held only in memory. save writes
	 * none of them, so they last only as long as the process.
	 */
	public static WeilverList weilverList = new WeilverList();
	public static CityWeilvList cityWeilvList;
	public static CityInfo city;
	public static CountryWeilvList countryWeilvList;
	public static Recommends recommends;
	public static Promotes promotes;
	public static Votes votes;
	public static SearchDes searchDes;
	public static Weilver weilver;
	public static Promote promote;
	public static CountryDetail countryDetail;
	public static PromoteDetail promoteDetail;
	public static Register register;
	public static LoginPhone loginPhone;
	public static ResetPassword resetPassword;
	public static SendVCode sendvcode;
	public static ViewAlert viewAlert;
	public static Count count;
	public static TagWeilvers tagWeilvers;
	public static GetWeather weather;
	public static PriceTrack priceTrack;
	public static WeilvCitySights weilvCitySights;
	public static GetFavouriteWeilvDTime getFavouriteWeilvDTime;
	public static UserInfo userInfo;
	public static CityList cityList;
	public static CityMRoutingList cityMRoutingList;
	public static CountryCityList countryCityList;
	public static RecommendApp recommendApp;
	public static VISAList visaList;
	public static ZoneCountry zoneCountry;
	
	/**
	 * The four login flags are saved and loaded one by one. isLogin treats the user as logged in
	 * when any one of them is true.
	 */
	public static boolean sinaLogined = false;
	public static boolean wxLogined=false;
	public static boolean qqLogined = false;
	public static boolean phoneLogined = false;
	// 用户选择的城市
	public static String location = "SHA";
	/**
	 * The code and the display name are saved and loaded as a pair with the same defaults, "SHA"
	 * and 上海. Change both together so they stay consistent.
	 */
	public static String locationName = "上海";

	// 用户的authkey(用于登录、操作等验证)
	public static String authkey;
	// 用户的微博 Token
	public static String access_token;
	// 用户的新浪id
	public static String sinaUid;
	// 用户的腾讯id
	public static String QQUid;
	// 用户的微信id
	public static String wxUid;
	// Token 的有效期
	public static String expires_in;
	/**
	 * Saved and loaded under the key "image_url" rather than the field name. Both methods must
	 * keep using that same key.
	 */
	public static String profile_image_url;
	public static String screen_name;
	public static String path;
	public static String imagePath;
	public static LocationClient mLocationClient;
	public static Location locationPage;
	public static String lastLocationCode;
	public static String lastLocationName;
	public static String userName;
	public static String userImage;
	/**
	 * A millisecond value kept as a long. load falls back to 0 when nothing was saved.
	 */
	public static long lastSendCodeTime;

	// 第一次进入
	public static boolean first = true;
	// check site news
	public static boolean checkVersion = false;
	/**
	 * 第一次检查更新的时间
	 */
	public static long lastDate = 0;

	public final static String WX_PAY_Action = "com.weilver.www.wxpay";
	
	public static String userUid;
	/**
	 * When the key is missing, load keeps the current in-memory value instead of a fixed default.
	 */
	public static boolean quit = false;
	
	public static SubscribeList subscribeList = new SubscribeList();
	/**
	 * Not written by save, so it starts empty in every new process.
	 */
	public static LinkedList<Integer> notificationList= new LinkedList<Integer>();
	public static boolean havNewSubscribe = false;
	/**
	 * 没有Google服务
	 */
	public static boolean googleService = false;
	/**
	 * 详情第一次
	 */
	public static boolean detailFirst;

	/**
	 * Persisted, with a fallback of 0 on load.
	 */
	public static int weilverInfoOpenedNum = 0;// 用户点击了几条详情

	public static boolean priceTrackCommendShow = false;// showPriceTrackCommend

	// 用户收藏的景点数目
	public static int favouriteNum = 0;
	/**
	 * Not persisted and starts as null, unlike the lists above, so check it before use. It is
	 * separate from favouriteNum, which is saved.
	 */
	public static LinkedList<String> favouriteList;
	// 当前用户是否显示过使用向导
	public static boolean showGuide = false;
	// 当前用户是否第一次收藏
	public static boolean favouriteShowed = false;
	// 当前用户下次是否显示收藏对话框
	public static boolean favouriteShouldShow = false;

	public static boolean introShowed = false;

	/**
	 * Saved as an int and restored with a default of 0.
	 */
	public static int bookNum = 0;// 预定的次数

	// 当前用户是否第一次发评论
	public static boolean commentShowed = false;
	// 当前用户下次是否显示评论对话框
	public static boolean commentShouldShow = false;

	public static int shareCount = 0;// 分享次数
	
	public static int alertNum=0;
	
	/**
	 * load falls back to an empty string, not null.
	 */
	public static String oldFavouriteWleid;
	
	public static boolean updateFavourite=false;
	
	/**
	 * 需要更新列表
	 */
	public static boolean updateSubscribe=false;
	/**
	 * Each of the three update flags is saved, and load falls back to false for it.
	 */
	public static boolean updateFollowCity=false;
	
	public static int followNum=0;
	public static int subscribeNum=0;
	
	/**
	 * For these three login-prompt flags, load falls back to the current in-memory value when the
	 * key is absent. That is false on a fresh start.
	 */
	public static boolean favLoginShowed=false;
	public static boolean followLoginShowed=false;
	public static boolean alertLoginShowed=false;
	
	public static boolean firstMenu = true;

	public static boolean showWhatsNew = false;
	
	/**
	 * Stored as text in the SDF_YYMMDD pattern: two-digit year, month and day, each followed by
	 * its Chinese marker. load defaults it to today's date in that same pattern.
	 */
	public static String lastOpenDate = null;
	
	public static int lastWakeupStringIndex = 0;

	public static String chatName = null;

	/**
	 * HH is the 24-hour clock, so afternoon hours appear as 13 to 23.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static SimpleDateFormat SDF_ym = new SimpleDateFormat("yyyy.MM");
	public static SimpleDateFormat SDF_YM = new SimpleDateFormat("yyyy年M月");
	public static SimpleDateFormat SDF_MMDD = new SimpleDateFormat("MM月dd日");
	public static SimpleDateFormat SDF_MM_DD = new SimpleDateFormat("MM-dd");
	/**
	 * Single letters leave month and day unpadded, so month 3 prints as "3". SDF_yy_mm_dd below
	 * pads both to two digits.
	 */
	public static SimpleDateFormat SDF_y_m_d = new SimpleDateFormat("yyyy-M-d");
	public static SimpleDateFormat SDF_yy_mm_dd = new SimpleDateFormat("yyyy-MM-dd");
	public static SimpleDateFormat SDF_YYMMDD = new SimpleDateFormat("yy年MM月dd日");
	public static SimpleDateFormat SDF_hh_mm = new SimpleDateFormat("HH:mm");
	

	/**
	 * A pattern string only, not a formatter; it also leaves month and day unpadded.
	 */
	public static final String DateType = "M月d日";

	public static final String url = "http://api.journeyapp.example";
	
	// 新浪id
	public static final String WEILVER_SINA_ID = "1000000000";
	
	
	
	public static final int Database_VERSION = 5;
	
	public static final String nojp = "1";

	
	public static final CharSequence ABOUT = "旅行是对生活的一种态度，是对外界的一种渴望，是对自由的一种向往。\n\n";
	
	public static final String DBNAME = "weilverDB.sqlite";

	/**
	 * Neither flag is saved, so both return to false in each new process.
	 */
	public static boolean debug = false;
	public static boolean log = false;

	/**
	 * Copies the width and height of the display metrics into the two static doubles. Anything
	 * reading screenWidth or screenHeight sees 0.0 until this runs.
	 */
	public static void init(Context context) {
		// 获取手机屏幕大小 宽高
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Writes every persisted field under its key in one editor. A new persisted field needs a put
	 * here and a matching get, with the same key, in both branches of load.
	 */
	public static void save(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		try{
			// Done first so the saved pushTag matches the location being written. If the lookup
			// throws, pushTag keeps its previous value and that value is saved.
			pushTag = DatabaseManager.getDatabaseManager(context).getCityZone(location);
		} catch (Exception e) {
			
		}
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("sinaUid", sinaUid);
		editor.putString("userUid", userUid);
		editor.putBoolean("sinaLogined", sinaLogined);
		editor.putBoolean("wxLogined", wxLogined);

		editor.putBoolean("qqLogined", qqLogined);
		editor.putBoolean("phoneLogined", phoneLogined);
		editor.putString("access_token", access_token);
		editor.putString("expires_in", expires_in);
		editor.putString("location", location);
		editor.putString("locationName", locationName);
		editor.putString("authkey", authkey);
		editor.putBoolean("first", first);
		editor.putBoolean("checkVersion", checkVersion);
		editor.putLong("lastDate", lastDate);
		editor.putString("pushTag", pushTag);
		// The value written comes from the string resource, not from the field version. The next
		// load therefore sees the version of the build that last saved.
		editor.putString("version", context.getResources().getString(R.string.version));
		editor.putBoolean("detailFirst", detailFirst);
		editor.putBoolean("googleService", googleService);
		editor.putString("QQUid", QQUid);
		editor.putString("wxUid", wxUid);
		editor.putString("image_url", profile_image_url);
		editor.putString("screen_name",screen_name);
		editor.putString("path", path);
		editor.putString("imagePath", imagePath);
		editor.putInt("weilverInfoOpenedNum", weilverInfoOpenedNum);
		editor.putBoolean("firstChangeCity", firstChangeCity);
		editor.putBoolean("priceTrackCommendShow", priceTrackCommendShow);
		editor.putInt("favouriteNum", favouriteNum);
		editor.putBoolean("showGuide", showGuide);
		editor.putBoolean("favouriteShowed", favouriteShowed);
		editor.putBoolean("favouriteShouldShow", favouriteShouldShow);
		editor.putBoolean("introShowed", introShowed);
		editor.putInt("bookNum", bookNum);
		editor.putBoolean("commentShowed", commentShowed);
		editor.putBoolean("commentShouldShow", commentShouldShow);
		editor.putString("userName", userName);
		editor.putString("userImage", userImage);
		editor.putInt("shareCount", shareCount);
		editor.putInt("alertNum", alertNum);
		editor.putBoolean("quit", quit);
		editor.putInt("db_id", db_id);
		editor.putInt("followNum", followNum);
		editor.putInt("subscribeNum", subscribeNum);
		editor.putString("oldFavouriteWleid", oldFavouriteWleid);
		editor.putBoolean("updateFavourite", updateFavourite);
		editor.putBoolean("updateSubscribe", updateSubscribe);
		editor.putBoolean("updateFollowCity", updateFollowCity);
		editor.putBoolean("favLoginShowed", favLoginShowed);
		editor.putBoolean("followLoginShowed", followLoginShowed);
		editor.putBoolean("alertLoginShowed", alertLoginShowed);
		editor.putBoolean("firstMenu", firstMenu);
		editor.putString("lastOpenDate", lastOpenDate);
		editor.putLong("lastSendCodeTime", lastSendCodeTime);
		editor.putInt("lastWakeupStringIndex", lastWakeupStringIndex);
		editor.putBoolean("showWhatsNew", showWhatsNew);
		editor.putString("chatName", chatName);
		Set<String> pushSet = new LinkedHashSet<String>();   
		pushSet.add(pushTag);   
		// commit writes synchronously on the calling thread and returns only after the preferences
		// are stored.
		editor.commit();
	}

	/**
	 * Restores the fields that save writes, using the same keys. It does not touch the page
	 * objects, the lists or the screen size.
	 */
	public static void load(Context context) {
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		// This branch sets the same defaults that the fallbacks in the else branch supply. Keep
		// the two in step when adding a field.
		if (pref == null) {
			first = true;
			sinaUid = "";
			userUid = "";
			sinaLogined = false;
			wxLogined = false;
			qqLogined = false;
			phoneLogined = false;
			access_token = "";
			expires_in = "";
			location = "SHA";
			locationName = "上海";
			authkey = "";
			checkVersion = true;
			// Falls back to the current time in milliseconds, not to the field's initializer 0.
			lastDate = System.currentTimeMillis();
			pushTag = "HUADONG";
			version = "0";
			detailFirst = true;
			googleService = false;
			QQUid = "";
			wxUid = "";
			profile_image_url = "";
			screen_name = "";
			path = null;
			imagePath=null;
			weilverInfoOpenedNum = 0;
			firstChangeCity = true;
			priceTrackCommendShow = false;
			favouriteNum = 0;
			showGuide = true;
			favouriteShowed = false;
			favouriteShouldShow= false;
			bookNum=0;
			commentShowed= false;
			commentShouldShow= false;
			introShowed= false;
			userName ="";
			userImage = "";
			shareCount = 0;
			alertNum=0;
			quit = false;
			db_id=0;
			subscribeNum=0;
			followNum=0;
			oldFavouriteWleid = "";
			updateFavourite=false;
			updateSubscribe = false;
			updateFollowCity = false;
			favLoginShowed = false;
			followLoginShowed = false;
			alertLoginShowed = false;
			firstMenu = true;
			// Today's date in the SDF_YYMMDD pattern, matching the format save stores.
			lastOpenDate = SDF_YYMMDD.format(new Date());
			lastSendCodeTime = 0;
			lastWakeupStringIndex = 0;
			showWhatsNew = false;
			chatName = null;
		} else {
			// Each get passes the value to use when the key was never written. That happens on
			// first run and for keys added after the last save.
			sinaUid = pref.getString("sinaUid", "");
			userUid = pref.getString("userUid", "");
			sinaLogined = pref.getBoolean("sinaLogined", false);
			wxLogined = pref.getBoolean("wxLogined", false);
			qqLogined = pref.getBoolean("qqLogined", false);
			phoneLogined = pref.getBoolean("phoneLogined", false);
			access_token = pref.getString("access_token", "");
			expires_in = pref.getString("expires_in", "");
			location = pref.getString("location", "SHA");
			locationName = pref.getString("locationName", "上海");

			authkey = pref.getString("authkey", "");
			first = pref.getBoolean("first", true);
			checkVersion = pref.getBoolean("checkVersion", true);
			lastDate = pref.getLong("lastDate", System.currentTimeMillis());
			pushTag = pref.getString("pushTag", "HUADONG");
			// Ends up holding the resource version recorded by the last save, or "0" if nothing
			// was saved.
			version = pref.getString("version", "0");
			detailFirst = pref.getBoolean("detailFirst", true);
			googleService = pref.getBoolean("googleService", false);
			QQUid = pref.getString("QQUid", "");
			wxUid = pref.getString("wxUid", "");
			
			profile_image_url = pref.getString("image_url", "");
			screen_name = pref.getString("screen_name", "");
			path = pref.getString("path",null);
			imagePath = pref.getString("imagePath",null);
			weilverInfoOpenedNum = pref.getInt("weilverInfoOpenedNum", 0);
			firstChangeCity = pref.getBoolean("firstChangeCity", true);
			priceTrackCommendShow = pref.getBoolean("priceTrackCommendShow",false);
			favouriteNum =  pref.getInt("favouriteNum",0);
			favouriteShowed = pref.getBoolean("favouriteShowed", false);
			// The fallback is the field's current value rather than a constant, as it is for quit
			// and the three login-prompt flags below.
			favouriteShouldShow =  pref.getBoolean("favouriteShouldShow", favouriteShouldShow);
			showGuide = pref.getBoolean("showGuide", true);
			bookNum=pref.getInt("bookNum", 0);
			commentShowed = pref.getBoolean("commentShowed", false);
			commentShouldShow = pref.getBoolean("commentShouldShow", false);
			introShowed = pref.getBoolean("introShowed", false);
			userName = pref.getString("userName","");
			userImage = pref.getString("userImage", "");
			shareCount = pref.getInt("shareCount", 0);
			alertNum=pref.getInt("alertNum", 0);
			quit = pref.getBoolean("quit", quit);
			db_id = pref.getInt("db_id", 0);
			subscribeNum=pref.getInt("subscribeNum", 0);
			followNum=pref.getInt("followNum", 0);
			oldFavouriteWleid = pref.getString("oldFavouriteWleid", "");
			updateFavourite = pref.getBoolean("updateFavourite", false);
			updateSubscribe = pref.getBoolean("updateSubscribe", false);
			updateFollowCity = pref.getBoolean("updateFollowCity", false);
			favLoginShowed =  pref.getBoolean("favLoginShowed", favLoginShowed);
			followLoginShowed =  pref.getBoolean("followLoginShowed", followLoginShowed);
			alertLoginShowed =  pref.getBoolean("alertLoginShowed", alertLoginShowed);
			firstMenu = pref.getBoolean("firstMenu", true);
			lastOpenDate = pref.getString("lastOpenDate",SDF_YYMMDD.format(new Date()));
			lastSendCodeTime = pref.getLong("lastSendCodeTime", 0);
			lastWakeupStringIndex = pref.getInt("lastWakeupStringIndex", 0);
			showWhatsNew = pref.getBoolean("showWhatsNew", false);
			chatName =pref.getString("chatName",null);
		}
		Set<String> pushSet = new LinkedHashSet<String>();   
		pushSet.add(pushTag);   
	}
	
	/**
	 * Returns -1 when the Google Maps package is not installed. Otherwise it returns the Play
	 * services status code, where 0 (ConnectionResult.SUCCESS) means the services are usable.
	 */
	public static int isGoogleMapsInstalled(Context c) {
		try {
            c.getPackageManager().getApplicationInfo(
                    "com.google.android.apps.maps", 0);
            // Reached only when getApplicationInfo found the Maps package. If it had not, the
            // exception would already have jumped to the catch.
            return GooglePlayServicesUtil.isGooglePlayServicesAvailable(c);
 
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
	} 
	/**
	 * Shows a notice that Google Play services must be installed before Google Maps can display.
	 * The dialog has only a positive button.
	 */
	public static void showGoogleService(final Context context)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("获取Google Play服务");
		builder.setMessage("您的手机中没有Google Play服务，您必须先安装该服务才能正常显示Google地图。");
		builder.setPositiveButton("知道了", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Tapping the button sets googleService and saves at once, so the flag survives a
				// restart even if no other save follows.
				Constance.googleService = true;
				Constance.save(context);
			}
		});
		builder.show();

	}
	/**
	 * Scales a size given for a 640-pixel-wide layout to the current screen width.
	 */
	public static float sizeToPixel(Context context,int i) {
		if (context == null) {
			// With no context there are no display metrics, so the value is returned unscaled.
			return i;
		}
		// Multiplying by 1.0f keeps the division in floating point. For example, i = 64 on a
		// 1080-pixel-wide screen gives 64 × 1080 / 640 = 108.0, and on a 720-pixel-wide screen
		// 72.0.
		float p = i * 1.0f * context.getResources().getDisplayMetrics().widthPixels/640;
		return p;
	}
	/**
	 * Reads only the four in-memory flags, so the answer reflects the last load or the last
	 * assignment to them.
	 */
	public static boolean isLogin() {
		return Constance.qqLogined
				|| Constance.sinaLogined 
				|| Constance.phoneLogined
				|| Constance.wxLogined;
	}
	/**
	 * An inner class, but every field is a compile-time String constant, so each can be read as
	 * Constance.Pages.name without an instance.
	 */
	public class Pages {

		/**
		 * This field and baiuLocation are full addresses. The other constants are paths with no
		 * host.
		 */
		public static final String downloadGooglePlayServicePage = "http://download.journeyapp.example/android/google.apk";
		public static final String baiuLocation = "http://api.map.baidu.com/geocoder";

		public static final String weather = "city/weather.json";
		// *********************************Weilver List********************************
		// 地区的威旅列表
		public final static String cityWeilvList = "/pages/routing/cityweilvlist.php";
		// Infinity地区的威旅列表
		public final static String cityZoneWeilvList = "/pages/weilv/cityzoneweilvlist.php";
		// 国家的威旅列表
		public final static String countryWeilvList = "/pages/routing/countryweilvlist.php";
		// 搜索
		public final static String searchDes = "/pages/routing/searchdestination.php";
		// Infinity 推荐威旅
		public final static String recommends = "/pages/weilv/recommends.php";
		// 景点的推荐列表
		public final static String votes = "/pages/weilv/votes.php";
		public final static String count = "/pages/weilv/count.php";
		public final static String promote = "/pages/promote/promote.php";
		public final static String recommendCity = "/pages/other/recommendcity.php";
		// *********************************Weilver Detail********************************
		public final static String detail = "/pages/weilv/detail.php";
		public final static String recommendApp = "/pages/other/recommendapp.php";
		public final static String visaList = "/pages/visa/list.php";
		public final static String getServiceTime = "/pages/other/getservertime.php";
		// ********************************Login Page********************************
		public final static String loginweilv = "/login/mp.json";
		public final static String loginsina = "/pages/login/loginsina.php";
		public final static String loginweixin = "/login/weixin.json";
		public final static String loginTencent = "/pages/login/loginqq.php";
		public final static String register = "/login/register.json";
		public final static String sendvcode = "/login/sendvcode.json";
		public final static String resetpassword = "/login/resetpassword.json";
		public final static String android_version = "/pages/checknews/android_version.php";
		// 检查全局消息
		public final static String checkNews = "/pages/checknews/count.php";
		public final static String checkNewWeilv = "/pages/checknews/weilv.php";
		// (未读)点赞消息回复、旅行提醒、价格变动、秒杀消息、游记评论的消息件（含旅行提醒未读）
		public final static String message = "/pages/checknews/message.php";
		/**
		 * Like the others here, this is only a path; no request is made in this class.
		 */
		public final static String requestCode = "/pages/weilv/requestcode.php";
		public final static String zonelist = "/pages/routing/zonelist.php";
		public final static String zoneCountry = "/pages/routing/zonecountry.php";
		public final static String cityMRoutingList = "/pages/routing/citymroutinglist.php";
		public final static String cityDetail = "/pages/routing/cityDetail.php";
		public final static String countryDetail = "/pages/routing/countryDetail.php";
		public final static String cityList = "/pages/routing/citylist.php";
		public final static String countryCityList = "/pages/routing/countrycitylist.php";
		// 获得用户是否签过到
		public final static String checkSign = "/pages/other/checksign.php";
		// 反馈
		public final static String feedback = "/pages/other/feedback.php";
		public final static String deleteComment = "/pages/weilv/deleteComment.php";
		public final static String weilvCitySights = "/pages/routing/weilvcitysights.php";
		public final static String comments = "/pages/weilv/comments.php";
		public final static String checkActive = "/pages/other/checkactivity.php";

		public final static String priceTrack = "/pages/weilv/pricetrack.php";
		public final static String addComment = "/pages/weilv/addComment.php";

		public final static String getCity = "/pages/routing/getcity.php";
		// 根据选择的城市获齐威旅的list
		public final static String followingCityWeilvList = "/pages/routing/followingcityweilvlist.php";
		public final static String followingCityZoneWeilvList = "/pages/weilv/followingCityZoneWeilvList.php";
		public final static String setLocation = "/pages/user/setLocation.php";
		public final static String addFavourite = "/pages/user/addfavourite.php";
		public final static String favourites = "/pages/user/favourites.php";
		public final static String alertList = "/pages/alert/list.php";
		public final static String viewedAlert = "/pages/alert/viewed.php";
		// 检查未读消息数
		public final static String checkNewAlert = "/pages/alert/checknew.php";
		public final static String delAlert = "/pages/alert/delete.php";
		public final static String addAlert = "/pages/alert/add.php";
		public final static String updateShareCount = "/pages/user/updatesharecount.php";
		public final static String deleteFavourite = "/pages/user/deletefavourite.php";
		public final static String receivedReply = "/pages/message/receivedreply.php";
		public final static String getfavouriteweilvdtime = "/pages/user/getfavouriteweilvdtime.php";
		public final static String departcity = "/pages/login/resetpassword.php";
		public final static String deleteFollowingCityZone = "/pages/routing/deletefollowingcityzone.php";
		public final static String deleteFollowingCity = "/pages/routing/deletefollowingcity.php";
		public final static String followingCityityZones = "/pages/routing/followingcityzones.php";
		public final static String followingCitys = "/pages/routing/followingcities.php";
		public final static String addFollowingCityZone = "/pages/routing/addfollowingcityzone.php";
		public final static String addFollowingCity = "/pages/routing/addfollowingcity.php";
	}
	
	
	
}
