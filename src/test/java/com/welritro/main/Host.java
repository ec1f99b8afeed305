package com.welritro.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritro.main.Activity.LoadingActivity;
import com.welritro.main.Activity.MainActivity;
import com.welritro.main.Page.API;
import com.welritro.main.Page.OnGetDataListener;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.BackendStub;

/**
 * Plays the part of the Android host in tests: starts the backend stand-in, runs the main looper
 * while the app's worker threads answer, and starts the activities the app asks for.
 */
public class Host {
	public static Activity top;

	/** Starts the backend stand-in afresh on a free port and points the app at it. */
	public static void startBackend() {
		BackendStub.stop();
		try {
			System.setProperty("weilver.url", "http://127.0.0.1:" + BackendStub.start(0));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The backend stand-in's own data file, to change and hand to dataFile. */
	public static JSONObject backendData() throws IOException, JSONException {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data.json")), StandardCharsets.UTF_8));
	}

	/** Writes data to a temporary file and returns its path, for the stand-in's stub.data property. */
	public static String dataFile(JSONObject data) throws IOException {
		File f = File.createTempFile("data", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** Starts the backend stand-in, then the app from its launcher until MainActivity shows. */
	public static MainActivity startApp() {
		startBackend();
		launch(LoadingActivity.class, null);
		if (!runUntil(() -> top instanceof MainActivity, 15000))
			throw new AssertionError("MainActivity did not show");
		// the main screen's version check answers with a dialog: let it show now, not in the middle of a test
		idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000);
		return (MainActivity) top;
	}

	/**
	 * Pulls a page's header down 60 px on its scroll view and lets go; true once the header is
	 * back at its size and place.
	 */
	public static boolean headerSpringsBack(Activity a, int scrollId, int headerId) {
		View scroll = a.findViewById(scrollId), header = a.findViewById(headerId);
		int height = header.getHeight();
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 160 }, { MotionEvent.ACTION_UP, 160 } }) {
			scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
			if (e[0] == MotionEvent.ACTION_MOVE && header.getLayoutParams().height != height + 60)
				throw new AssertionError("the header did not stretch");
		}
		return idleUntil(() -> header.getLayoutParams().height == height && header.getTranslationX() == 0, 3000);
	}

	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		top = Robolectric.buildActivity(cls, intent).setup().get();
		return (T) top;
	}

	/** Runs the looper and the started activities until done holds or ms pass; false on time-out. */
	public static boolean runUntil(BooleanSupplier done, long ms) {
		return until(done, ms, true);
	}

	/** Runs the looper and the app's threads until done holds or ms pass, starting no activity; false on time-out. */
	public static boolean idleUntil(BooleanSupplier done, long ms) {
		return until(done, ms, false);
	}

	private static boolean until(BooleanSupplier done, long ms, boolean startActivities) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (startActivities)
				startNext();
			if (done.getAsBoolean())
				return true;
			if (System.currentTimeMillis() > end)
				return false;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs an API call of the app to its answer, starting no activity; fails on an error answer. */
	public static <T extends API> T call(T api, Runnable getData) {
		String[] answer = new String[1];
		api.setOnGetDataListener(new OnGetDataListener() {
			public void onGetDataSuccess(API a, String data) {
				answer[0] = "ok";
			}

			public void onGetDataFailed(int code, String msg) {
				answer[0] = "failed " + code + " " + msg;
			}
		});
		getData.run();
		if (!idleUntil(() -> answer[0] != null, 10000))
			throw new AssertionError("no answer");
		if (!"ok".equals(answer[0]))
			throw new AssertionError(answer[0]);
		return api;
	}

	public static void run(long ms) {
		runUntil(() -> false, ms);
	}

	/** The platforms that the ShareSDK stand-in keeps, by name. */
	public static Map<String, Platform> platforms() {
		try {
			Field f = ShareSDK.class.getDeclaredField("platforms");
			f.setAccessible(true);
			return (Map<String, Platform>) f.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The platform holds a signed-in account (as after an earlier sign-in): a token in its getDb(). */
	public static void hasToken(String name, String uid, String nickname) {
		PlatformDb db = ShareSDK.getPlatform(RuntimeEnvironment.getApplication(), name).getDb();
		db.put("token", "token-" + uid);
		db.put("userID", uid);
		db.put("nickname", nickname);
	}

	/**
	 * Plays a person who signs in to the platform on the sign-in page that authorize() or
	 * showUser() opens (after the app has removed any account); a null uid signs in nobody.
	 */
	public static void signsIn(String name, String uid, String nickname) {
		platforms().put(name, uid == null ? new Platform(name) : new Platform(name) {
			@Override
			public void authorize() {
				signIn();
				super.authorize();
			}

			@Override
			public void showUser(String account) {
				signIn();
				super.showUser(account);
			}

			void signIn() {
				getDb().put("token", "token-" + uid);
				getDb().put("userID", uid);
				getDb().put("nickname", nickname);
			}
		});
	}

	/** Starts the activity that the app last asked for, as the host would. */
	public static Activity startNext() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return launch(cls, next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The texts that a person sees on the activity's screen. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
