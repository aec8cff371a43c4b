/*
 * Runs a single shared Bluetooth controller that turns the adapter on, searches for nearby devices
 * for a set number of seconds and opens an RFCOMM socket to a device by address. If the adapter is
 * off, the discovery or connect request is parked in open_state and replayed by BluetoothReceiver
 * once the adapter reports STATE_ON. ConnectThread tries several socket creation modes in a
 * fallback chain, then hands the first connected socket to BluetoothIO. From then on BluetoothIO
 * owns the link, and getState reports its state rather than this class's own mState.
 */
package com.dralero.mpos.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralero.mpos.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BluetoothController implements BluetoothControllerInf
{
	/**
	 * setState forwards only CONNECTING, CONNECTED and DISCONNECT to the listener; STATE_NONE
	 * changes are recorded but never reported.
	 */
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device
	public static final int STATE_DISCONNECT = 4;
	public static final int STATE_CONNECT_LOST = 5;

	/**
	 * The standard Serial Port Profile UUID, used by the two service-record connect modes to look
	 * up the remote channel.
	 */
	public static final String SPP_UUID = "00001101-0000-1000-8000-00805F9B34FB";

	/**
	 * Written by setState, but getState returns BluetoothIO's state instead, so this field is only
	 * read by connect() to decide whether a pending attempt must be cancelled.
	 */
	private int mState;

	private BluetoothAdapter mAdapter;
	/**
	 * Created on the first getInstance call and then reused for every caller.
	 */
	private static BluetoothController mController = null;
	private Context mContext;

	private BluetoothReceiver receiver;

	/**
	 * Holds "name\naddress" strings; cleared when a discovery starts and deduplicated by the
	 * receiver.
	 */
	List<String> existList = new ArrayList<String>();
	public static int INDEX_MPOS = 1;
	private BluetoothSearchListener searchListener;

	private String address;
	private BluetoothStateListener stateListener;
	private ConnectThread mConnectThread;
	private final String TAG = "BluetoothController";

	/**
	 * Remembers the last requested operation so the receiver can resume it once the adapter
	 * finishes turning on; only one value is held, so only the most recent request is replayed.
	 */
	private int open_state = 0;// 0表示 初始化。1表示要discover 2表示要connect
	private final int open_discovery = 1;
	private final int open_connect = 2;
	/**
	 * Discovery length in seconds, kept so a replayed discovery runs for the same time.
	 */
	private int tmo = 0;

	// 连接模式
	public static enum ConnectModel {
		Secure, InSecure, SocketToService, InsecureSocketToService,None
		// Secure--createRfcommSocket
		// InSecure--createInsecureRfcommSocket
		// SocketToService--createRfcommSocketToServiceRecord
		// InsecureSocketToService--createInsecureRfcommSocketToServiceRecord
	}

	/**
	 * 当前使用模式
	 */
	private ConnectModel currentModel = ConnectModel.None;

	/**
	 * 改进版的Bluetooth API
	 */
	private ImprovedBluetoothDevice improvedBluetoothDevice;

	private BluetoothController()
	{
		mAdapter = BluetoothAdapter.getDefaultAdapter();// 获取蓝牙设备适配器
		mState = STATE_NONE;
	}

	public static BluetoothController getInstance()
	{
		if (mController == null)
		{
			mController = new BluetoothController();
		}
		return mController;
	}

	/**
	 * Returns true only if the adapter was already on; when it was off, enable() is only a request
	 * that completes later, so false is returned and callers wait for the STATE_ON broadcast.
	 */
	public boolean openBluetooth()
	{
		boolean ret = false;
		if (!mAdapter.isEnabled())
		{
			mAdapter.enable();
		}
		else
		{
			ret = true;
		}
		return ret;
	}

	/**
	 * 搜索设备
	 */
	@Override
	public void discovery(Context c, final int tmo, final BluetoothSearchListener listener)
	{
		// 已连接时先断开
		if (BluetoothIO.getInstance().getState() == STATE_CONNECTED)
		{
			Log.i("manager", "停止设备");
			getInstance().stop();
			try
			{
				Thread.sleep(1000L);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		searchListener = listener;
		open_state = open_discovery;
		mContext = c;
		this.tmo = tmo;
		Log.i("manager", "开始搜索");
		// If the adapter was off, this call only requests enabling, registers the receiver and
		// returns; discovery is restarted from the receiver after STATE_ON.
		if (openBluetooth())
		{
			registDiscoveryBluetooth(c);
			existList.clear(); // 清空已经存在的，方便更新
			mAdapter.startDiscovery(); // 尽量搜索
			// Timer thread, e.g. tmo=12 sleeps 12000 ms, then stops discovery and calls
			// onStopSearch even if discovery had already finished on its own.
			new Thread(new Runnable() {

				@Override
				public void run() { // 搜索tmo秒，然后停止搜索
					try
					{
						Thread.sleep(tmo * 1000);
						stopDiscovery();
						listener.onStopSearch();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}).start();
		}
		else
		{
			// The receiver must be registered here so the STATE_ON broadcast can call discovery
			// again with the saved tmo and listener.
			registDiscoveryBluetooth(c);
			return;
		}
	}

	@Override
	public synchronized void connect(String address, final BluetoothStateListener listener)
	{
		stateListener = listener;
		open_state = open_connect;
		this.address = address;
		Log.d(TAG, "connect to: " + address);
		BluetoothDevice device = mAdapter.getRemoteDevice(address);

		if (device == null)
		{
			setState(STATE_DISCONNECT);
			return;
		}

		// Only an attempt that is still connecting is cancelled; a new ConnectThread is started in
		// every case.
		if (mState == STATE_CONNECTING)
		{
			if (mConnectThread != null)
			{
				mConnectThread.cancel();
				mConnectThread = null;
			}
		}
		mConnectThread = new ConnectThread(device);
		mConnectThread.start();
		// connect holds the controller lock, so the thread's own synchronized setState calls wait
		// until this returns; the listener therefore sees CONNECTING before any DISCONNECT from
		// the attempt.
		setState(STATE_CONNECTING);
	}

	private synchronized void setState(int state)
	{
		Log.d(TAG, "setState() " + mState + " -> " + state);
		mState = state;
		if (state == STATE_CONNECTED || state == STATE_DISCONNECT || state == STATE_CONNECTING)
		{
			if (stateListener != null)
			{
				stateListener.onStateChange(state);
			}
		}
	}

	/**
	 * Passes the connected socket to BluetoothIO, which owns it from here on; the listener is set
	 * first so BluetoothIO can report on it.
	 */
	public synchronized void connected(BluetoothSocket socket, BluetoothDevice device)
	{
		Log.d(TAG, "connected");

		if (mConnectThread != null)
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}
		BluetoothIO.getInstance().setListener(stateListener);
		BluetoothIO.getInstance().setSocket(socket);
	}

	@Override
	public synchronized void stopDiscovery()
	{
		// The receiver is unregistered only while discovery is running; once discovery has
		// finished, the DISCOVERY_FINISHED broadcast has already unregistered it.
		if (mAdapter.isDiscovering())
		{
			mAdapter.cancelDiscovery();
			unRegistDiscoveryBluetooth();
		}
	}

	@Override
	public void closeBluetooth()
	{
		stop();
		if (mAdapter.isEnabled())
		{
			mAdapter.disable();
		}
	}

	/**
	 * Returns the live list that the receiver keeps adding to, not a snapshot.
	 */
	public List<String> getDeviceList()
	{
		return existList;
	}

	/**
	 * 注册广播
	 */
	private void registDiscoveryBluetooth(Context c)
	{
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registers at most one receiver at a time, using mContext, so callers must set mContext
		// first as discovery does; the filter built above is dropped if one is already registered.
		if (receiver == null)
		{
			receiver = new BluetoothReceiver();
			mContext.registerReceiver(receiver, intent);
		}
	}

	/**
	 * 取消注册
	 */
	private void unRegistDiscoveryBluetooth()
	{
		// Exceptions from unregistering, such as for a receiver the system no longer holds, are
		// ignored.
		try
		{
			if (receiver != null)
			{
				mContext.unregisterReceiver(receiver);
				receiver = null;
			}
		}
		catch (Exception e)
		{
		}

	}

	/**
	 * Cancels a pending attempt and stops BluetoothIO; the STATE_NONE that follows is not passed
	 * on to the listener.
	 */
	@Override
	public synchronized void stop()
	{
		if (mConnectThread != null)
		{
			mConnectThread.cancel();
			mConnectThread = null;
		}
		BluetoothIO.getInstance().stop();
		setState(STATE_NONE);
	}

	@Override
	public synchronized int getState()
	{
		return BluetoothIO.getInstance().getState();
	}

	class BluetoothReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Adapter now on: replays whichever operation open_state recorded.
			if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED))
			{
				if (mAdapter.getState() == BluetoothAdapter.STATE_ON)
				{
					if (open_state == open_discovery)
					{
						discovery(mContext, tmo, searchListener);
					}
					if (open_state == open_connect)
					{
						connect(address, stateListener);
					}
				}
			}
			if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
			{
				unRegistDiscoveryBluetooth();
			}
			// Adapter-level broadcasts carry no device extra, so the device branch below runs only
			// for device events.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device != null)
			{
				if (intent.getAction().equals(BluetoothDevice.ACTION_FOUND)) // 搜索发现设备时，取得设备的信息；注意，这里有可能重复搜索同一设备
				{
					String str = device.getName() + "\n" + device.getAddress();
					if (!existList.contains(str)) // 防止重复添加
					{
						existList.add(str);
					}
					MposDevice mposDevice = new MposDevice();
					mposDevice.setAddress(device.getAddress());
					mposDevice.setName(device.getName());
					// The listener is called for every ACTION_FOUND, so it can receive the same
					// device more than once even though existList does not.
					searchListener.onSearchDevice(mposDevice);
				}
				else if (intent.getAction().equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
				{
					unRegistDiscoveryBluetooth();
				}
			}
		}
	}

	private class ConnectThread extends Thread
	{
		private BluetoothSocket mmSocket;
		private BluetoothDevice mmDevice;

		@SuppressLint("NewApi")
		public ConnectThread(BluetoothDevice device)
		{
			mmDevice = device;
			// Replaces the shared improvedBluetoothDevice and resets currentModel, so a new thread
			// starts from the first-attempt branch of run.
			improvedBluetoothDevice = new ImprovedBluetoothDevice(device);

			currentModel = ConnectModel.None;
		}

		/**
		 * 蓝牙连接模式
		 */
		private void ConnectForSecure(int port)
		{
			BluetoothSocket socket = null;
			try
			{
				Log.i(TAG, "连接蓝牙模式:" + ConnectModel.Secure.toString() + " port:" + port);
				socket = improvedBluetoothDevice.createRfcommSocket(port);
				socket.connect();
				mmSocket = socket;
				currentModel = ConnectModel.Secure;
				Log.i(TAG, "已连接:" + ConnectModel.Secure.toString());

			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.i(TAG, "未连接:" + ConnectModel.Secure.toString());
				try
				{
					if (socket != null)
						socket.close();
				}
				catch (IOException e1)
				{
					Log.e(TAG, "close() of connect  socket failed");
				}
				// 如果状态不是最初的，说明已经走过了其他模式得到：蓝牙断开状态,否则,说明是首次进入该函数
				if (currentModel != ConnectModel.None)
					setState(STATE_DISCONNECT);
				else
					mmSocket = null;
			}
		}

		/**
		 * 蓝牙连接模式
		 */
		private void ConnectForInSecure(int port)
		{
			BluetoothSocket socket = null;
			try
			{
				Log.i(TAG, "连接蓝牙模式:InSecure port:" + port);
				socket = improvedBluetoothDevice.createInsecureRfcommSocket(port);
				socket.connect();
				mmSocket = socket;
				currentModel = ConnectModel.InSecure;
				Log.i(TAG, "已连接:" + ConnectModel.InSecure.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.i(TAG, "未连接:" + ConnectModel.InSecure.toString());
				try
				{
					if (socket != null)
						socket.close();
				}
				catch (IOException e1)
				{
					Log.e(TAG, "close() of connect  socket failed");
				}
				// 如果状态不是最初的，说明已经走过了其他模式得到：蓝牙断开状态,否则,说明是首次进入该函数
				if (currentModel != ConnectModel.None)
					setState(STATE_DISCONNECT);
				else
					mmSocket = null;
			}
		}

		/**
		 * 蓝牙连接模式
		 */
		private void ConnectForSocketToService()
		{
			try
			{
				Log.i(TAG, "连接蓝牙模式:" + ConnectModel.SocketToService.toString());
				// mmSocket is assigned before connect so that cancel() can close it if connect
				// fails.
				mmSocket = mmDevice.createRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
				mmSocket.connect();
				currentModel = ConnectModel.SocketToService;
				Log.i(TAG, "已连接:" + ConnectModel.SocketToService.toString());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.i(TAG, "未连接:" + ConnectModel.SocketToService.toString());
				// 如果状态不是最初的，说明已经走过了其他模式得到：蓝牙断开状态,否則,说明是首次进入该函数
				if (currentModel != ConnectModel.None)
					setState(STATE_DISCONNECT);
				else
				{
					cancel();
					mmSocket = null;
				}
			}
		}

		/**
		 * 蓝牙连接模式
		 */
		private void ConnectForInsecureSocketToService()
		{
			try
			{
				Log.i(TAG, "连接蓝牙模式:" + ConnectModel.InsecureSocketToService.toString());
				mmSocket = mmDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString(SPP_UUID));
				mmSocket.connect();
				currentModel = ConnectModel.InsecureSocketToService;
				Log.i(TAG, "已连接:" + ConnectModel.InsecureSocketToService.toString());
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.i(TAG, "未连接:" + ConnectModel.InsecureSocketToService.toString());
				// 如果状态不是最初的，说明已经走过了其他模式得到：蓝牙断开状态,否則,说明是首次进入该函数
				if (currentModel != ConnectModel.None)
					setState(STATE_DISCONNECT);
				else
				{
					cancel();
					mmSocket = null;
				}
			}

		}

		public void run()
		{
			Log.i(TAG, "BEGIN mConnectThread");
			setName("ConnectThread");
			stopDiscovery();
			// 选择合适的蓝牙连接模式进行初始化操作
			if (currentModel == ConnectModel.None)
			{
				// flag records which mode was tried first so the fallback chain skips it. For
				// example, with shouldUseSecure true: SocketToService is tried first; if it fails,
				// InSecure on channel 6 is tried, then InsecureSocketToService. Each fallback runs
				// only while mmSocket is still null.
				int flag = 0;
				if (DeviceDependency.shouldUseFixChannel())
				{
					flag = 1;
					ConnectForInSecure(6);
				}
				else if (DeviceDependency.shouldUseSecure())
				{
					flag = 2;
					ConnectForSocketToService();
				}
				else
				{
					flag = 3;
					ConnectForInsecureSocketToService();
				}

				// 为了能得到连接，所以这里自动切换，以最后一次为准：首先是说明前面一个无效，后面进行初始化操作,直到bluetoothSocket有效

				if (mmSocket == null && flag != 1)
					ConnectForInSecure(6);
				if (mmSocket == null && flag != 2)
					ConnectForSocketToService();
				if (mmSocket == null && flag != 3)
					ConnectForInsecureSocketToService();
			}
			else
			// 如果状态已经从最初的状态进行了改变，说明不是首次进入该函数，这里继续按当前模式进行初始化更为合适
			{
				if (currentModel == ConnectModel.InSecure)
					ConnectForInSecure(6);
				else if (currentModel == ConnectModel.SocketToService)
					ConnectForSocketToService();
				else if (currentModel == ConnectModel.InsecureSocketToService)
					ConnectForInsecureSocketToService();
			}

			// 初始化完毕，如果socket为NULL，说明初始化失败，否则认为成功了
			if (mmSocket == null)
			{
				setState(STATE_DISCONNECT);
			}
			else
			{
				// Checked under the controller lock: if a newer connect has replaced this thread,
				// its socket is closed and dropped, so only the current thread's socket reaches
				// BluetoothIO.
				synchronized (BluetoothController.this)
				{
					if (mConnectThread != this)
					{
						cancel();
						return;
					}
					mConnectThread = null;
				}
				connected(mmSocket, mmDevice);
			}
		}

		/**
		 * Closing the socket from another thread makes a blocking connect() on it throw, which is
		 * how connect and stop abort an attempt in progress.
		 */
		public void cancel()
		{
			try
			{
				if (mmSocket != null)
					mmSocket.close();
			}
			catch (IOException e)
			{
				Log.e(TAG, "close() of connect  socket failed");
			}
		}
	}

	/**
	 * onSearchDevice fires per found-device broadcast; onStopSearch fires once the discovery timer
	 * expires.
	 */
	public interface BluetoothSearchListener
	{
		void onSearchDevice(MposDevice device);

		void onStopSearch();
	}

	/**
	 * Receives only STATE_CONNECTING, STATE_CONNECTED or STATE_DISCONNECT from this class.
	 */
	public interface BluetoothStateListener
	{
		void onStateChange(int state);
	}
}
