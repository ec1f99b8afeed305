/*
 * Wraps one TCP socket for two-way exchange of length-prefixed strings. It either adopts a socket
 * that was already accepted or opens one on a background thread. When an opened connection
 * succeeds, the Handler made by connect returns control to the calling thread, which starts the
 * reader thread and reports onConnect. InputThread reads strings until the stream fails, and send
 * writes each string on a new thread; both report through the listener's handler. The socket field
 * is shared by these threads, and the reader sets it to null when it stops.
 */
package loki.soft.android.DoubleConnectSocket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import loki.soft.android.Util.Logger;

public class DoubleConnectSocket {
	private static final String TAG = "DoubleConnectSocket";

	protected Socket socket;
	private InputThread input;
	private OnConnectListener onConnectListener;

	/**
	 * 创建一个可以建立双向连接的Socket 使用一个已经存在的socket
	 * 
	 * @param onConnectListener
	 * @param socket
	 */
	public DoubleConnectSocket(OnConnectListener onConnectListener, Socket socket) {
		// The reader thread is not started here, so the owner must call start(), as the server
		// handler does in addList. Only onConnect is posted for an adopted socket, not
		// onStratSocket.
		this.onConnectListener = onConnectListener;
		this.socket = socket;
		if (this.onConnectListener != null) {
			this.onConnectListener.onConnectInThread(socket.getInetAddress().getHostAddress().toString(), socket
					.getPort());
		}
	}

	/**
	 * 连接socket 连接成功后会开启监听线程
	 * 
	 * @param ip
	 *            连接的地址
	 * @param port
	 *            连接的端口
	 */
	public DoubleConnectSocket(OnConnectListener onConnectListener, String ip, int port) {
		this.onConnectListener = onConnectListener;
		connect(ip, port);
	}

	Handler connectHandler;

	public void connect(final String ipAddress, final int port) {
		// The no-argument Handler binds to the Looper of the thread calling connect, so that
		// thread needs a Looper, and start() and onConnect later run on it.
		connectHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				String ip = msg.getData().getString("IP");
				int port = msg.getData().getInt("port");
				start();
				if (onConnectListener != null) {
					onConnectListener.onConnect(ip, port);
				}
			}
		};
		if (onConnectListener != null) {
			onConnectListener.onStratSocket(ipAddress, port);
		}
		new Thread() {
			@Override
			public void run() {
				Logger.d(TAG, "尝试建立新连接");
				// On any failure socket stays null, so nothing is posted and no listener callback
				// hears of it; only a log line is written.
				try {
					socket = new Socket(ipAddress, port);
				} catch (UnknownHostException e) {
					Logger.e(TAG, e.toString());
					socket = null;
				} catch (IOException e) {
					Logger.e(TAG, e.toString());
					socket = null;
				} catch (Exception e) {
					Logger.e(TAG, e.toString());
					socket = null;
				}
				if (socket != null) {
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putString("IP", socket.getInetAddress().getHostAddress().toString());
					b.putInt("port", socket.getPort());
					msg.setData(b);
					connectHandler.sendMessage(msg);
					Logger.e(TAG, "建立连接成功");
				} else {
					Logger.d(TAG, "建立连接失败");
				}
			};
		}.start();
	}

	/**
	 * 开启监听线程
	 */
	public void start() {
		input = new InputThread();
		input.start();
	}

	public void setOnConnectListener(OnConnectListener onConnectListener) {
		this.onConnectListener = onConnectListener;
	}

	public boolean isConnect() {
		if (socket != null) {
			return socket.isConnected();
		}
		return false;
	}

	/**
	 * 关闭 socket
	 */
	public void close() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			socket = null;
		} catch (Exception e) {
			socket = null;
		}
		if (onConnectListener != null) {
			onConnectListener.onStopSocket();
		}
	}

	/**
	 * 创建一个新的线程给对方发送str
	 * 
	 * @param str
	 */
	public void send(final String str) {
		// The local copy lets the writer thread keep its socket even if InputThread clears the
		// field in the meantime.
		final Socket s = socket;
		if (s != null) {
			new Thread() {
				public void run() {
					try {
						DataOutputStream dos = new DataOutputStream(s.getOutputStream());
						// writeUTF sends a two-byte length and then modified UTF-8, so "hi" goes
						// out as 4 bytes. A string over 65535 encoded bytes throws
						// UTFDataFormatException, which the IOException catch handles.
						dos.writeUTF(str);
						if (onConnectListener != null) {
							onConnectListener.onOutputInThread(s.getInetAddress().toString(), s.getPort(),
									str);
						}
					} catch (IOException e) {
						Logger.e(TAG, e.toString());
					}
				};
			}.start();
		}
	}

	public Socket getSocket() {
		return socket;
	}

	class InputThread extends Thread {
		public void run() {
			DataInputStream dis = null;
			try {
				while (true) {
					dis = new DataInputStream(socket.getInputStream());
					String reciver = dis.readUTF();
					Logger.e(TAG, "readUTF " + reciver);
					if (onConnectListener != null) {
						onConnectListener.onInputInThread(socket.getInetAddress().toString(), socket.getPort(), reciver);
					}
				}
			} catch (Exception e) {
				// 读取失败或连接断开时结束监听
			} finally {
				// End of stream, a closed socket or a null socket all end the loop. Closing dis
				// also closes the socket, and clearing the field makes isConnect false and turns
				// send into a no-op.
				try {
					if (dis != null) {
						dis.close();
					}
					if (socket != null) {
						socket = null;
					}
				} catch (IOException e) {
				}
			}
		}
	}

}
