/*
 * Runs a request/response exchange over a Bluetooth socket. The constructor starts ReceiveThread,
 * which copies each raw socket read into receiveCache and wakes waiters, and CCIDThread, which
 * joins those chunks into frames in getResponse and queues each payload into the static ccidCache.
 * transCommand clears both queues, writes the command, then polls Protocols.getNextCCID until it
 * reports a positive result or the static timeout passes. waitS is shared by both sides: a wait
 * frame seen by getResponse refreshes it, which also pushes back the deadline of a getResult in
 * progress. disconnect stops both loops and closes the socket.
 */
package com.cylalix.bluetoothsdk.connect;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.bluetoothsdk.util.CCID;
import com.cylalix.bluetoothsdk.util.Protocols;
import com.cylalix.bluetoothsdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class CommThread extends Thread {
	private static final String TAG = "CommThread";

	public static final long TIME_UNIT_DELAY_IN_COMM = 10L;

	public static final long TIME_UNIT_IN_SLEEP = 1000L;

	/**
	 * One value for all instances: each timed transCommand sets it, and BlueToothApi.cancel lowers
	 * it to 0 from another thread, hence volatile.
	 */
	public static volatile long timeout = 3000;

	private static LinkedList<byte[]> sendCache = new LinkedList<byte[]>();

	private LinkedBlockingQueue<byte[]> receiveCache = new LinkedBlockingQueue<byte[]>();

	public static LinkedBlockingQueue<byte[]> ccidCache = new LinkedBlockingQueue<byte[]>();

	private BluetoothSocket socket;
	private OutputStream out;
	private InputStream in;
	private boolean state = true;
	private boolean receive_state = false;
	private static long _receive_sleep_time = 10;
	private long waitS;

	// 线程消息用Handler
	public static Handler handler;

	public CommThread(BluetoothSocket socket) {
		this.socket = socket;
		try {
			this.in = socket.getInputStream();
			this.out = socket.getOutputStream();
			this.receive_state = true;
			new CCIDThread().start();
			new ReceiveThread().start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like Arrays.copyOfRange: the result has end - start bytes and is zero-padded past the
	 * source, e.g. length 5, start 3, end 6 copies 2 bytes and leaves the third 0.
	 */
	private static byte[] arraysCopyOfRange(byte[] original, int start, int end) {
		if (start > end)
			throw new IllegalArgumentException();
		int originalLength = original.length;
		if ((start < 0) || (start > originalLength))
			throw new ArrayIndexOutOfBoundsException();
		int resultLength = end - start;
		int copyLength = Math.min(resultLength, originalLength - start);
		byte[] result = new byte[resultLength];
		System.arraycopy(original, start, result, 0, copyLength);
		return result;
	}

	private int getResponse(byte[] buffer) {
		int ret = -3;
		byte[] tmpBytes = new byte[1024];

		synchronized (receiveCache) {
			// Blocks until ReceiveThread queues data or disconnect notifies; there is no wait when
			// data is already queued or the link is stopped.
			if (receiveCache.size() == 0 && this.receive_state) {
				try {
					receiveCache.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		Long startTime = SystemClock.elapsedRealtime();
		int index = 0;
		// Frames start with a 10-byte header; index counts the bytes gathered in buffer so far.
		while (SystemClock.elapsedRealtime() - startTime <= 3000) {
			index = receiveToResult(buffer, index, false);

			while (index >= 10) {
				// Header bytes 0 and 7 both 0x80 mark a wait frame; it is dropped and waitS
				// refreshed, which keeps both this method and getResult from timing out while the
				// device is busy.
				if ((buffer[0] == (byte) 0x80) && (buffer[7] == (byte) 0x80)) {
					Log.d(TAG, "处理等待帧!");
					index -= 10;
					System.arraycopy(buffer, 10, buffer, 0, index);
					this.waitS = SystemClock.elapsedRealtime();
				} else
					break;
			}

			if (index < 10) {
				continue;
			}
			if ((index == 10) && (buffer[0] == (byte) 0x80) && (buffer[7] == (byte) 0x80)) {
				Log.d(TAG, "comeWaitData:" + Utils.bytesToHexString(buffer, index));

				Log.d(TAG, "处理等待帧!");
				ret = 10;
				break;
			}
			// A lone 10-byte frame starting with 0x81 is returned whole as length 10, so
			// CCIDThread queues the header itself.
			if ((index == 10) && (buffer[0] == (byte) 0x81)) {
				Log.d(TAG, "comeStopData:" + Utils.bytesToHexString(buffer, index));

				Log.d(TAG, "处理停止帧!");
				ret = 10;
				break;
			}

			// dataRemain is the payload still missing, e.g. responseDL 20 with index 18 holds 8
			// payload bytes, leaving 12.
			int responseDL = CCID.calDataLen(index, tmpBytes, buffer);
			int dataRemain = responseDL - (index - 10);
			Log.d(TAG, "responseDL:" + responseDL + "" + "   dataRemain:" + dataRemain + "  index:" + index);
			do {
				if (dataRemain <= 0) {
					// A negative remainder means more bytes arrived than the header declares, and
					// the frame is abandoned with -1.
					if (dataRemain < 0) {
						Log.e(TAG, "Calculate dataRemain error!");
						return -1;
					}

					Log.d(TAG, "comeData:" + Utils.bytesToHexString(buffer, index));

					ret = index - 10;
					// The header is shifted out so the buffer starts with the payload, whose
					// length is returned.
					System.arraycopy(buffer, 10, buffer, 0, ret);

					Log.d(TAG, "RecvData3: " + Utils.bytesToHexString(buffer, ret) + " Len: " + ret);

					return ret;
				}
				synchronized (receiveCache) {
					try {
						// Waits at most 3000 ms for more chunks; the loop ends once 3000 ms pass
						// since the last waitS refresh, returning -3 with the frame still partial.
						if (receiveCache.size() == 0)
							receiveCache.wait(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				index = receiveToResult(buffer, index, true);

				dataRemain = responseDL - (index - 10);
				Log.d(TAG, "responseDL:" + responseDL + "" + "   dataRemain:" + dataRemain + "  index:" + index);
			} while (SystemClock.elapsedRealtime() - this.waitS < 3000);
			Log.d(TAG, "接收数据3S超时");
			return ret;
		}

		return ret;
	}

	private int getResult(byte[] transCommand) {
		int retId;
		this.waitS = SystemClock.elapsedRealtime();

		// Polls without sleeping; a positive value from getNextCCID ends the wait, otherwise -3
		// comes back after timeout ms, counted from the call or from the last wait frame.
		while (SystemClock.elapsedRealtime() - this.waitS <= timeout) {
			retId = Protocols.getNextCCID(transCommand);
			if (retId > 0) {
				return retId;
			}
		}

		return -3;
	}

	public void disconnect() {
		// receive_state is cleared before notifyAll so that a getResponse blocked on receiveCache
		// wakes and the reader loops end; closing the socket also unblocks ReceiveThread's pending
		// read.
		this.receive_state = false;
		synchronized (receiveCache) {
			receiveCache.notifyAll();
		}
		if (this.socket != null) {
			try {
				if (this.socket != null) {
					this.socket.close();
				}
				this.socket = null;
				Log.d(TAG, "bluetooth socket closed!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected void finalize() throws Throwable {
		try {
			disconnect();
		} finally {
			super.finalize();
		}
	}

	public int receive(byte[] buff) {
		synchronized (receiveCache) {
			int readLen = 0;
			// Whole chunks are copied in order; the first chunk that doesn't fit stays queued, so
			// no chunk is ever split.
			while (receiveCache.size() > 0) {
				byte[] data = receiveCache.peek();
				if (data != null) {
					if (data.length + readLen > buff.length) {
						break;
					}
					System.arraycopy(data, 0, buff, readLen, data.length);
					readLen += data.length;
					receiveCache.remove();
				} else {
					break;
				}
			}
			return readLen;

		}
	}

	public int receiveBytes(byte[] out) throws IOException {
		// A read returning -1 at end of stream is reported as 0.
		int readLen = this.in.read(out);
		if (readLen > 0) {
			Log.d(TAG, "receive:" + Utils.bytesToHexString(out, readLen));
		} else {
			readLen = 0;
		}
		return readLen;
	}

	public int receiveToResult(byte[] buff, int readLen, boolean waitMore) {
		synchronized (receiveCache) {

			// Same draining rule as receive, appending after readLen and returning the new byte
			// count.
			while (receiveCache.size() > 0) {
				byte[] data = receiveCache.peek();
				if (data != null) {
					if (data.length + readLen > buff.length) {
						break;
					}
					System.arraycopy(data, 0, buff, readLen, data.length);
					readLen += data.length;
					receiveCache.remove();
				} else {
					break;
				}
			}
			return readLen;
		}
	}

	public void run() {

	}

	public int send(byte[] data, int offset, int len) {
		try {
			// Writes in pieces of at most 106 bytes and flushes each one, e.g. 250 bytes go out as
			// 106, 106 and 38.
			if (len >= 106) {
				while (len >= 106) {
					this.out.write(data, offset, 106);
					this.out.flush();
					offset += 106;
					len -= 106;
				}
			}
			if (len > 0) {
				this.out.write(data, offset, len);
				this.out.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
		// Returns 0 once every byte has been written.
		return 0;
	}

	/**
	 * synchronized keeps commands on one instance from overlapping, though ccidCache and timeout
	 * are shared across instances.
	 */
	public synchronized int transCommand(byte[] data, int len, byte[] response) {
		// Both queues are emptied so that leftovers from an earlier exchange can't be taken as
		// this command's reply.
		receiveCache.clear();
		ccidCache.clear();

		Log.d(TAG, "sendData:" + Utils.bytesToHexString(data, len));
		if (send(data, 0, len) < 0) {
			return -3;
		}

		return getResult(response);
	}

	public synchronized int transCommand(byte[] data, int len, byte[] response, long timeout) {
		// The value goes into the shared static, so later three-argument calls keep using it.
		CommThread.timeout = timeout;

		return transCommand(data, len, response);
	}

	class SendThread extends Thread {
		SendThread() {
		}

		public void run() {
			while (CommThread.this.state) {
				synchronized (CommThread.sendCache) {
					if (CommThread.sendCache != null) {
						// Each pass sends the head entry with a CRC from Utils.addCRC appended,
						// then clears the rest of the queue.
						while (CommThread.sendCache.size() > 0) {
							byte[] t = CommThread.sendCache.poll();
							if (t != null) {
								byte[] newbyte = Utils.addCRC(t, t.length);
								CommThread.this.send(newbyte, 0, newbyte.length);
								CommThread.sendCache.clear();
							}
						}
					}
				}
				try {
					sleep(1L);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	class ReceiveThread extends Thread {
		ReceiveThread() {
			setName("receiveThread");
		}

		public void run() {
			try {
				while (CommThread.this.receive_state) {
					// A fresh 2048-byte buffer is used for each read, and only its first readLen
					// bytes are queued.
					byte[] bytes = new byte[2048];

					int readLen = CommThread.this.receiveBytes(bytes);

					synchronized (CommThread.this.receiveCache) {

						CommThread.this.receiveCache.add(CommThread.arraysCopyOfRange(bytes, 0, readLen));
						CommThread.this.receiveCache.notifyAll();
					}

					try {
						sleep(_receive_sleep_time);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception, such as the read failing after the socket closes, ends this loop
				// and, through receive_state, CCIDThread's loop as well.
				CommThread.this.receive_state = false;
			}
		}
	}

	class CCIDThread extends Thread {
		CCIDThread() {
			setName("CCIDThread");
		}

		public void run() {
			while (CommThread.this.receive_state) {
				try {
					byte[] bytes = new byte[2048];

					int readLen = CommThread.this.getResponse(bytes);
					// Only positive lengths are queued; -1, -3 and 0 results are dropped and the
					// loop tries again.
					if (readLen > 0) {
						CommThread.ccidCache.add(CommThread.arraysCopyOfRange(bytes, 0, readLen));
					}
					try {
						sleep(10L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommThread.this.receive_state = false;
				}
			}
		}
	}
}
