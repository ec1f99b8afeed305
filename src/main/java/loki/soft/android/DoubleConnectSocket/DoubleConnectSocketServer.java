/*
 * Listens for TCP clients on a background thread and wraps each accepted socket in a
 * DoubleConnectSocket kept in a list for broadcast. The constructor binds the first free port from
 * a start value. run then accepts in a loop and passes each event to an inner Handler through
 * exec. exec sends an action name and its arguments in a Message, so listener callbacks and list
 * updates happen on the Looper thread that built the server. A lock flag set during handleMessage
 * makes exec wait while an action is handled, and close ends the accept loop by closing the server
 * socket.
 */
package loki.soft.android.DoubleConnectSocket;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedList;

import loki.soft.android.Util.Logger;

public class DoubleConnectSocketServer extends Thread {

	public static final int DEFAULT_PORT = 9441;

	protected static final String TAG = "DoubleConnectSocketServer";

	protected boolean log = true;
	protected LinkedList<DoubleConnectSocket> socketList = new LinkedList<DoubleConnectSocket>(); // 存储DoubleConnectSocket的链表
	/**
	 * Created while the server object is built, so it binds to that thread's Looper; construction
	 * needs a Looper thread, and every exec action runs there.
	 */
	protected DoubleConnectSokcetServerHandler handler = new DoubleConnectSokcetServerHandler(); // 异步调用方法的Handler
	protected ServerSocket ss;
	protected OnConnectListener onConnectListener;
	protected OnServerConnectListener onServerConnectListener;

	/**
	 * 从默认端口DEFAULT_PORT开始创建ServerSocket 端口不可用时依次尝试下一个端口
	 */
	public DoubleConnectSocketServer() {
		// Tries DEFAULT_PORT, then each next port while binding throws: with 9441 taken and 9442
		// free, ss ends bound to 9442. There is no upper limit, so the constructor loops until
		// some port binds.
		int i = 0;
		while (true) {
			try {
				ss = new ServerSocket(DoubleConnectSocketServer.DEFAULT_PORT + i);
				break;
			} catch (IOException e) {
				if (log)
					Logger.e(TAG, e.toString());
			} finally {
				if (ss != null) {
					break;
				} else {
					i++;
				}
			}
		}
	}

	public DoubleConnectSocketServer(int Port) {
		int i = 0;
		while (true) {
			try {
				ss = new ServerSocket(Port + i);
				break;
			} catch (IOException e) {
				if (log)
					Logger.e(TAG, e.toString());
			} finally {
				if (ss != null) {
					break;
				} else {
					i++;
				}
			}
		}
	}

	@Override
	public void run() {
		// onStart reaches the listener on the handler thread with the socket address string and
		// the bound port.
		handler.exec("onStart", ss);

		Socket socket;
		try {
			while (true) {
				socket = ss.accept();
				Logger.d(TAG,
						"accept a socket:" + socket.getInetAddress() + ":" + socket.getPort() + "and local port:"
								+ socket.getLocalPort());
				// The wrapper posts its own onConnect; addList then stores it on the handler
				// thread and starts its reader.
				DoubleConnectSocket dSocket = new DoubleConnectSocket(onConnectListener, socket);
				handler.exec("onAccept", socket);
				handler.exec("addList", dSocket);
			}
		} catch (IOException e) {
			// close() closing ss makes accept throw, which ends this loop and the thread.
			if (log)
				Logger.e(TAG, e.toString());
		}
	}

	public void setOnServerConnectListener(OnServerConnectListener onServerConnectListener) {
		this.onServerConnectListener = onServerConnectListener;
	}

	public void setOnConnectListener(OnConnectListener onConnectListener) {
		this.onConnectListener = onConnectListener;
		// Sockets already accepted get the new listener too; later accepts pick it up from the
		// field.
		for (DoubleConnectSocket dcs : socketList) {
			dcs.setOnConnectListener(onConnectListener);
		}
	}

	/**
	 * 关闭ServerSocket
	 */
	public void close() {
		try {
			if (ss != null) {
				ss.close();
			}
			// interrupt does not unblock accept; it is closing ss above that ends run.
			this.interrupt();
			if (onServerConnectListener != null) {
				onServerConnectListener.onStopServer();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getConnectNum() {
		return socketList.size();
	}

	public void broadcast(String str) {
		if (onServerConnectListener != null) {
			onServerConnectListener.onBroadcast(str);
		}
		// Each send starts its own thread, so writes to different clients run in no set order. A
		// socket whose field has been cleared is skipped by send.
		for (int i = 0; i < getConnectNum(); i++) {
			socketList.get(i).send(str);
		}
	}

	@SuppressLint("HandlerLeak")
	public class DoubleConnectSokcetServerHandler extends Handler {
		private boolean lock = false;

		/**
		 * The Message carries the action name and its own arguments, so handleMessage uses
		 * the arguments of the exec that sent it. The wait only covers the time a
		 * message is being handled.
		 */
		public void exec(String what, Object... objects) {
			// Waits in one-second steps while handleMessage runs. exec is called from the server
			// thread, so accepting new clients pauses meanwhile.
			while (lock) {
				try {
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Bundle b = new Bundle();
			b.putString("WTD", what);
			Message msg = new Message();
			msg.setData(b);
			msg.obj = objects;
			sendMessage(msg);
		}

		private Object[] tempObjectArray;

		@Override
		public void handleMessage(Message msg) {
			lock = true;
			// Every action except onStop requires exactly one argument; a null array or any other
			// count is only logged.
			tempObjectArray = (Object[]) msg.obj;
			String what = msg.getData().getString("WTD");

			if ("addList".equals(what)) {
				if (tempObjectArray != null) {
					if (tempObjectArray.length == 1) {
						try {
							DoubleConnectSocket socket = (DoubleConnectSocket) tempObjectArray[0];
							socketList.add(socket);
							socket.start();
						} catch (Exception e) {
							Logger.e(TAG, e.toString());
						}
					} else {
						Logger.e(TAG, "errer params num while exec " + what + ".I need 1param but the params num is "
								+ tempObjectArray.length);
					}
				} else {
					Logger.e(TAG, "errer params input while exec " + what + ".I need 1param but the params is null.");
				}
			}
			if ("onAccept".equals(what)) {
				if (tempObjectArray != null) {
					if (tempObjectArray.length == 1) {
						if (onServerConnectListener != null) {
							try {
								Socket ss = (Socket) tempObjectArray[0];
								// The port reported is the accepted socket's local port, which is
								// the server's own port, not the client's.
								onServerConnectListener.onAcceptSocket(ss.getInetAddress().getHostAddress(),
										ss.getLocalPort());
							} catch (Exception e) {
								Logger.e(TAG, e.toString());
							}
						}
					} else {
						Logger.e(TAG, "errer params num while exec " + what + ".I need 1param but the params num is "
								+ tempObjectArray.length);
					}
				} else {
					Logger.e(TAG, "errer params input while exec " + what + ".I need 1param but the params is null.");
				}
			}
			if ("onStart".equals(what)) {
				if (tempObjectArray != null) {
					if (tempObjectArray.length == 1) {
						if (onServerConnectListener != null) {
							try {
								ServerSocket ss = (ServerSocket) tempObjectArray[0];
								onServerConnectListener.onStratServer(ss.getLocalSocketAddress().toString(),
										ss.getLocalPort());
							} catch (Exception e) {
								Logger.e(TAG, e.toString());
							}
						}
					} else {
						Logger.e(TAG, "errer params num while exec " + what + ".I need 1param but the params num is "
								+ tempObjectArray.length);
					}
				} else {
					Logger.e(TAG, "errer params input while exec " + what + ".I need 1param but the params is null.");
				}
			}
			if ("onStop".equals(what)) {
				if (onServerConnectListener != null) {
					try {
						onServerConnectListener.onStopServer();
					} catch (Exception e) {
						Logger.e(TAG, e.toString());
					}
				}
			}

			lock = false;
		}
	}

	/**
	 * onStratServer and onAcceptSocket arrive on the handler thread, while onStopServer from close
	 * and onBroadcast run on the thread that called those methods.
	 */
	public abstract static class OnServerConnectListener {
		/**
		 * SocketServer开启的时候调用的方法
		 * 
		 * @param ip
		 * @param port
		 */
		public abstract void onStratServer(String ip, int port);

		public abstract void onStopServer();

		/**
		 * SocketServer接收到对方的socket的时候调用的方法
		 * 
		 * @param ip
		 * @param port
		 */
		public abstract void onAcceptSocket(String ip, int port);

		public abstract void onBroadcast(String str);
	}

	public ServerSocket getServerSocket() {
		return ss;
	}

	public boolean isConnect() {
		if (ss != null) {
			// True from binding until close, whether or not any client is connected.
			return !ss.isClosed();
		}
		return false;
	}

}
