/*
 * Runs one RFCOMM link through a single worker thread at a time, with every state change made
 * under the service lock. start() opens a server socket whose worker waits in accept(), while
 * connect() starts a worker that dials the device. Both hand the socket to connected(), which
 * drops the server socket, posts the peer name and swaps in a reader thread. Workers pass
 * themselves to connected() and lost(), and only the thread still held in mWorker may act.
 */
package com.norvotix.fscoreboard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The Bluetooth link between two boards over one RFCOMM socket. The client board waits with
 * start(), the host board connects with connect(). Once linked, every read reaches the board's
 * Handler as MESSAGE_READ and write() sends. Each state change reaches the Handler as
 * MESSAGE_STATE_CHANGE, and the peer's name as MESSAGE_DEVICE_NAME before STATE_CONNECTED. A
 * failed or lost link goes back to listening.
 */
public class BluetoothChatService {
	public static final int STATE_NONE = 0; // 停止
	public static final int STATE_LISTEN = 1; // 接続待ち
	public static final int STATE_CONNECTING = 2; // 接続中
	public static final int STATE_CONNECTED = 3; // 接続済み

	private static final String SERVICE_NAME = "fScoreBoard";
	private static final UUID SERVICE_UUID = UUID.fromString("fff594c6-d4f6-43d1-8d1b-ee9dd7f7f8e2");

	private final BluetoothAdapter mAdapter;
	private final Handler mHandler;
	private int mState = STATE_NONE;

	// Only the current worker may change the link; a worker that was replaced or stopped ends quietly.
	private Thread mWorker;
	private BluetoothServerSocket mServerSocket;
	private BluetoothSocket mSocket;
	private OutputStream mOut;

	public BluetoothChatService(Context context, Handler handler) {
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mHandler = handler;
	}

	public synchronized int getState() {
		return mState;
	}

	/**
	 * Every caller holds the service lock. The Handler gets the state as arg1, with -1 as an
	 * unused arg2.
	 */
	private void setState(int state) {
		mState = state;
		mHandler.obtainMessage(fScoreBoard.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	// 接続待ち（クライアント）
	public synchronized void start() {
		// Closing first ends any earlier worker, server socket or link, so the old thread's later
		// connected() or lost() call no longer matches mWorker.
		close();
		final BluetoothServerSocket server;
		try {
			server = mAdapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SERVICE_UUID);
		} catch (IOException e) {
			setState(STATE_NONE);
			return;
		}
		// Kept so that close() can close it, which makes the blocked accept() throw.
		mServerSocket = server;
		mWorker = new Thread() {
			public void run() {
				try {
					BluetoothSocket socket = server.accept();
					connected(socket, socket.getRemoteDevice(), this);
				} catch (IOException e) {
					lost(this);
				}
			}
		};
		// Posted while the lock is held and before the thread starts, so the Handler sees
		// STATE_LISTEN before any STATE_CONNECTED that this worker causes.
		setState(STATE_LISTEN);
		mWorker.start();
	}

	// 接続（ホスト）
	public synchronized void connect(final BluetoothDevice device, final boolean secure) {
		close();
		mWorker = new Thread() {
			public void run() {
				BluetoothSocket socket = null;
				try {
					mAdapter.cancelDiscovery();
					if (secure) {
						socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
					} else {
						socket = device.createInsecureRfcommSocketToServiceRecord(SERVICE_UUID);
					}
					socket.connect();
				} catch (IOException e) {
					closeQuietly(socket);
					lost(this);
					return;
				}
				connected(socket, device, this);
			}
		};
		setState(STATE_CONNECTING);
		mWorker.start();
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device, Thread worker) {
		// A worker replaced by close() can still get here once accept() or connect() returns. Its
		// socket is then closed and the current link is left alone.
		if (mWorker != worker) {
			closeQuietly(socket);
			return;
		}
		closeQuietly(mServerSocket);
		mServerSocket = null;
		final InputStream in;
		try {
			in = socket.getInputStream();
			mOut = socket.getOutputStream();
		} catch (IOException e) {
			closeQuietly(socket);
			// start() runs under the lock this method already holds, since Java monitors are
			// reentrant.
			start();
			return;
		}
		mSocket = socket;

		Message msg = mHandler.obtainMessage(fScoreBoard.MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString(fScoreBoard.DEVICE_NAME, device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		// 受信スレッド
		mWorker = new Thread() {
			public void run() {
				byte[] buffer = new byte[1024];
				try {
					while (true) {
						int bytes = in.read(buffer);
						if (bytes < 0) {
							break;
						}
						// The buffer is reused by the next read, so only the bytes read are
						// copied: a 7-byte read gives arg1 7 and a 7-byte array.
						mHandler.obtainMessage(fScoreBoard.MESSAGE_READ, bytes, -1,
								Arrays.copyOf(buffer, bytes)).sendToTarget();
					}
				} catch (IOException e) {
					// 切断
				}
				lost(this);
			}
		};
		setState(STATE_CONNECTED);
		mWorker.start();
	}

	// 接続失敗・切断の後は接続待ちに戻る
	private synchronized void lost(Thread worker) {
		if (mWorker == worker) {
			start();
		}
	}

	public void write(byte[] out) {
		OutputStream os;
		synchronized (this) {
			if (mState != STATE_CONNECTED) {
				return;
			}
			// Only the stream is taken under the lock and the write runs outside it. A write on a
			// socket closed in the meantime fails and is dropped.
			os = mOut;
		}
		try {
			os.write(out);
			os.flush();
		} catch (IOException e) {
			// 切断は受信スレッドが検出する
		}
	}

	public synchronized void stop() {
		close();
		setState(STATE_NONE);
	}

	private void close() {
		if (mWorker != null) {
			mWorker.interrupt();
			mWorker = null;
		}
		// Closing the sockets makes a worker blocked in accept() or read() throw. It then calls
		// lost(), which does nothing because mWorker no longer holds it.
		closeQuietly(mServerSocket);
		mServerSocket = null;
		closeQuietly(mSocket);
		mSocket = null;
		mOut = null;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// 既に閉じている
			}
		}
	}
}
