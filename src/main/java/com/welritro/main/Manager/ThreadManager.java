/*
 * Tracks CircleThread instances in a shared static list. Each is wrapped with an id from a running
 * counter and an optional tag made from the registering Context's hashCode. Removal sets the
 * thread's stop flag, drops the reference and rebuilds the list, keeping only entries that still
 * hold a thread. destory stops every thread but leaves the emptied entries in the list until the
 * next clearList. Lookups scan the list one entry at a time, by id or by thread reference.
 */
package com.welritro.main.Manager;

import android.content.Context;

import com.welritro.main.Util.CircleThread;

import java.util.LinkedList;

public class ThreadManager {
	public static LinkedList<MyThread> threadList;
	private static ThreadManager threadManager;
	/**
	 * Never reset, so ids keep rising: the first add returns 1, the next returns 2, and ids of
	 * removed entries are not reused.
	 */
	private static long num = 0;

	/**
	 * Entry for one tracked thread; its thread field becomes null once this manager stops it.
	 */
	public class MyThread {
		public CircleThread thread;
		public long id;
		public String tag;
	}

	public static ThreadManager getThreadManager() {
		if (threadManager == null)
			threadManager = new ThreadManager();
		return threadManager;
	}

	/**
	 * Replaces the static list, so building another manager directly throws away every entry
	 * registered so far.
	 */
	public ThreadManager() {
		threadList = new LinkedList<ThreadManager.MyThread>();
	}

	public long addNewThread(CircleThread thread, Context activity) {
		MyThread myThread = new MyThread();
		myThread.id = ++num;
		myThread.thread = thread;
		// With a null Context the tag stays null.
		if (activity != null)
			myThread.tag = activity.hashCode() + "";
		threadList.add(myThread);
		return myThread.id;

	}

	public boolean removeThread(long id) {
		boolean success = false;
		for (int i = 0; i < threadList.size(); i++) {
			if (threadList.get(i).id == id) {
				if (threadList.get(i).thread != null)
					threadList.get(i).thread.stop = true;
				threadList.get(i).thread = null;
				// The loop breaks right after this call, so swapping in the new list does not
				// disturb the iteration.
				clearList();
				success = true;
				break;
			}
		}
		return success;
	}

	public boolean removeThread(Thread thread) {
		boolean success = false;
		for (int i = 0; i < threadList.size(); i++) {
			// Matched by reference, not by equals.
			if (threadList.get(i).thread == thread) {
				threadList.get(i).thread.stop = true;
				threadList.get(i).thread = null;
				clearList();
				success = true;
				break;
			}
		}
		return success;
	}

	public void destory() {
		for (int i = 0; i < threadList.size(); i++) {
			MyThread myThread = threadList.get(i);
			if (myThread != null && myThread.thread != null) {
				myThread.thread.stop = true;
				myThread.thread = null;
			}
		}

	}

	public void clearList() {
		LinkedList<MyThread> list = new LinkedList<MyThread>();
		for (int i = 0; i < threadList.size(); i++) {
			if (threadList.get(i).thread != null)
				list.add(threadList.get(i));
		}
		// Assigns a new list instead of removing entries in place.
		threadList = list;
	}

	public Thread getThread(long id) {
		Thread thread = null;
		for (int i = 0; i < threadList.size(); i++) {
			if (threadList.get(i).id == id) {
				thread = threadList.get(i).thread;
				break;
			}
		}
		return thread;
	}
}
