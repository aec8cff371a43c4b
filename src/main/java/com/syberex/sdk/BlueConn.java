/*
 * Manages a single Bluetooth RFCOMM link to a POS terminal through a lazily created singleton,
 * using worker threads driven by integer state machines. Discovery results arrive in a static
 * broadcast receiver that fills mFindedPos and either calls evt_onPodFind or feeds a scan dialog,
 * depending on selectPosMode. StartConnect3 and StartConnectWithBlueMacAddr each stop any previous
 * worker, then run a loop that opens a socket, connects and reads. Received bytes go through
 * addRecvData, which rebuilds framed packets and posts them to mHandler. mHandler passes packets
 * and connection events on to HXPos, TPos, PBOC or the PosEvent listener, and write sends raw
 * bytes only while state is 60.
 */
package com.syberex.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.syberex.sdk.listener.OnBluePosExtrEvent;
import com.syberex.sdk.listener.PosEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 类功能描述 :蓝牙通讯
 */
public class BlueConn {
	/**
	 * Set to STATE_NONE by the constructor; the worker threads below track their progress in the
	 * package field state instead, with their own codes.
	 */
	public int mState;

	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0; // we're doing nothing
	public static final int STATE_LISTEN = 1; // now listening for incoming
												// connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing
													// connection
	public static final int STATE_CONNECTED = 3; // now connected to a remote
													// device

	// Message types handled by mHandler
	public static final int MESSAGE_STATE_CHANGE = 1;
	/**
	 * These codes travel from the worker threads to mHandler: MESSAGE_READ carries one decoded
	 * frame, while MESSAGE_CONNECTED, MESSAGE_DISCONNECTED and MESSAGE_CONNECT_FAILED become
	 * listener calls.
	 */
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_CONNECTED = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_CONNECT_FAILED = 6;
	public static final int MESSAGE_DISCONNECTED = 7;
	public static final int MESSAGE_FINDPOS = 8;
	public static final int MESSAGE_FINDPOS_FAILED = 9;	
	public static final int MESSAGE_OPEN_SCAN_DLG = 10;

	// Key names
	public static final String DEVICE_NAME = "device_name";

	// Intent request codes
	public static final int REQUEST_ENABLE_BT = 1;

	public static final int BTPOS_NOT_SUPPORT_BLUETOOTH = 0;
	public static final int BTPOS_BLUETOOTH_CONNECTED = 1;
	public static final int BTPOS_BLUETOOTH_SEARCHING = 2;
	public static final int BTPOS_BLUETOOTH_CONNECTING = 4;
	public static final int BTPOS_BLUETOOTH_OPENNING = 5;
	/**
	 * Single instance made by getObj; the static scan receiver and setWnd reach instance fields
	 * only through it.
	 */
	private static BlueConn _self = null;

	private static final int MODE_USER_CHOOSE = 0;
	private static final int MODE_SDK_CHOOSE = 1;
	/**
	 * Chooses what the scan receiver does with a new device: 0 reports it to evt_onPodFind, any
	 * other value adds it to BlueScanDlg. ScanPos sets 0 and StartConnect3 sets 1.
	 */
	private int selectPosMode;
	public static final String strPsw = "1234";
	/**
	 * Static listener copied from HXPos in setWnd; mHandler gives it connect events and frames
	 * that no other branch claims.
	 */
	public static PosEvent mFskEvent;
	/**
	 * Saved by StartConnectWithBlueMacAddr so its worker thread can resolve the device in state 0.
	 */
	private String bluePosMacAddr;

	/**
	 * 
	 * 函数功能说明 ：用于与应用程序的连接(回调的时候使用)
	 */
	public OnBluePosExtrEvent evt_onPodFind = null;

	// Local Bluetooth adapter
	private BluetoothAdapter mAdapter;
	/**
	 * Context used to unregister the scan receiver and to host the scan dialog; the start methods
	 * re-run setWnd with it.
	 */
	public Context mWnd = null;

    /**
     * Worker loops keep going only while this is 1. The code sets 0 to stop, 2 when the adapter is
     * off after a failed connect, 3 from close and 9 when retries run out; any other value ends a
     * loop at its next check, but a read blocked in state 60 returns only when the socket closes.
     */
    public int mainThreadRun = 0;
    /**
     * True only in worker state 60, which is reached after the socket connected and both streams
     * were obtained.
     */
    public boolean Connected(){
        return state == 60;
    }

    /**
     * Registers mScanReceiver for found-device broadcasts at most once until unHookReceiver runs,
     * guarded by the static ScanPosReceiverHooked. The flag is set even when registration throws,
     * so a failed attempt is not retried; a null context leaves everything unchanged.
     */
    public void hookScanService(Context ctx){
        if(!ScanPosReceiverHooked && ctx != null){
            try{
                HXPos.logcat("hook scan receiver");
                IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
                ctx.registerReceiver(mScanReceiver, filter);
            }
            catch(Exception ex){
                HXPos.logcat(ex.getMessage());
            }
            ScanPosReceiverHooked = true;
        }
    }

    /**
     * getDefaultAdapter returns null when the device has no Bluetooth; each start method fetches
     * the adapter again and checks it for null before use.
     */
    public BlueConn(){
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
    }

    /**
     * Writes through _self rather than this, so getObj must have created the instance first. Also
     * refreshes the static mFskEvent from HXPos, which mHandler calls later.
     */
    public void setWnd(Context wnd) {
        _self.mWnd = wnd;
        mFskEvent = HXPos.getObj().mFskEvent;
    }

	/**
	 * Creates the instance on first call. Its mHandler field is built then with the no-argument
	 * Handler constructor, so it binds to the looper of the thread making that first call, and all
	 * events are delivered there.
	 */
	public static BlueConn getObj() {
		if (_self == null) {
			_self = new BlueConn();
		}

		return _self;
	}

    /**
     * Returns an empty string while no device has been chosen.
     */
    public String getConnectePosName(){
        if(PosDevice != null){
            return PosDevice.getName();
        }
        else{
            return "";
        }
    }
	
	/**
	 * Searches the paired devices for the first whose upper-cased name contains BLUEPOSNAME and
	 * makes it PosDevice. Returns false, leaving PosDevice as it was, when the adapter is missing
	 * or nothing matches.
	 */
	public boolean findBondedPos(){
		boolean res = false;
		BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter(); 
		if (ba != null) {
			Set<BluetoothDevice> pairedDevices = ba.getBondedDevices();
			if (pairedDevices != null && pairedDevices.size() > 0) {
				for (BluetoothDevice device : pairedDevices) {
					String name = device.getName();
					String dname = name != null ? name.toUpperCase() : null;
					if(dname != null){
						// Matching is a substring test on the upper-cased name: a device called
						// pos-rgb12-a becomes POS-RGB12-A and matches RGB12. A BLUEPOSNAME with
						// lower-case letters could never match.
						int fd = dname.indexOf(BLUEPOSNAME);
						if(fd >= 0){
							res = true;
							PosDevice = device;
							break;
						}
					}
				}
			}
		}

		return res;
	}
	
	/**
	 * Looks the name up among devices found by the current scan and fills PosDevice only when none
	 * is set yet; an unknown name leaves it null.
	 */
	public void SetPosDevice(String blueposname){
		if(PosDevice == null){
			PosDevice = mFindedPos.get(blueposname);
		}
	}

	/**
	 * Worker state: 0 start, 10 waiting for the adapter, 30 create socket, 35 connect, 40 start
	 * discovery, 50 wait for the dialog, 60 connected and reading. write and Connected test it
	 * against 60.
	 */
	int state = 0;
	/**
	 * Streams and socket are written by the worker thread and used from the caller's thread by
	 * write and close.
	 */
	InputStream mmInStream = null;
	OutputStream mmOutStream = null;
	BluetoothSocket mmSocket = null;
	int state1 = 0;

	boolean FindAndBondPosThreadRunFlag = false;

	// 查找到的所有设备
	Map<String, BluetoothDevice> mFindedPos = Collections.synchronizedMap(new HashMap<String, BluetoothDevice>());
	/**
	 * Set after every frame passed to mHandler; nothing in this class clears it.
	 */
	public boolean dataReceived = false;

	/**
	 * Compares MAC addresses rather than names. Iterating the values view of a synchronized map is
	 * not atomic by itself, so the loop holds the map's lock.
	 */
	private boolean isMacAddrDup(BluetoothDevice ndevice) {
		boolean res = false;
		synchronized (mFindedPos) {
			for (BluetoothDevice dd : mFindedPos.values()) {
				if (ndevice.getAddress().equals(dd.getAddress())) {
					res = true;
					break;
				}
			}
		}

		return res;
	}

	/**
	 * Closing the socket makes a blocked read in the worker throw, which ends the worker through
	 * its disconnect path. Only a running loop flag is moved to 3, so an idle 0 is kept, and the
	 * keep-alive thread is told to stop.
	 */
	public void close() {
		getObj().unHookReceiver();
		if (mmInStream != null) {
			try {
				mmInStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mmSocket != null) {
			try {
				mmSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (mainThreadRun == 1) {
			mainThreadRun = 3;
		}
		aliveAndSendThreard = 0;
	}

	/**
	 * Sends only in state 60 with an output stream; otherwise, or when the stream throws, the
	 * failure is logged and the data is dropped without telling the caller.
	 */
	public void write(byte[] dat) {
		if ((state == 60) && mmOutStream != null) {
			try {
				mmOutStream.write(dat);
				if (dat.length > 1) {
					byte cmdByte = dat[7];
				}
			} catch (IOException e) {
				HXPos.logcat("blue send failed,reason:" + e.getMessage());
			}
		} else {
			HXPos.logcat("bluetooth not connected.send fail");
		}
	}

	ArrayList<byte[]> mSendList = new ArrayList<byte[]>();

	/**
	 * Unregisters from mWnd, so it expects hookScanService was given that same context. Any
	 * exception is swallowed and the flag is cleared regardless.
	 */
	public void unHookReceiver() {
		if (ScanPosReceiverHooked) {
			HXPos.logcat("unhook scan receiver");
			try {
				mWnd.unregisterReceiver(mScanReceiver);
			} catch (Exception ex) {
			}

			ScanPosReceiverHooked = false;
		}
	}

	/**
	 * Copies the payload of the last completed frame: everything after the first two bytes, minus
	 * four sequence bytes and the check byte. For recvDataLen 12 this is 5 bytes from recvBuf[2];
	 * null before any frame.
	 */
	public byte[] getRecvData() {
		byte[] res = null;
		if (recvDataLen == 0) {
			HXPos.logcat("getRecvData recvDataLen=0 null");
		} else {
			HXPos.logcat("len" + recvDataLen);
			res = new byte[recvDataLen - 3 - 4];
			System.arraycopy(recvBuf, 2, res, 0, res.length);
		}
		return res;
	}

	/**
	 * Reads the four bytes before the check byte as a big-endian number; bytes 00 00 01 02 give
	 * 258. Uses the last frame's length, so call it only after a frame arrived.
	 */
	public int getRecvSeqNo() {
		int res = Util.UnB(recvBuf[recvDataLen - 5]) * 256 * 256 * 256
				+ Util.UnB(recvBuf[recvDataLen - 4]) * 256 * 256
				+ Util.UnB(recvBuf[recvDataLen - 3]) * 256
				+ Util.UnB(recvBuf[recvDataLen - 2]);
		return res;
	}

	/**
	 * Frame length limit; addRecvData rejects lengths of this or more, so a frame always fits in
	 * recvBuf.
	 */
	private final static int MAX_RECV_LEN = 1024;

	private byte[] recvBuf = new byte[MAX_RECV_LEN];
	private int recvDataLen = 0;
	private int len1, len2, crc;
	private int recvPos;
	/**
	 * Parser state kept across addRecvData calls, so a frame split over several socket reads is
	 * still rebuilt.
	 */
	private int recvState = 0;
	private final boolean CheckCRC = true;

	private static boolean ScanPosReceiverHooked = false;

	private static BroadcastReceiver mScanReceiver;

	/**
	 * Current connection worker; the start methods join it before replacing it.
	 */
	private Thread thread_blue = null;
	static{
		// Handles found-device broadcasts; its discovery-finished branch cancels discovery and
		// closes the scan dialog.
		mScanReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (BluetoothDevice.ACTION_FOUND.equals(action)) {
					// Get the BluetoothDevice object from the Intent
					BluetoothDevice device = intent
							.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	
					if (device != null) {
						String pname = device.getName(); // 这里返回的名字有可能为空
						HXPos.logcat("find:" + pname + "addr:"
								+ device.getAddress());
						// Devices without a name, or whose MAC is already stored, are ignored. The
						// map is keyed by name, so two devices sharing a name keep only the later
						// one.
						if (pname != null && !BlueConn.getObj().isMacAddrDup(device)) { // 只有MAC地址不重复才显示
							// 加入选择列表中
							BlueConn.getObj().mFindedPos.put(pname, device);
							if (BlueConn.getObj().selectPosMode == 0) {
								if (BlueConn.getObj().evt_onPodFind != null) {
									BlueConn.getObj().evt_onPodFind
											.onBluePosFinded(pname,
													device.getAddress());
								}
							} 
							else {
								BlueScanDlg dlg = BlueScanDlg
										.getObj();
								// The first device opens the dialog on mWnd before it is added;
								// later ones are only added.
								if(dlg.getDeviceCnt() == 0){
									dlg.showScanDlg(BlueConn.getObj().mWnd);
									dlg.AddDevice(pname);
								}
								else{
									dlg.AddDevice(pname);
								}
							}
						}
					}
				} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
						.equals(action)) {
					HXPos.logcat("BlueTooth Find Finisned");
					BlueConn.getObj().mAdapter.cancelDiscovery();
					BlueScanDlg dlg = BlueScanDlg.getObj();
					dlg.CloseDlg();
				}
			}
		};
	}
	/**
	 * Time of the last connect or successful read.
	 */
	private long lastRecvAliveTick;

	/**
	 * Device the next socket is made for, static and shared by all threads; ScanPos and
	 * StartConnect3 reset it to null while scanning.
	 */
	static BluetoothDevice  PosDevice = null;
	public static String   BLUEPOSNAME  = "RGB12";

	// need to define a uuid of yourself who should be same with the server
	private static final UUID MY_UUID = java.util.UUID
			.fromString("00001101-0000-1000-8000-00805f9b34fb");
	/**
	 * Static keep-alive flag: 1 while the thread in startAliveTest runs, 0 to let it stop or to
	 * allow another start.
	 */
	private static int aliveAndSendThreard = 0;
	/**
	 * 1 while a ScanPos thread is starting discovery; blocks a second one.
	 */
	private int ScanPosThreadRun = 0;
	/**
	 * Starts a thread that asks HXPos to send a keep-alive every 3 s. It stops once this flag is
	 * cleared, the main loop stops or the connection leaves state 60, then resets the flag so it
	 * can start again.
	 */
	private void startAliveTest() {
		if (aliveAndSendThreard == 0) {
			new Thread() {
				public void run() {
					aliveAndSendThreard = 1;
					System.out
							.println("blue tooth alive and send data thread run");
					while ((aliveAndSendThreard == 1) && 
							(mainThreadRun == 1) &&
							(state == 60)) {
						HXPos.getObj().SendTestBlueToothAlive();
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
						}
					}
					System.out
							.println("blue tooth alive and send data thread quit");
					aliveAndSendThreard = 0;
				}
			}.start();
		}
	}
	
	/**
	 * Scans, lets the user pick from BlueScanDlg, then connects, all on a new worker thread.
	 * Returns false only when there is no adapter; connection results arrive later through
	 * mHandler.
	 */
	public boolean StartConnect3(){
		boolean res = true;
		selectPosMode = 1;
		BlueScanDlg.getObj().ClearList();
		
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mWnd != null) {
			setWnd(mWnd);
		}

		if (mAdapter == null) {
			res = false;
			HXPos.logcat("bluetooth device don't exists");
		} else {
			try {
				// Clearing the flag and closing the socket makes an old worker leave its loop,
				// even one blocked in a read, so the join below can finish.
				mainThreadRun = 0;
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException ef) {
				ef.printStackTrace();
			}

			if (thread_blue != null) {
				try {
					thread_blue.join();
				} catch (InterruptedException e) {
					HXPos.logcat("\u7b49\u5f85\u84dd\u7259\u8fde\u63a5\u7ebf\u7a0b\u9000\u51fa\u9519\u8bef");
					e.printStackTrace();
				}
			}

			thread_blue = new Thread() {
				public void run() {
					int reconnectCnt = 0;
					// Starts from state 0 with no output stream, so write refuses to send until
					// the new connection is up.
					state = 0;
					mmOutStream = null;

					long now;
					long begin = System.currentTimeMillis();
					byte[] buffer = new byte[1024];
					HXPos.logcat("bluetooth main thread running");
					mainThreadRun = 1;
					while (mainThreadRun == 1) {
						switch (state) {
						case 0:
							if (!mAdapter.isEnabled()) {
								HXPos.logcat("open blueTooth");
								mAdapter.enable();
								begin = System.currentTimeMillis();
							}
							mFindedPos.clear();
							state = 10;
							break;

						// Allows the adapter 15 s to reach STATE_ON after enable was called; on
						// timeout the thread ends without posting any message.
						case 10: // wait for blueTooth to open
							now = System.currentTimeMillis();
							if (mAdapter.getState() == BluetoothAdapter.STATE_ON) {
								HXPos.logcat("blue opened");
								state = 40;
								PosDevice = null;
							} else if (now - begin > 15000) {
								HXPos.logcat("wait blue open timeout");
								mainThreadRun = 0;
								return;
							}
							break;

						// Builds an RFCOMM socket for PosDevice with the standard serial-port
						// UUID; with no device chosen it goes back to state 0 and scans again.
						case 30: // create bluetooth socket
							try {
								if (mmSocket != null) {
									mmSocket.close();
								}

								if (PosDevice != null) {
									HXPos.logcat("\u84dd\u7259\u8bbe\u5907MAC\u5730\u5740:" + PosDevice.getAddress());

									mmSocket = PosDevice.createRfcommSocketToServiceRecord(MY_UUID);
									state = 35;
								} else {
									state = 0;
								}
							} catch (IOException e) {
								System.out.println("create bluetooth socket failed,quit blue thread" + e.getMessage());
								mHandler.obtainMessage(MESSAGE_CONNECT_FAILED).sendToTarget();
								mainThreadRun = 0;
								return;
							}
							break;

						case 35: // 连接
							HXPos.logcat("start connecting bluetooth pos..");
							try {
								mmSocket.connect();
								mmInStream = mmSocket.getInputStream();
								mmOutStream = mmSocket.getOutputStream();
								state = 60;

								lastRecvAliveTick = System.currentTimeMillis();

								HXPos.logcat("\u84dd\u7259\u8fde\u63a5\u6210\u529f");
								HXPos.getObj().setCommMode(1);
								mHandler.obtainMessage(MESSAGE_CONNECTED).sendToTarget();
								// Answers with a keep-alive ack right after connecting, once the
								// handler has been told.
								HXPos.getObj().SendTestBlueToothAliveAck();
							} catch (IOException e1) {
								// 连接失败时解除绑定后重试
								HXPos.logcat("\u5df2\u7ed1\u5b9aPOS\u8fde\u63a5\u5931\u8d25\uff0c\u89e3\u7ed1\u540e\u91cd\u65b0\u8fde\u63a5");
								try {
									// On a failed connect the pairing is removed through ClsUtils
									// before trying again, and the thread ends if the adapter went
									// off.
									ClsUtils.removeBond(PosDevice.getClass(),PosDevice);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

								if (!mAdapter.isEnabled()) {
									HXPos.logcat("\u84dd\u7259\u5173\u95ed,\u9000\u51fa");
									mainThreadRun = 2;
									mHandler.obtainMessage(MESSAGE_DISCONNECTED).sendToTarget();
									return;
								}

								// Allows one retry: the first failure sets reconnectCnt to 1 and
								// restarts at state 0, which scans and asks the user again; the
								// second sets 2, posts MESSAGE_CONNECT_FAILED and sets the flag to
								// 9 so the loop ends.
								reconnectCnt += 1;
								if (reconnectCnt > 1) {
									HXPos.logcat("\u91cd\u8fde" + reconnectCnt + "\u6b21\u5931\u8d25\uff0c\u653e\u5f03\u9000\u51fa\u7ebf\u7a0b ");
									mHandler.obtainMessage(MESSAGE_CONNECT_FAILED).sendToTarget();
									mainThreadRun = 9;
								}

								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}

								mFindedPos.clear();
								state = 0;
							}
							break;

						// Restarts discovery and clears earlier results; the dialog flags are
						// reset so state 50 waits for a fresh choice or cancel.
						case 40:
							if (mAdapter.isEnabled()) {
								mAdapter.cancelDiscovery();
								mAdapter.startDiscovery();
								mFindedPos.clear();
								PosDevice = null;
								HXPos.logcat("finding pos...");

								// 告诉当前的查询对话框，查询对话框还没有关闭
								BlueScanDlg.getObj().dialogCancelClosed = false;
								BlueScanDlg.getObj().userChoosed = false;
								state = 50;
							} else {
								state = 0;
							}
							break;

						case 50: // 等待用户在查询对话框中选择
							// Polls the dialog every 10 ms. A choice moves to socket creation; a
							// cancel ends this thread and the keep-alive flag.
							if (BlueScanDlg.getObj().userChoosed) {
								mAdapter.cancelDiscovery();
								HXPos.logcat("select device");
								mFindedPos.clear();
								state = 30;
							}

							if (BlueScanDlg.getObj().dialogCancelClosed) {
								HXPos.logcat("\u7528\u6237\u53d6\u6d88\u8fde\u63a5,\u9000\u51fa\u7ebf\u7a0b");
								mAdapter.cancelDiscovery();
								mFindedPos.clear();
								mainThreadRun = 0;
								aliveAndSendThreard = 0;
								return;
							}
							break;

						// read blocks until data arrives, so this state does not sleep. Any
						// exception, including one caused by close, posts MESSAGE_DISCONNECTED and
						// ends the thread.
						case 60: // connected
							try {
								int bytes = mmInStream.read(buffer);
								if (bytes > 0) {
									lastRecvAliveTick = System.currentTimeMillis();
									addRecvData(buffer, bytes);
								}
								break;
							} catch (Exception e) {
								HXPos.logcat("disconnected: " + e.getMessage());
								HXPos.logcat("\u84dd\u7259\u8fde\u63a5\u5f02\u5e38,\u9000\u51fa");
								state = 0;
								mHandler.obtainMessage(MESSAGE_DISCONNECTED).sendToTarget();
								return;
							}
						}

						// The 10 ms pause keeps the polling states from spinning; state 60 waits
						// inside read instead.
						if (state != 60) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					mainThreadRun = 0;
					HXPos.logcat("blue main thread quit");
				}
			};

			thread_blue.start();
			HXPos.logcat("\u84dd\u7259\u542f\u52a8\u6210\u529f");
		}

		return res;
	}

	/**
	 * Stops a running discovery; does nothing when no adapter was found.
	 */
	public void CancelScan(){
		if(mAdapter != null){
			mAdapter.cancelDiscovery();
		}
	}

	/**
	 * @param blueposname
	 *            设备的蓝牙名称
	 * @return 是否启动连接
	 */
	public boolean StartConnectWithBlueName(String blueposname) {
		// Works only for a name the current scan has found; otherwise returns false without
		// starting anything.
		boolean res = false;
		BluetoothDevice dev = mFindedPos.get(blueposname);
		if (dev != null) {
			mAdapter.cancelDiscovery();
			res = StartConnectWithBlueMacAddr(dev.getAddress());
		}

		return res;
	}
	
	/**
	 * Connects directly to a known MAC address with no scan and no retry. Returns false only when
	 * there is no adapter; results arrive later as MESSAGE_CONNECTED, MESSAGE_CONNECT_FAILED or
	 * MESSAGE_DISCONNECTED.
	 */
	public boolean StartConnectWithBlueMacAddr(String macaddr) {
		boolean res = true;
		bluePosMacAddr = macaddr;

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mWnd != null) {
			setWnd(mWnd);
		}

		if (mAdapter == null) {
			res = false;
			HXPos.logcat("bluetooth device don't exists");
		} else {
			try {
				mainThreadRun = 0;
				if (mmSocket != null) {
					mmSocket.close();
				}
			} catch (IOException ef) {
				ef.printStackTrace();
			}

			if (thread_blue != null) {
				try {
					thread_blue.join();
				} catch (InterruptedException e) {
					HXPos.logcat("\u7b49\u5f85\u84dd\u7259\u8fde\u63a5\u7ebf\u7a0b\u9000\u51fa\u9519\u8bef");
					e.printStackTrace();
				}
			}

			thread_blue = new Thread() {
				public void run() {
					state = 0;
					mmOutStream = null;

					long begin = System.currentTimeMillis();
					byte[] buffer = new byte[1024];
					mainThreadRun = 1;
					while (mainThreadRun == 1) {
						switch (state) {
						// Resolves the saved MAC address and builds the socket; an IOException
						// here ends the thread without posting a message.
						case 0:
							try {
								if (mmSocket != null) {
									mmSocket.close();
								}

								PosDevice = mAdapter
										.getRemoteDevice(bluePosMacAddr);
								if (PosDevice != null) {
									HXPos.logcat("\u84dd\u7259\u8bbe\u5907MAC\u5730\u5740:" + PosDevice.getAddress());
									mmSocket = PosDevice
											.createRfcommSocketToServiceRecord(MY_UUID);
									state = 35;
								} else {
									state = 0;
								}
							} catch (IOException e) {
								System.out
										.println("create bluetooth socket failed,quit blue thread"
												+ e.getMessage());
								mainThreadRun = 0;
								return;
							}
							break;
						// A failed connect posts MESSAGE_CONNECT_FAILED and ends the thread at
						// once.
						case 35: // 连接
							HXPos.logcat("\u5f00\u59cb\u8fde\u63a5\u84dd\u7259\u8bbe\u5907...");
							try {
								mmSocket.connect();
								mmInStream = mmSocket.getInputStream();
								mmOutStream = mmSocket.getOutputStream();
								lastRecvAliveTick = System.currentTimeMillis();
								HXPos.logcat("connect ok");

								HXPos.getObj().setCommMode(1);
								mHandler.obtainMessage(MESSAGE_CONNECTED).sendToTarget();
								state = 60;

								HXPos.getObj().SendTestBlueToothAliveAck();
							} catch (IOException e1) {
								HXPos.logcat("\u8fde\u63a5\u84dd\u7259\u8bbe\u5907\u5931\u8d25: " + e1.getMessage());
								mHandler.obtainMessage(MESSAGE_CONNECT_FAILED).sendToTarget();
								mainThreadRun = 0;
								return;
							}
							break;
						case 60: // 连接正常
							try {
								int bytes = mmInStream.read(buffer);
								if (bytes > 0) {
									lastRecvAliveTick = System.currentTimeMillis();
									addRecvData(buffer, bytes);
								}
								break;
							} catch (Exception e) {
								// 处理通讯过程中发生的异常
								HXPos.logcat("disconnected: " + e.getMessage());
								HXPos.logcat("\u84dd\u7259\u8fde\u63a5\u5f02\u5e38,\u7ebf\u7a0b\u9000\u51fa");
								// Unlike StartConnect3, this path closes the socket itself on a
								// read failure before posting MESSAGE_DISCONNECTED.
								try {
									if (mmSocket != null) {
										mmSocket.close();
									}
								} catch (IOException ee) {
									ee.printStackTrace();
								}
								state = 0;
								mHandler.obtainMessage(MESSAGE_DISCONNECTED)
										.sendToTarget();
								return;
							}
						}

						if (state != 60) {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}

					// Reached only when the flag stops the loop, not on the paths that return
					// early: the socket is closed and thread_blue cleared.
					mainThreadRun = 0;
					try {
						if (mmSocket != null) {
							mmSocket.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					HXPos.logcat("blue main thread quit");
					thread_blue = null;
				}
			};

			thread_blue.start();
			HXPos.logcat("\u84dd\u7259\u542f\u52a8\u6210\u529f");
		}

		return res;
	}

	/**
	 * This only starts discovery, and the thread ends right after. Results come in through
	 * mScanReceiver, and each reported device goes to evt_onPodFind. A startDiscovery failure
	 * also clears ScanPosThreadRun, so a later scan can try again.
	 */
	public boolean ScanPos(){
		boolean   res = true;
		selectPosMode = MODE_USER_CHOOSE;
		BlueScanDlg.getObj().ClearList();

		mAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mWnd != null) {
			setWnd(mWnd);
		}

		if (mAdapter == null) {
			res = false;
			HXPos.logcat("\u8be5\u624b\u673a\u4e0d\u652f\u6301\u84dd\u7259");
		} else {
			// Only one scan thread at a time; a second call returns false while ScanPosThreadRun
			// is 1.
			if (ScanPosThreadRun == 1) {
				res = false;
				HXPos.logcat("\u67e5\u627e\u84dd\u7259\u8bbe\u5907\u7ebf\u7a0b\u5df2\u5728\u8fd0\u884c");
			} else {
				new Thread() {
					public void run() {
						int state = 0;
						long now;
						long begin = System.currentTimeMillis();
						HXPos.logcat("\u67e5\u627e\u84dd\u7259POS\u7ebf\u7a0b\u542f\u52a8");
						ScanPosThreadRun = 1;

						while (ScanPosThreadRun == 1) {
							switch (state) {
							case 0:
								if (!mAdapter.isEnabled()) {
									HXPos.logcat("\u6253\u5f00\u84dd\u7259");
									mAdapter.enable();
									begin = System.currentTimeMillis();
								}
								mFindedPos.clear();
								state = 10;
								break;

							case 10: // wait for blueTooth to open
								now = System.currentTimeMillis();
								if (mAdapter.getState() == BluetoothAdapter.STATE_ON) {
									state = 40;
									PosDevice = null;
								} else if (now - begin > 5000) {
									HXPos.logcat("\u6253\u5f00\u84dd\u7259\u5931\u8d25");
									ScanPosThreadRun = 0;
									return;
								}
								break;

							case 40:
								mAdapter.cancelDiscovery();
								// A refused startDiscovery is reported as MESSAGE_CONNECT_FAILED,
								// which reaches evt_onPodFind.onBluePosConnectFailed when a
								// listener is set.
								if (!mAdapter.startDiscovery()) {
									HXPos.logcat("startDiscovery\u5931\u8d25");
									mHandler.obtainMessage(
											MESSAGE_CONNECT_FAILED)
											.sendToTarget();
									ScanPosThreadRun = 0;
									return;
								} else {
									mFindedPos.clear();
									PosDevice = null;
									HXPos.logcat("\u5f00\u59cb\u67e5\u627e\u84dd\u7259\u8bbe\u5907");
									ScanPosThreadRun = 0;
									return;
								}
							}

							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			}
		}

		return res;
	}

	/**
	 * Runs on the looper thread of whoever first called getObj, so listeners are called there
	 * rather than on the worker.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				break;
			case MESSAGE_WRITE:
				break;
			case MESSAGE_READ: {
				byte[] res = (byte[]) msg.obj;
				// arg2 is recvBuf[1]; an 'I' frame goes straight to mFskEvent. Otherwise res[1],
				// which is recvBuf[3], picks the target: 1 sends a keep-alive, 40 goes to TPos as
				// a request, 28 to PBOC, 37 to TPos as trade data, and anything else to mFskEvent.
				if (msg.arg2 == 'I') {
					mFskEvent.onRecvData(0, res);
				} else {
						// 判断一下是否应答包
						if (res[1] == 1) {
							HXPos.getObj().SendTestBlueToothAlive();
						} else if (res[1] == 40) // 在线8583交易
						{
							TPos.getObj().onRecv8583Req(res);
						} else if (res[1] == 28) {
							//获取第二类电子现金分散认证产生的应用密文
							PBOC.getObj().OnRecvGenAc1ResultData(res);
						} else if (res[1] == 37) {
							TPos.getObj().onRecvTradeReqData(res);
						} else {
							mFskEvent.onRecvData(0, res);
						}
				}
			}
				break;
			case MESSAGE_CONNECTED:
				mFskEvent.OnPosConnect(true);
				break;

			case MESSAGE_DISCONNECTED:
                HXPos.getObj();
                // Connection loss is reported through the HXPos handler as MSG_POS_UNPLUGGED, not
                // to mFskEvent directly.
                HXPos.mHnd.sendEmptyMessage(HXPos.MSG_POS_UNPLUGGED);
				break;

			case MESSAGE_CONNECT_FAILED:
                // Failures are reported only when evt_onPodFind is set; otherwise they are
                // dropped.
                if (BlueConn.getObj().evt_onPodFind != null) {
                    BlueConn.getObj().evt_onPodFind.onBluePosConnectFailed();
                }
				break;

			case MESSAGE_FINDPOS_FAILED:
				break;

			case MESSAGE_OPEN_SCAN_DLG:
				BlueScanDlg.getObj().showScanDlg(mWnd);
				break;	

			default:
				break;
			}
		}
	};

	/**
	 * Passes frames on by their second byte: 0x19 to PBOC.AddICData, 0x1b to AddInternalAuthData;
	 * others are ignored.
	 */
	@SuppressWarnings("unused")
	private void procPBOCData(byte[] data, int cmdIndex) {
		// PBOC Procedure Ack
		if (data[1] == 0x19) { // AddICData
			PBOC.getObj().AddICData(data);
		} else if (data[1] == 0x1b) {
			PBOC.getObj().AddInternalAuthData(data);
		}
	}

	/**
	 * Feeds socket bytes into a frame parser: byte 31, byte 'S', a two-byte little-endian length,
	 * then that many bytes into recvBuf. Every byte is XORed into crc, so a good frame ends with
	 * crc 0, its last byte being the XOR of all before. Complete frames are handled here or posted
	 * as MESSAGE_READ.
	 */
	private void addRecvData(byte[] buf, int len) {
		int i;

		for (i = 0; i < len; i++) {
			switch (recvState) {
			case 0:
				crc = 0;
				// crc restarts on each byte until a header byte appears.
				if (buf[i] == 31) {
					recvState = 10;
					crc ^= buf[i];
				}
				break;

			case 10:
				if (buf[i] == 'S') {
					crc ^= buf[i];
					recvState = 20;
				} else {
					recvState = 0;
				}
				break;

			case 20:
				len1 = Util.UnB(buf[i]);
				crc ^= buf[i];
				recvState = 30;
				break;

			case 30:
				len2 = Util.UnB(buf[i]);
				crc ^= buf[i];
				// Low byte first: len1 0x10 and len2 0x02 give 16 + 512 = 528 bytes.
				int frameLen = len1 + len2 * 256;
				// At least 7 bytes are needed for two leading bytes, four sequence bytes and the
				// check byte; a bad length drops the header and parsing resumes at the next byte.
				if (frameLen >= MAX_RECV_LEN || frameLen < 3 + 4) {
					HXPos.logcat("blue recv data lenth error");
					recvState = 0;
				} else {
					recvDataLen = frameLen;
					recvState = 40;
					recvPos = 0;
				}
				break;

			case 40:
				if (recvPos < MAX_RECV_LEN) {
					recvBuf[recvPos++] = buf[i];
					crc ^= buf[i];
					if (recvPos >= recvDataLen) {
						if (CheckCRC) {
							// A nonzero XOR drops the frame; the break leaves only the switch, so
							// later bytes in this chunk are still parsed.
							if (crc != 0) {
							    HXPos.logcat("Recv Blue Buf=" + Util.BinToHex(recvBuf, 0, recvDataLen - 1));
								HXPos.logcat("blue recv data crc error1");
								recvState = 0;
								break;
							}
						}

						// The alive test is answered here and not passed on; parsing goes on with
						// any bytes after it in this chunk.
						if (recvBuf[3] == 0x01) {
							HXPos.logcat("received blue conn alive test");
							HXPos.getObj().SendTestBlueToothAliveAck();
							recvState = 0;
							break;
						}

						// This is also not passed on, and the rest of the chunk is still parsed.
						if (recvBuf[3] == 0x20) {
							recvState = 0;
							// 接到指令说要向后台发送请求
							break;
						}

						// Command 0x08 is answered with 0x68 but, with no break, is also passed on
						// to mHandler like any other frame.
						if (recvBuf[3] == 0x08) {
							HXPos.getObj().SendCmd((byte) 0x68);
							recvState = 0;
						}

						// A command 3 frame whose next byte is 1 marks the swipe-card ack in HXPos
						// and is still passed on.
						if (recvBuf[3] == 0x03 && recvBuf[4] == 0x01) {
							HXPos.recvedSwipeCardAck = true;
						}

						int recvSeqNo;
						recvSeqNo = Util.UnB(recvBuf[recvDataLen - 5]) * 256
								* 256 * 256
								+ Util.UnB(recvBuf[recvDataLen - 4]) * 256
								* 256 + Util.UnB(recvBuf[recvDataLen - 3])
								* 256 + Util.UnB(recvBuf[recvDataLen - 2]);

						// Same payload cut as getRecvData; for recvDataLen 12, rd holds recvBuf[2]
						// to recvBuf[6].
						byte[] rd = new byte[recvDataLen - 3 - 4];
						System.arraycopy(recvBuf, 2, rd, 0, rd.length);
						HXPos.logcat("Recv Blue data Len(" + rd.length + "):"
								+ Util.B2Hex(rd));

						// arg1 and arg2 are the two leading bytes; mHandler uses arg2 to spot 'I'
						// frames.
						mHandler.obtainMessage(MESSAGE_READ, recvBuf[0],
								recvBuf[1], rd).sendToTarget();

						dataReceived = true;
						recvState = 0;
					}
				} else {
					recvState = 0;
					return;
				}
				break;
			}
		}
	}

}
