package com.welritro.main.Util;

import android.content.Context;

import java.util.Date;

/**
 * Posts a reminder notification when the app is not in the foreground and has not been opened
 * for DAYS days since Constance.lastOpenDate. The texts are used in turn.
 */
public class Wakeup {
	private static final int DAYS = 3;
	private static final String[] TEXTS = { "好久不见，最新的旅行特价已经为你准备好了",
			"说走就走的旅行，看看最近有什么好去处吧", "周末去哪儿？来微驴儿找找灵感" };
	private Context context;

	public Wakeup(Context context) {
		this.context = context;
	}

	public void tryToWakeupIfNessary() {
		// No activity has resumed in this process, so the app is not in the foreground.
		if (Constance.lastOpenDate == null) {
			Constance.load(context);
			Constance.quit = true;
		}
		if (!Constance.quit)
			return;
		try {
			Date last = Constance.SDF_YYMMDD.parse(Constance.lastOpenDate);
			if (System.currentTimeMillis() - last.getTime() < DAYS * 24 * 3600 * 1000L)
				return;
		} catch (Exception e) {
			return;
		}
		int i = Constance.lastWakeupStringIndex % TEXTS.length;
		NotificationBuilder.create(context, TEXTS[i]);
		Constance.lastWakeupStringIndex = i + 1;
		// Counting again from today allows one reminder per period.
		Constance.lastOpenDate = Constance.SDF_YYMMDD.format(new Date());
		Constance.save(context);
	}
}
