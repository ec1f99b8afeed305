/*
 * Exchanges strings over a TCP socket in both directions. A Speaker writes with
 * DataOutputStream.writeUTF, and a Listener thread blocks on readUTF and hands each received
 * string to an OnTalkListener. An instance is built either from a socket that was already accepted
 * or by connecting to an ip and port on a background thread. The static buildServer side binds a
 * ServerSocket, accepts connections in a loop and wraps each one in a DoubleSocket that shares one
 * logging talk listener. Callbacks reach the app through Handler subclasses that post a Message
 * whose Bundle carries a "key", so they run on the Looper thread each handler was created on.
 */
package loki.soft.android.Util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.LinkedList;
import java.util.concurrent.CountDownLatch;

//用于延伸普通的socket类
public class DoubleSocket {
    private Speaker speaker;
    private Listener listener;
    public OnTalkListener talkListener;
    private static final String TAG = "DoubleSocket";
    private static ServerListener serverListener;

    public void say(String str) {
        // A client that has not connected (yet) has no speaker; the text is only logged.
        if (speaker == null) {
            Log.e(TAG, "!not connected: " + str);
            return;
        }
        // onSpeak is called directly on the calling thread, not through the handler's message
        // queue.
        try {
            speaker.say(str);
            talkListener.onSpeak(str);
        } catch (IOException e) {
            Log.e(TAG, "!" + e.toString());
        }
    }

    public static void setServerListener(ServerListener listener) {
        DoubleSocket.serverListener = listener;
    }

    /**
     * Used for connections the server accepted; the reader thread starts at once.
     */
    public DoubleSocket(Socket socket, OnTalkListener onTalkListener) throws IOException {
        talkListener = onTalkListener;
        speaker = new Speaker(socket);
        listener = new Listener(socket, onTalkListener);
        new Thread(listener).start();
    }

    public DoubleSocket(final String ip, final int port, final OnSocketConnectListener onSocketConnectListener,
            final OnTalkListener onTalkListener) {
        talkListener = onTalkListener;
        // Connecting runs off the calling thread, so speaker stays null until the connection is
        // made, and say only logs until then.
        new Thread() {

            @Override
            public void run() {
                Log.e("", "new run");
                Socket socket;
                try {
                    socket = new Socket(ip, port);
                    speaker = new Speaker(socket);
                    listener = new Listener(socket, onTalkListener);
                    new Thread(listener).start();
                    if (socket.isConnected()) {
                        Log.e(TAG, "new client");
                    }
                    // Posted only on success. A failed connection is just logged, and no callback
                    // fires.
                    if (onSocketConnectListener != null) {
                        onSocketConnectListener.socketCreate();
                    }
                } catch (UnknownHostException e) {
                    Log.e(TAG, "2" + e.toString());
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.e(TAG, "3" + e.toString());
                    e.printStackTrace();
                }
            }
        }.start();
    }

    static class Listener implements Runnable {
        private Socket socket;

        public OnTalkListener listener;

        public Listener(Socket socket, OnTalkListener onTalkListenerr) {
            listener = onTalkListenerr;
            this.socket = socket;
        }

        @Override
        public void run() {
            DataInputStream dis = null;
            try {
                // Each readUTF blocks for one length-prefixed string. End of stream after the peer
                // closes, or any read error, throws and ends the loop.
                while (true) {
                    try {
                        dis = new DataInputStream(socket.getInputStream());
                        String reciver = dis.readUTF();
                        Log.e(TAG, "readUTF " + reciver);
                        if (listener != null) {
                            listener.listened(reciver);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "7" + e.toString());
                        e.printStackTrace();
                        break;
                    }

                }
            } finally {

                try {
                    // Closing the socket's input stream also closes the socket itself.
                    if (dis != null) {
                        dis.close();
                    }
                    if (socket != null) {
                        socket = null;
                    }

                } catch (IOException e) {
                    Log.e(TAG, "8" + e.toString());
                    e.printStackTrace();
                }
            }
        }
    }

    static class Speaker {
        private Socket socket;
        DataOutputStream dos;

        public Speaker(Socket socket) throws IOException {
            this.socket = socket;
            dos = new DataOutputStream(socket.getOutputStream());
        }

        /**
         * writeUTF sends a two-byte length followed by the modified UTF-8 bytes. A string whose
         * encoding exceeds 65535 bytes throws UTFDataFormatException, which the outer say catches
         * as an IOException.
         */
        public void say(String str) throws IOException {
            dos.writeUTF(str);
        }
    }

    /**
     * Each protected method posts a message that names an event, and handleMessage maps it back to
     * the matching abstract callback on this handler's Looper thread.
     */
    public static abstract class ServerListener extends Handler {
        protected void start() {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("key", "start");
            msg.setData(b);
            sendMessage(msg);
        }

        protected void close() {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("key", "close");
            msg.setData(b);
            sendMessage(msg);
        }

        protected void accept() {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("key", "accept");
            msg.setData(b);
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            String m = msg.getData().getString("key");
            if (m.equals("start")) {
                onCreateServer();
            } else if (m.equals("close")) {
                onCloseServer();
            } else if (m.equals("accept")) {
                onAccept();
            }

        }

        public abstract void onCreateServer();

        public abstract void onCloseServer();

        public abstract void onAccept();
    }

    public static abstract class OnTalkListener extends Handler {
        protected void listened(String str) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("key", "listened");
            b.putString("string", str);
            msg.setData(b);
            sendMessage(msg);
        }

        protected void speaked(String str) {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("key", "speaked");
            b.putString("string", str);
            msg.setData(b);
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            String m = msg.getData().getString("key");
            String str = msg.getData().getString("string");
            if (m.equals("speaked")) {
                onSpeak(str);
            } else if (m.equals("listened")) {
                onListen(str);
            }

        }

        public abstract void onSpeak(String str);

        public abstract void onListen(String str);
    }

    /**
     * Any message sent to this handler, not only those from socketCreate, triggers onSocketCreate.
     */
    public static abstract class OnSocketConnectListener extends Handler {
        public abstract void onSocketCreate();

        public void socketCreate() {
            Message msg = new Message();
            sendMessage(msg);
        }

        @Override
        public void handleMessage(Message msg) {
            onSocketCreate();
        }
    }

    private static ServerSocket ss;
    private static OnTalkListener serverOnTalkListener;
    /**
     * The accept thread appends every accepted connection here; nothing in this class removes
     * entries.
     */
    public static LinkedList<DoubleSocket> doubleSocketList = new LinkedList<DoubleSocket>();

    public static ServerSocket buildServer(final int port) {
        // Counted down once the port is bound or binding failed, so the caller gets this server.
        final CountDownLatch bound = new CountDownLatch(1);
        // Created on the caller's thread, so buildServer must run on a thread that has a Looper,
        // because a Handler built without one throws.
        serverOnTalkListener = new OnTalkListener() {

            @Override
            public void onSpeak(String str) {
                Log.e(TAG, "said :" + str);
            }

            @Override
            public void onListen(String str) {
                Log.e(TAG, "listened :" + str);
            }
        };
        new Thread() {

            @Override
            public void run() {
                Socket socket;
                DoubleSocket ds;
                try {
                    // onCreateServer is posted before binding, so it fires even when binding then
                    // fails.
                    if (serverListener != null) {
                        serverListener.start();
                    }
                    ss = new ServerSocket(port);
                    // Releases the caller as soon as the port is bound. The count-down in finally
                    // covers a failed bind, and a second count-down on a latch already at zero has
                    // no effect.
                    bound.countDown();
                    while (true) {
                        // Closing ss, as closeServer does, makes this blocked accept throw, which
                        // ends the loop and runs finally.
                        socket = ss.accept();
                        Log.e(TAG, "accept");
                        ds = new DoubleSocket(socket, serverOnTalkListener);
                        doubleSocketList.add(ds);
                        if (serverListener != null) {
                            serverListener.accept();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "4" + e.toString());
                } finally {
                    bound.countDown();
                    try {
                        if (ss != null) {
                            if (serverListener != null) {
                                serverListener.close();
                            }
                            ss.close();
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "5" + e.toString());
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        try {
            bound.await();
        } catch (InterruptedException e) {
            Log.e(TAG, "9" + e.toString());
        }
        // If binding failed, ss was not reassigned, so this returns whatever the static held
        // before, which is null on a first call.
        return ss;
    }

    /**
     * Posts onCloseServer and closes the listening socket. Connections already accepted and held
     * in doubleSocketList stay open.
     */
    public static void closeServer() {
        try {
            if (ss != null) {
                if (serverListener != null) {
                    serverListener.close();
                }
                ss.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "6" + e.toString());
            e.printStackTrace();
        }
    }
}
