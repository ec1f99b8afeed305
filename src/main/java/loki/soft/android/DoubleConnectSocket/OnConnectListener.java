/*
 * Moves socket events from worker threads onto the thread that created the listener. Subclasses
 * implement the five callbacks. Each ...InThread method packs an event code with IP, port and text
 * into a Bundle and posts it to the handler, whose handleMessage reads the same keys and calls the
 * matching callback. The handler is created with the listener instance and binds to that thread's
 * Looper, so a listener must be constructed on a Looper thread such as the UI thread.
 */
package loki.soft.android.DoubleConnectSocket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * DoubleConnectSocket的抽象类Listener
 */
public abstract class OnConnectListener {

	/**
	 * Socket开始连接的时候做的事情
	 * 
	 * @param ip
	 * @param port
	 */
	public abstract void onStratSocket(String ip, int port);

	/**
	 * 成功连接对方的Socket后调用 成功接收到对方Socket调用
	 * 
	 * @param ip
	 * @param port
	 */
	public abstract void onConnect(String ip, int port);

	/**
	 * Socket关闭的时候做的事情
	 */
	public abstract void onStopSocket();

	/**
	 * Socket接收到消息的时候调用
	 * 
	 * @param reciver
	 *            接收到的消息
	 */
	public abstract void onInput(String ip, int port, String reciver);

	/**
	 * 发送消息的时候调用
	 * 
	 * @param ip
	 * @param port
	 * @param output
	 */
	public abstract void onOutput(String ip, int port, String output);

	/**
	 * These codes are stored under the Bundle key "what", not in Message.what, so sender and
	 * receiver must agree on the key names.
	 */
	private static final int ON_START_SOCKET = 1;
	private static final int ON_CONNECT = 2;
	private static final int ON_STOP_SOCKET = 3;
	private static final int ON_INPUT = 4;
	private static final int ON_OUTPUT = 5;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A missing "what" key reads as 0 and falls to default, so that message is dropped; a
			// missing port also reads as 0.
			int what = msg.getData().getInt("what");
			switch (what) {
			case ON_START_SOCKET:
				String ip = msg.getData().getString("IP");
				int port = msg.getData().getInt("port");
				onStratSocket(ip, port);
				break;
			case ON_CONNECT:
				String ip_c = msg.getData().getString("IP");
				int port_c = msg.getData().getInt("port");
				onConnect(ip_c, port_c);
				break;
			case ON_STOP_SOCKET:
				onStopSocket();
				break;
			case ON_INPUT:
				String reciver = msg.getData().getString("reciver");
				String ip_i = msg.getData().getString("IP");
				int port_i = msg.getData().getInt("port");
				onInput(ip_i, port_i, reciver);
				break;
			case ON_OUTPUT:
				String output = msg.getData().getString("output");
				String ip_out = msg.getData().getString("IP");
				int port_out = msg.getData().getInt("port");
				onOutput(ip_out, port_out, output);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * onConnect()的异步调用
	 * 
	 * @param ip
	 *            接入IP
	 * @param port
	 *            连接端口
	 */
	public void onConnectInThread(String ip, int port) {
		// For example, onConnectInThread(ip, 5000) posts code 2, and the handler later calls
		// onConnect(ip, 5000) on the listener's thread, after this method has already returned.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("what", ON_CONNECT);
		b.putInt("port", port);
		b.putString("IP", ip);
		msg.setData(b);
		handler.sendMessage(msg);
	};

	/**
	 * onStratSocket()的异步调用
	 * 
	 * @param ip
	 *            接入IP
	 * @param port
	 *            连接端口
	 */
	public void onStratSocketInThread(String ip, int port) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("what", ON_START_SOCKET);
		b.putInt("port", port);
		b.putString("IP", ip);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * onStopSocket()的异步调用
	 */
	public void onStopSocketInThread() {
		// Only the code is sent, because onStopSocket takes no arguments.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("what", ON_STOP_SOCKET);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	/**
	 * onInput()的异步调用
	 * 
	 * @param toIp
	 *            接入IP
	 * @param toPort
	 *            连接端口
	 * @param reciver
	 *            接收到的消息
	 */
	public void onInputInThread(String toIp, int toPort, String reciver) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("what", ON_INPUT);
		b.putString("IP", toIp);
		b.putInt("port", toPort);
		// The text goes under "reciver", the key the ON_INPUT case reads back.
		b.putString("reciver", reciver);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	/**
	 * onOutput()的异步调用
	 * @param toIp 发送目标IP
	 * @param toPort 发送目标端口
	 * @param output 发送的消息
	 */
	public void onOutputInThread(String toIp, int toPort, String output) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt("what", ON_OUTPUT);
		b.putString("IP", toIp);
		b.putInt("port", toPort);
		b.putString("output", output);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
