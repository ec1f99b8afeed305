/*
 * Static logging front end over android.util.Log. Nothing is printed unless logable is set true,
 * and then logInLogCat decides whether each call goes to logcat. When logInFile is also set, each
 * call passes a level name to the private log method, which tests that level against its per-level
 * switch.
 */
package loki.soft.android.Util;

import android.util.Log;

public class Logger {

	private final static String LEVEL_ERROR = "ERROR";
	private final static String LEVEL_DEBUG = "DEBUG";
	private final static String LEVEL_VERBOSE = "VERBOSE";
	private final static String LEVEL_INFO = "INFO";
	private final static String LEVEL_WARN = "WARN";

	/**
	 * Master switch, off by default; every public logging method checks it first.
	 */
	public static boolean logable = false;
	public static boolean logInLogCat = true;
	public static boolean logInFile = true;
	private static boolean error = true;
	private static boolean debug = true;
	private static boolean verbose = true;
	private static boolean info = true;
	private static boolean warn = true;

	/**
	 * Levels are matched with equals on the name, so an unknown name falls through to the return
	 * branch.
	 */
	private static void log(String Level, String tag, String msg) {
		if ((LEVEL_ERROR.equals(Level) && error) || (LEVEL_DEBUG.equals(Level) && debug)
				|| (LEVEL_VERBOSE.equals(Level) && verbose) || (LEVEL_INFO.equals(Level) && info)
				|| (LEVEL_WARN.equals(Level))) {

		} else {
			return;
		}
	}

	public static void e(String tag, String msg) {
		if (logable && logInLogCat) {
			Log.e(tag, msg);
		}
		if (logable && logInFile) {
			log(LEVEL_ERROR, tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (logable && logInLogCat) {
			Log.d(tag, msg);
		}
		if (logable && logInFile) {
			log(LEVEL_DEBUG, tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (logable && logInLogCat) {
			Log.i(tag, msg);
		}
		if (logable && logInFile) {
			log(LEVEL_DEBUG, tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (logable && logInLogCat) {
			Log.v(tag, msg);
		}
		if (logable && logInFile) {
			log(LEVEL_DEBUG, tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (logable && logInLogCat) {
			Log.w(tag, msg);
		}
		if (logable && logInFile) {
			log(LEVEL_DEBUG, tag, msg);
		}
	}

	public void copyFileToFolder(String string) {
	}

}
