/*
 * Keeps one Bluetooth socket connection to the terminal, writing command frames and reading
 * response frames on a background thread. setSocket() replaces any running ConnectedThread, whose
 * run() loops in openRead(), taking frames that start with 55 AA and end with CC 33 and appending
 * each whole frame to CorresponseUtil.dataList. write() clears that list before sending, so the
 * list holds only replies that arrive after the latest command. Every connection change goes
 * through setState(), which updates state and isBlueLost and notifies the listener.
 */
package com.dralero.mpos.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.dralero.command.CorresponseUtil;
import com.dralero.mpos.util.Log;
import com.dralero.mpos.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothIO {
	
	private String TAG = "BluetoothIO";
	private ConnectedThread mConnectedThread;
	/**
	 * Values used here: 0 after stop(), 3 once the reader thread starts, 5 on a stream, read or
	 * write failure; setState() also treats 4 as a lost link.
	 */
	private int state = 0;
	private BluetoothSocket socket;
	private BluetoothController.BluetoothStateListener mListener;
	/**
	 * Created when the class loads, so getInstance() hands out this same object.
	 */
	private static BluetoothIO mBluetoothIO = new BluetoothIO();
	//蓝牙短线标志
	public static boolean isBlueLost = false;
	
	public int getState() {
		return state;
	}
	
	private BluetoothIO() {
		
	}
	
	public static BluetoothIO getInstance(){
		if(mBluetoothIO == null){
			mBluetoothIO = new BluetoothIO();
		}
		return mBluetoothIO;
	}
	
	public BluetoothSocket getSocket(){
		return socket;
	}
	
	public void setListener(BluetoothController.BluetoothStateListener listener){
		mListener = listener;
	}
	
	public void setSocket(BluetoothSocket socket) {
		
		if(socket == null){
			throw new NullPointerException();								// 强制返回空指针异常
		}
		this.socket = socket;
		if (mConnectedThread != null) {
			// Cancelling first closes the old socket, so its reader thread ends and only one
			// thread feeds dataList.
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		mConnectedThread = new ConnectedThread(socket);
		if (mConnectedThread.mmInStream == null || mConnectedThread.mmOutStream == null) {
			// The streams are null only when the constructor failed, which has already reported
			// state 5, so state is not set to 3 here.
			return;
		}
		mConnectedThread.start();
		// 3：已连接
		setState("62",3);
	}
	
	/**
	 * 向终端写命令
	 * @param out
	 */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			synchronized (this) {
				r = mConnectedThread;
			}
			// Logs bytes 6 and 7, the first two bytes after the header and length fields, so out
			// needs at least 8 bytes.
			Log.d(TAG, "write:"+StringUtil.byte2HexStr(new byte[] { out[6], out[7] })+" len="+out.length);
			// Clearing before the write drops replies left over from earlier commands.
			CorresponseUtil.dataList.clear();
			r.write(out);
		}
	}
	
	public void openRead(InputStream in){
		try {
			Log.i(TAG, "BEGIN READ");
			byte[] top_bytes;
			while (true) {
				top_bytes = read_fixed_bytes(in, 2);				// 开头
				// Slides a two-byte window forward one byte at a time until it holds 55 AA,
				// skipping any bytes before a frame.
				while (0x55 != (top_bytes[0]) || 0xaa != (top_bytes[1]&0xFF)) {// 头部错误，移一个字节重新对齐
					top_bytes[0] = top_bytes[1];
					top_bytes[1] = read_fixed_bytes(in, 1)[0];
				}
				// 读取待发数据的长度
				byte[] len_bytes = read_fixed_bytes(in, 4);	
				// The length is little-endian in bytes 2 and 3 of the length field; e.g. 0x10 and
				// 0x01 give 0x0110 = 272, so 275 bytes are read next.
				int dataLen = (len_bytes[3] << 8) & 0xFF00 | (len_bytes[2]&0xFF);
				// 读取待发的内容+CC 33
				byte[] data_r = read_fixed_bytes(in, dataLen + 3);
				// A frame without the CC 33 trailer is dropped, and the search for the next header
				// starts again.
				if(0xCC != (data_r[data_r.length-2] & 0xFF) || 0x33 != (data_r[data_r.length-1] & 0xFF)){
					continue;
				}
				byte[] readData = new byte[top_bytes.length + len_bytes.length + data_r.length];
				System.arraycopy(top_bytes, 0, readData, 0, top_bytes.length);
				System.arraycopy(len_bytes, 0, readData, top_bytes.length, len_bytes.length);
				System.arraycopy(data_r, 0, readData, top_bytes.length+len_bytes.length, data_r.length);
				Log.d(TAG, "read:"+StringUtil.byte2HexStr(new byte[] { readData[6], readData[7] })+" len="+readData.length);
				CorresponseUtil.dataList.add(readData);
				
			}
		} catch (IOException e) {
			// Closing the socket through cancel() also ends up here; that case is not reported
			// as a connection error.
			Log.e(TAG, "Exception during read\n" + e);
			Thread current = Thread.currentThread();
			// A thread flagged by cancel() returns quietly, so stop() and setSocket() don't
			// trigger state 5.
			if (current instanceof ConnectedThread && ((ConnectedThread) current).mmCanceled) {
				return;
			}
			// 5：连接异常
			setState("173",5);
		}
	}
	
	public void stop() {
		Log.d(TAG, "stop");
		if (mConnectedThread != null) {
			mConnectedThread.cancel();
			mConnectedThread = null;
		}
		setState("187",0);
	}

	/**
	 * The number argument only tags the log line.
	 */
	private synchronized void setState(String number, int state) {
		if(state == 4||state==5){
			//发生了蓝牙断线
			isBlueLost = true;
		}
		if(state==3){
			isBlueLost = false;
		}
		Log.d(TAG, number + "setState() " + this.state + " -> " + state);
		this.state = state;
		if (mListener != null)
			mListener.onStateChange(state);
	}
	
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final InputStream mmInStream;
		private final OutputStream mmOutStream;
		private volatile boolean mmCanceled = false;

		public ConnectedThread(BluetoothSocket socket) {
			Log.d(TAG, "create ConnectedThread: ");
			mmSocket = socket;
			InputStream tmpIn = null;
			OutputStream tmpOut = null;
			// Get the input and output streams, using temp objects
			// because member streams are final
			try {
				tmpIn = socket.getInputStream();
				tmpOut = socket.getOutputStream();
			} catch (IOException e) {
				Log.d(TAG, "temp sockets not created");
				// A failure here leaves the streams null, so setSocket() does not start the
				// thread; write() would still fail with a NullPointerException.
				setState("102",5);
			}
			mmInStream = tmpIn;
			mmOutStream = tmpOut;
			
		}

		public void run() {
			openRead(mmInStream);
		}

		/**
		 * Write to the connected OutStream.
		 * 
		 * @param buffer
		 *            The bytes to write
		 */
		public void write(byte[] buffer) {
			try {
				mmOutStream.write(buffer);
				mmOutStream.flush();
			} catch (IOException e) {
				Log.e(TAG, "Exception during write\n" + e);
				setState("124",5);
			}
		}

		public void cancel() {
			// Set before closing, so openRead() sees the flag when the close breaks its blocking
			// read.
			mmCanceled = true;
			try {
				mmSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "close() of connect socket failed");
			}
		}
	}
	
	
	
	/**
	 * Blocks until exactly len bytes arrive. If the stream hits end of input, an IOException is
	 * thrown instead of finishing.
	 */
	private byte[] read_fixed_bytes(InputStream in, int len) throws IOException {
		byte[] result = new byte[len];
		byte[] data = new byte[len];
		int data_pos = 0;//data保存的位置
		// e.g. len 4 with a first read of 3 leaves len 1, so the next read asks for exactly one
		// byte and never writes past result.
		while (len != 0) {//循环读取
			int readCount = in.read(data);//读取data.length长度的byte
			if (readCount < 0) {
				throw new IOException("end of stream");
			}
			len -= readCount;//减去已读数量
			System.arraycopy(data, 0, result, data_pos, readCount);// 将本次读出的复制到数组里
			data_pos += readCount;//已读指针移动,
			data = new byte[len];// 重建接收数组,len已经改变了
		}
		return result;
	}
}
