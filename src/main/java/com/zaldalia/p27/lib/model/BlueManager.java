/*
 * Holds one shared manager for a Bluetooth link to a device that answers framed commands, and runs
 * each request and reply over that link. creatBlueManager must be called first, on a thread with a
 * Looper; it builds the singleton and, on the classic path it selects, registers mReceiver, which
 * collects found devices into devices. startDiscovery, startConnect and the listener callbacks
 * move the isScanning and isConnected flags, and every command waits for isConnected. Each command
 * packs its arguments as hex TLV text with packSendTLV, frames them with getLRCSendOrder and the
 * counter from dealSSC, and sends them through sendOrder, which checks the reply in
 * verifyReVBytes. Most replies become a boolean through praseRes2Bool, or a map whose key 0000
 * holds a status code; onDestroy ends the registration and clears the singleton.
 */
package com.zaldalia.p27.lib.model;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import com.zaldalia.p27.lib.bluetooth3.ConnectDevice;
import com.zaldalia.p27.lib.bluetooth4.BleConnectDevice;
import com.zaldalia.p27.lib.bluetooth4.DcBle;
import com.zaldalia.p27.lib.bluetooth4.DcBleDevice;
import com.zaldalia.p27.lib.bluetooth4.DcBleListener;
import com.zaldalia.p27.lib.inter.BlueStateListener;
import com.zaldalia.p27.lib.util.DCCharUtils;
import com.zaldalia.p27.lib.util.DCPackageOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 蓝牙管理
 * 兼容3.0和4.0设备
 */
public class BlueManager {

    private static final String TAG = "BlueManager";
    /**
     * The what value of the delayed message that startDiscovery posts on mHandler; when that
     * message arrives, the classic scan is ended through stopDiscovery.
     */
    private static final int STOP_BTH_DISCOVERY = 0x01;
    /**
     * Static, and replaced on every creatBlueManager call even when the singleton already exists.
     * It registers and unregisters mReceiver and is handed to ConnectDevice when connecting, so
     * the receiver stays registered on the context given when the singleton was built.
     */
    private static Context mContext;
    /**
     * The singleton. creatBlueManager fills it on first use and onDestroy sets it back to null,
     * after which the next creatBlueManager call builds a fresh object with a new counter, an
     * empty device list and a new receiver registration.
     */
    public static BlueManager blueManager;
    /**
     * Formatters for the date (yyMMdd) and time (HHmmss) values sent under tags 9A and 9F21 by
     * getPINInputState and dealPBOCStandTrans. Each value is read from its own new Date, so the
     * two come from two separate clock reads.
     */
    private static SimpleDateFormat sdf_Tag_9A = new SimpleDateFormat("yyMMdd");
    private static SimpleDateFormat sdf_Tag_9F21 = new SimpleDateFormat("HHmmss");
    /**
     * Static copy of the connect timeout: startConnect stores it before starting its worker
     * thread, and that thread reads it when it calls connectDevice.
     */
    private static long connectOutTime = 0;
    /**
     * Set on every creatBlueManager call. Its callbacks are made without a null check from the
     * receiver, the BLE listener, the connect thread, stopDiscovery and disconnectDevice, so a
     * null listener fails at the first event.
     */
    private BlueStateListener blueStateListener;
    /**
     * UUID strings that a scanned device must offer. Null means no filter, and then the receiver
     * accepts every new address. setUUIDFilterList replaces it, and the BLE scan receives it as
     * its filter argument.
     */
    private List<String> uuidList = null;
    /**
     * Chooses between the classic ConnectDevice path with mReceiver and the BleConnectDevice path
     * with blelis in each method that branches on it; creatBlueManager sets it to false.
     */
    private boolean isBLE = false;
    /**
     * Devices found in the current scan, in the order they were found. startDiscovery empties it,
     * ifAddressExist checks it so an address is reported once per scan, and getDeviceList hands
     * out this same list object.
     */
    private List<DcBleDevice> devices = new ArrayList<>();
    /**
     * Default adapter taken when the object is built; the classic path uses it to start, cancel
     * and query discovery.
     */
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * True from startDiscovery until stopDiscovery or BLE action 9 clears it. Both check it first,
     * so scanDeviceState(0, null) is reported once per scan rather than once by each stop path.
     */
    private boolean isScanning = false;
    /**
     * Gate for every device command: each returns its not-connected result while this is false. It
     * becomes true after a successful classic connect or BLE action 6, and false on a failed
     * connect, on BLE action 5 with a known device, or on an ACL disconnect of conDevice.
     */
    private boolean isConnected = false;
    /**
     * Last device reported as connected. It is not cleared on disconnect, so the disconnect
     * callbacks can still name it; getConnectedDevice hides it while isConnected is false.
     */
    private DcBleDevice conDevice;
    /**
     * Classic transport built once in creatBlueManager. sendOrder, startConnect and
     * disconnectDevice use it when isBLE is false, and sendOrder_onlySend uses it in every case.
     */
    private ConnectDevice connectDevice;
    /**
     * Frame counter passed as the sSC argument of getLRCSendOrder. dealSSC steps it before most
     * commands; it starts at 0, so the first stepped frame carries 0x02.
     */
    private char orderSSC = 0x00;
    private Map<Integer, String> sendDataMap = new HashMap<>();
    /**
     * Whether mReceiver is registered, so unRegistReceive calls unregisterReceiver only for a
     * registration that exists; onDestroy clears it after unregistering.
     */
    private boolean isRegist;
    /**
     * BLE transport, built in creatBlueManager only when isBLE is true. Its connect and scan
     * results arrive later through blelis rather than as return values.
     */
    private BleConnectDevice bleConDevice;
    private int packCount = 0;
    private int packCurrent = 0;
    /**
     * Last frame built by a command. Each command overwrites it just before sendOrder; it only
     * carries the frame from getLRCSendOrder to the send call.
     */
    private byte[] sendMsg = null;
    /**
     * Receives BLE events and maps each action number to state changes and listener calls: 0 adds
     * a found device, 6 marks the link up, 5 marks it down, 9 ends the scan and 10 reports errors.
     * Actions 1, 2, 3, 7 and 8 are only logged.
     */
    DcBleListener blelis = new DcBleListener() {

        @Override
        public void onComplete(DcBle dcBle) {
            DCCharUtils.showLogD(TAG, " DcBleListener onComplete  dcBle.getMsg()");
            if (dcBle != null) {
                DCCharUtils.showLogD(TAG, "dcBle.getMsg() >>>>> " + dcBle.getMsg());

                int action = dcBle.getAction();
                switch (action) {
                    case 0:
                        DCCharUtils.showLogD(TAG, " AddOk");
                        // For action 0 the payload is the found device. Unlike the classic
                        // receiver, no ifAddressExist check is made here, so a device reported
                        // twice is added and announced twice.
                        DcBleDevice dcDevice = (DcBleDevice) dcBle.getBiz();
                        if (dcDevice != null) {
                            devices.add(dcDevice);
                            // scanDeviceState(1, device) reports each found device as it arrives,
                            // here and in the classic receiver alike.
                            blueStateListener.scanDeviceState(1, dcDevice);
                        }
                        break;
                    case 1:
                        DCCharUtils.showLogD(TAG, " ConnectOk");
                        break;
                    case 2:
                        DCCharUtils.showLogD(TAG, " 读取数据成功 ");
                        String data = dcBle.getMsg();
                        DCCharUtils.showLogD(TAG, " ReadOk get the hexString is >>>>> " + data);
                        break;
                    case 3:
                        DCCharUtils.showLogD(TAG, " 写入数据成功 ");
                        break;
                    case 6:
                        DCCharUtils.showLogD(TAG, " 初始化成功 ");
                        // isConnected is set before the listener hears of it, so commands issued
                        // from inside the callback pass the gate.
                        isConnected = true;
                        // The payload of action 6 becomes conDevice, which disconnectDevice and
                        // the disconnect callbacks later rely on.
                        conDevice = (DcBleDevice) dcBle.getBiz();
                        blueStateListener.conDeviceState(1, conDevice);
                        break;
                    case 5:
                        DCCharUtils.showLogD(TAG, " 断开蓝牙连接 ");
                        // Only a device that reached action 6 earlier is reported as dropped; with
                        // no conDevice the event changes nothing.
                        if (conDevice != null) {
                            isConnected = false;
                            blueStateListener.conDeviceState(2, conDevice);
                        }
                        break;
                    case 7:
                        DCCharUtils.showLogD(TAG, "读取距离成功");
                        break;
                    case 8:
                        DCCharUtils.showLogD(TAG, "成功启动蓝牙service");
                        break;
                    case 9:
                        DCCharUtils.showLogD(TAG, "停止扫描");
                        // Skipped when stopDiscovery already cleared isScanning, so the end of one
                        // scan is not reported twice.
                        if (isScanning) {
                            isScanning = false;
                            blueStateListener.scanDeviceState(0, null);
                        }

                        break;
                    case 10:
                        int errorCode = dcBle.getStatus();
                        String errorMsg = dcBle.getMsg();
                        // For action 10 the payload is an address string, not a DcBleDevice as in
                        // actions 0 and 6.
                        String deviceAddress = (String) dcBle.getBiz();
                        DCCharUtils.showLogD(TAG, "errorCode::" + errorCode + ">>>errorMsg::" + errorMsg + ">>>deviceAddress::" + deviceAddress);
                        // Codes 105 and 102 are reported as a failed connect with conDevice, which
                        // is null if no device was connected before; code 124 is reported as the
                        // end of a scan. Any other code is only logged.
                        switch (errorCode) {
                            case 105:
                                blueStateListener.conDeviceState(0, conDevice);
                                break;
                            case 102:
                                blueStateListener.conDeviceState(0, conDevice);
                                break;
                            case 124:
                                blueStateListener.scanDeviceState(0, null);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }

        }

    };
    // -----------收包
    private int packLen = 256;
    /**
     * Paging state for reading user info in chunks of at most packLen bytes. curPack is 1 while
     * the first chunk is handled, which is where the two-char length prefix is read.
     */
    private int curPack = 1;
    /**
     * Stated text length plus the 2 prefix chars, set from the first chunk.
     */
    private int countLen = 0;
    /**
     * Offset of the next read on the device; it equals the bytes already requested.
     */
    private int pyAddress = 0;
    /**
     * Bytes requested so far, counting the read about to be made; reads stop once it reaches 3 *
     * countLen.
     */
    private int curLen = 0;
    /**
     * Length of the next read: packLen at most, less for the last one.
     */
    private int dLen = 0;
    /**
     * Result map shared by the recursive reads, which put the status and text into it. The public
     * readUserInfo replaces it at each start, and the private one returns this same object.
     */
    private Map<String, String> infoMap = new HashMap<String, String>();
    /**
     * Handles the classic Bluetooth broadcasts registered in regisitBluetoothReceiver. Found
     * devices are filtered and reported, an ACL disconnect of conDevice marks the link down, and
     * the other actions are only logged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Holds the device of the latest ACTION_FOUND; each such broadcast overwrites it.
        private BluetoothDevice device;

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("actionOnReceive", action);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {// 发现新设备

                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // An address already in devices is dropped at once, so each device is reported
                // once per scan even though discovery may broadcast it several times.
                if (!ifAddressExist(device.getAddress())) {
                    DCCharUtils.showLogD(TAG, "搜寻到>>>Name::" + device.getName() + ">>>Address::getAddress::" +
                            device.getAddress());
                    // Starts true so that with no filter set every new device passes.
                    boolean fFilterMatch = true;
                    // With a filter set, a device that reports no UUIDs is dropped. Otherwise it
                    // passes when any of its UUIDs equals any filter entry, compared as text
                    // without regard to case; the two breaks end both loops at the first match.
                    if (uuidList != null) {
                        ParcelUuid[] pus = device.getUuids();
                        if (pus == null) {
                            return;
                        }

                        for (int i = 0; i < pus.length; i++)
                            DCCharUtils.showLogD(TAG, "i::" + i + ">>>Uuid::" + pus[i]);
                        fFilterMatch = false;
                        for (int j = 0; j < pus.length; j++) {
                            String puStr = pus[j].toString();
                            for (String uuidCand : uuidList) {
                                if (puStr.equalsIgnoreCase(uuidCand)) {
                                    fFilterMatch = true;
                                    break;
                                }
                            }
                            if (fFilterMatch) {
                                break;
                            }
                        }
                    }
                    DCCharUtils.showLogD(TAG, "fFilterMatch::" + fFilterMatch);
                    if (fFilterMatch == true) {
                        if (!ifAddressExist(device.getAddress())) {
                            DCCharUtils.showLogD(TAG, "onDeviceDiscovered...");
                            // A device with no name is listed under its address, so the listener
                            // gets a non-null display name; the third argument is left empty.
                            DcBleDevice tempDevice = new DcBleDevice((device.getName() == null) ? device.getAddress() : device.getName(), device.getAddress(),
                                    "");
                            devices.add(tempDevice);
                            blueStateListener.scanDeviceState(1, tempDevice);
                        }
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {// 连接设备断开
                DCCharUtils.showLogD(TAG, "蓝牙连接断开");
                // A link loss clears the connected state only when the device in the broadcast is
                // the connected one.
                BluetoothDevice lostDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (conDevice != null && lostDevice != null && lostDevice.getAddress().equalsIgnoreCase(conDevice.getAddress())) {
                    isConnected = false;
                    blueStateListener.conDeviceState(2, conDevice);
                }

            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                DCCharUtils.showLogD(TAG, "ACTION_BOND_MSG_CHANGED。。。");
            } else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
                DCCharUtils.showLogD(TAG, "ACTION_SCAN_MODE_CHANGED");
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // The new adapter state is only logged and changes no field.
                int bleState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                DCCharUtils.showLogD(TAG, "ACTION_MSG_CHANGED>>>bleState::" + bleState);

            } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                DCCharUtils.showLogD(TAG, "PAIRING_REQUEST...");
            }

        }
    };
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that creates the manager; creatBlueManager must run on a thread with a Looper, such as the
     * main thread, or that constructor throws.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOP_BTH_DISCOVERY: {
                    DCCharUtils.showLogD(TAG, "receive delay msg");
                    // The scan may already have ended on its own. stopDiscovery is still called
                    // so the scan state is cleared and the stop is reported.
                    if (true == bluetoothAdapter.isDiscovering() || isScanning) {
                        stopDiscovery();
                    }
                    return;
                }
            }
        }

        ;
    };

    /**
     * Private, so instances come only from creatBlueManager, which also wires the transport and
     * the receiver.
     */
    private BlueManager() {

    }

    /**
     * XM 获取BlueManager对象
     *
     * @param mCtx          application Context
     * @param listener      蓝牙状态监听
     * @return BlueManager
     */
    public static BlueManager creatBlueManager(Context mCtx, BlueStateListener listener) {
        // The context is replaced on every call, but the receiver stays registered on the context
        // that was current when the singleton was built.
        mContext = mCtx;
        // Only the first call, or the first one after onDestroy, builds the object; later calls
        // only swap the context and the listener.
        if (blueManager == null) {
            DCCharUtils.showLogD(TAG, "blueManager is null...");
            blueManager = new BlueManager();
            blueManager.isBLE = false;
            DCCharUtils.showLogD(TAG, "isBLE::" + blueManager.isBLE);
            if (blueManager.isBLE) {
                // BLE events reach this manager through blelis, which is attached here.
                blueManager.bleConDevice = new BleConnectDevice(mCtx);
                blueManager.bleConDevice.setDcBleListener(blueManager.blelis);
            } else {
                blueManager.connectDevice = new ConnectDevice();
                if (blueManager.isRegist) {
                    blueManager.unRegistReceive();
                }
                blueManager.isRegist = true;
                // Registers mReceiver so classic discovery results and link drops reach this
                // manager.
                blueManager.regisitBluetoothReceiver();
            }
        }
        // The listener is replaced even for an existing singleton, so only the most recent caller
        // receives events.
        blueManager.blueStateListener = listener;
        return (blueManager);
    }

    /**
     * XM 开始扫描
     *
     * @param outTime 超时时间(最少15秒)
     * @return void
     */
    public void startDiscovery(long outTime) {
        // The list is emptied so devices found in an earlier scan are reported again;
        // ifAddressExist only drops repeats within this scan.
        if (devices != null) {
            devices.clear();
        }
        // A timeout under 15000 is raised to it, so a call with 5000 scans for 15000; the value is
        // in milliseconds, as sendEmptyMessageDelayed uses it below.
        if (outTime < 15000) {
            outTime = 15000;
        }
        // Set before either kind of scan starts; stopDiscovery and BLE action 9 report an end only
        // while it is true.
        isScanning = true;
        if (isBLE) {
            DCCharUtils.showLogD(TAG, "正在搜索>>>蓝牙版本:4.0");
            bleConDevice.startScan(uuidList, outTime);
        } else {
            DCCharUtils.showLogD(TAG, "正在搜索>>>蓝牙版本:3.0");
            bluetoothAdapter.startDiscovery();
            // Any pending stop from an earlier scan is removed first, so only the latest timeout
            // ends the scan.
            mHandler.removeMessages(STOP_BTH_DISCOVERY);
            mHandler.sendEmptyMessageDelayed(STOP_BTH_DISCOVERY, outTime);
        }
    }

    /**
     * XM 停止扫描
     *
     * @return void
     */
    public void stopDiscovery() {
        DCCharUtils.showLogD(TAG, "stopDiscovery...");
        // A call with no scan running does nothing and reports nothing, so startConnect can call
        // it whether or not a scan is active.
        if (isScanning) {
            isScanning = false;
            if (isBLE) {
                bleConDevice.stopScan();
            } else {
                bluetoothAdapter.cancelDiscovery();
            }
            // The listener hears of the end of a scan from here, from BLE action 9, or from BLE
            // error 124.
            blueStateListener.scanDeviceState(0, null);
        }
    }

    /**
     * XM 连接蓝牙设备
     *
     * @param addStr  连接地址
     * @param outTime 连接超时时间
     * @return void
     */
    public void startConnect(String addStr, long outTime) {
        // The timeout goes into a static field that the worker thread reads.
        connectOutTime = outTime;
        // Any running scan is stopped first, so discovery is not running while the connection is
        // made.
        stopDiscovery();
        // The link counts as down from here until the worker thread or BLE action 6 reports
        // success, so commands sent in the meantime return their not-connected result.
        isConnected = false;
        DCCharUtils.showLogD(TAG, "开始连接>>>addStr::" + addStr);
        // The connect runs on a new thread, so the conDeviceState callbacks it makes run on that
        // thread, not on the caller's.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!isBLE) {
                        // On the classic path the connect blocks this thread; its outcome is then
                        // read from isDeviceConnected and reported as 1 for success or 0 for
                        // failure.
                        connectDevice.connectDevice(addStr, mContext, connectOutTime);
                        if (connectDevice.isDeviceConnected()) {
                            DCCharUtils.showLogD(TAG, "连接" + addStr + "成功");
                            // isConnected is set and conDevice taken from the transport before the
                            // listener is told, so the callback can already issue commands.
                            isConnected = true;
                            conDevice = connectDevice.getConnDevice();
                            blueStateListener.conDeviceState(1, conDevice);

                        } else {
                            isConnected = false;
                            DCCharUtils.showLogD(TAG, "连接" + addStr + "失败");
                            // conDevice here still holds the previously connected device, or null
                            // if there was none.
                            blueStateListener.conDeviceState(0, conDevice);
                        }
                    } else {
                        // On the BLE path only the request is made here; success arrives later as
                        // blelis action 6, and errors as action 10.
                        bleConDevice.connect(addStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Tells the listener there is no connection when isConnected is false; disconnectDevice calls
     * it before doing anything else.
     */
    private void toastNoDeviceCon() {
        if (!isConnected) {
            blueStateListener.deviceNoConnect();
        }
    }

    /**
     * XM 设备个人化
     *
     * @param writeInfos 设备信息
     * @return boolean  true:个人化成功；false:个人化失败
     */
    public boolean initDevice(String[] writeInfos) {
        // Returns false without sending when not connected, when writeDeviceInfo rejects the input
        // or the reply, or when it throws.
        boolean result = false;
        DCCharUtils.showLogD(TAG, "initDevice...");
        if (isConnected) {
            try {
                result = writeDeviceInfo(writeInfos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 单步设备个人化
     *
     * @param infos 设备信息
     * @param step  指令编号
     * @return boolean true:成功；false:失败
     * @throws Exception
     */
    private boolean initDeviceStep(String[] infos, int step) throws Exception {
        // Sends infos[step - 1] and, on an accepted reply, calls itself for the next entry, so an
        // array of n entries goes out as n frames in order with a recursion depth of n. Each entry
        // is hex text whose first 4 chars are the two command id bytes and the rest the payload;
        // an entry under 6 chars ends with false. With 3 entries, steps 1, 2 and 3 succeed and
        // step becomes 4, which equals length + 1, so true is returned.
        boolean result;
        if (infos == null) {
            result = false;
        } else {
            int ssl = infos.length;
            DCCharUtils.showLogW(TAG, "================================================");
            DCCharUtils.showLogW(TAG, "个人化第" + step + "步开始");
            String tlvStr = infos[step - 1];
            if (tlvStr.length() < 6) {
                result = false;
            } else {
                // Each step takes a new counter value before its frame is built.
                dealSSC();
                char sSC = orderSSC;
                String tlvIdStr = tlvStr.substring(0, 4);
                String tlvData = tlvStr.substring(4);
                byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvData);
                byte[] idBytes = DCCharUtils.hexString2ByteArray(tlvIdStr);
                // The frame is built from the fixed chars 'L', 'K' and '/', the two id bytes, the
                // counter, the payload bytes and the trailing '\3', the layout every command in
                // this class passes to getLRCSendOrder.
                sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', DCCharUtils.byte2char(idBytes[0]),
                        DCCharUtils.byte2char(idBytes[1]), sSC, apduStr, '\3');
                byte[] orderBytes = sendMsg;
                byte[] revBytes = sendOrder(orderBytes, 0);
                DCCharUtils.showLogD(TAG, "个人化第" + step + "步>>>revBytes::" + DCCharUtils.showResult16Str(revBytes));
                // The reply must echo the same two id bytes and carry the success status before
                // the next entry is sent.
                boolean resBool = praseRes2Bool(revBytes, DCCharUtils.byte2char(idBytes[0]), DCCharUtils.byte2char(idBytes[1]));
                if (resBool) {
                    DCCharUtils.showLogI(TAG, "个人化第" + step + "步接收数据成功...");
                    step++;
                    if (step == ssl + 1) {
                        result = true;
                    } else {
                        result = initDeviceStep(infos, step);
                    }
                } else {
                    DCCharUtils.showLogE(TAG, "个人化第" + step + "步接收数据错误！！！");
                    result = false;
                }
            }
        }
        return (result);
    }

    /**
     * XM 写入设备个人化信息
     *
     * @param strs 个人化信息
     * @return boolean    true:成功；  false:失败
     */
    private boolean writeDeviceInfo(String[] strs) {
        DCCharUtils.showLogD(TAG, "writeDeviceInfo...");
        boolean result;
        // Exactly 11 entries are required; any other count returns false without sending. Each
        // non-empty entry becomes a TLV under tags 01 to 0B by its position, and null or empty
        // entries are left out, so the frame holds only the fields given.
        if (strs.length != 11) {
            result = false;
        } else {
            // The counter is stepped once, and all fields go in a single frame with command id
            // 0xF1 0x03.
            dealSSC();
            char sSC = orderSSC;
            String vStr0, vStr1, vStr2, vStr3, vStr4, vStr5, vStr6, vStr7, vStr8, vStr9, vStr10;
            vStr0 = strs[0];
            vStr1 = strs[1];
            vStr2 = strs[2];
            vStr3 = strs[3];
            vStr4 = strs[4];
            vStr5 = strs[5];
            vStr6 = strs[6];
            vStr7 = strs[7];
            vStr8 = strs[8];
            vStr9 = strs[9];
            vStr10 = strs[10];
            String tlvStr0, tlvStr1, tlvStr2, tlvStr3, tlvStr4, tlvStr5, tlvStr6, tlvStr7, tlvStr8, tlvStr9, tlvStr10;
            if (vStr0 == null || "".equals(vStr0)) {
                tlvStr0 = "";
            } else {
                tlvStr0 = packSendTLV("01", vStr0);
            }
            if (vStr1 == null || "".equals(vStr1)) {
                tlvStr1 = "";
            } else {
                tlvStr1 = packSendTLV("02", vStr1);
            }
            if (vStr2 == null || "".equals(vStr2)) {
                tlvStr2 = "";
            } else {
                tlvStr2 = packSendTLV("03", vStr2);
            }
            if (vStr3 == null || "".equals(vStr3)) {
                tlvStr3 = "";
            } else {
                tlvStr3 = packSendTLV("04", vStr3);
            }
            if (vStr4 == null || "".equals(vStr4)) {
                tlvStr4 = "";
            } else {
                tlvStr4 = packSendTLV("05", vStr4);
            }
            if (vStr5 == null || "".equals(vStr5)) {
                tlvStr5 = "";
            } else {
                // Entry 6 is padded on the right with F to 32 hex chars before packing: a 20-char
                // value gets 12 F chars, and a value of 32 or more chars is kept as it is.
                int vl5 = vStr5.length();
                for (int i = vl5; i < 32; i++) {
                    vStr5 += "F";
                }
                tlvStr5 = packSendTLV("06", vStr5);
            }
            if (vStr6 == null || "".equals(vStr6)) {
                tlvStr6 = "";
            } else {
                tlvStr6 = packSendTLV("07", vStr6);
            }
            if (vStr7 == null || "".equals(vStr7)) {
                tlvStr7 = "";
            } else {
                tlvStr7 = packSendTLV("08", vStr7);
            }
            if (vStr8 == null || "".equals(vStr8)) {
                tlvStr8 = "";
            } else {
                tlvStr8 = packSendTLV("09", vStr8);
            }
            if (vStr9 == null || "".equals(vStr9)) {
                tlvStr9 = "";
            } else {
                tlvStr9 = packSendTLV("0A", vStr9);
            }
            if (vStr10 == null || "".equals(vStr10)) {
                tlvStr10 = "";
            } else {
                tlvStr10 = packSendTLV("0B", vStr10);
            }
            // The TLVs are joined in tag order and converted from hex text to the payload bytes.
            String tlvStr = tlvStr0 + tlvStr1 + tlvStr2 + tlvStr3 + tlvStr4 + tlvStr5 + tlvStr6 + tlvStr7 + tlvStr8 + tlvStr9 + tlvStr10;
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0xF1, (char) 0x03, sSC, apduStr, '\3');
            DCCharUtils.showLogD(TAG, "sendMsg::" + sendMsg);
            byte[] orderBytes = sendMsg;
            byte[] revBytes = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));
            result = praseRes2Bool(revBytes, (char) 0xF1, (char) 0x03);
        }
        return (result);
    }

    /**
     * XM 硬件升级初始化
     *
     * @return boolean   true:成功；  false:失败
     */
    public boolean updateHardware() {
        DCCharUtils.showLogD(TAG, "updateHardware...");
        boolean result;
        if (!isConnected) {
            result = false;
        } else {
            dealSSC();
            char sSC = orderSSC;
            // The payload is three fixed TLVs: tag 01 with the one byte 01, tag 02 with four zero
            // bytes, and tag 03 with an empty value, which packSendTLV writes as the tag with a
            // length of 0.
            String t1 = packSendTLV("01", "01");
            String t2 = packSendTLV("02", "00000000");
            String t3 = packSendTLV("03", "");
            String tlvStr = t1 + t2 + t3;
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
            // Command id 0x1D 0x09; true needs a reply that echoes it with the success status.
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1D, (char) 0x09, sSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            result = praseRes2Bool(res, (char) 0x1D, (char) 0x09);
        }
        return (result);
    }

    /**
     * XM 删除个人化信息
     *
     * @return boolean true:成功，  false:失败
     */
    public boolean deleteInitData() {
        DCCharUtils.showLogD(TAG, "deleteInitData...");
        boolean result;
        if (!isConnected) {
            result = false;
        } else {
            dealSSC();
            char sSC = orderSSC;
            // No payload: the frame carries only the command id 0x1C 0x1A and the counter.
            byte[] apduStr = null;
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x1A, sSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + res);
            result = praseRes2Bool(res, (char) 0x1C, (char) 0x1A);
        }
        return (result);
    }

    /**
     * XM 写入用户信息
     *
     * @param userInfo 用户信息
     * @return boolean  true:成功；  false:失败
     */
    public boolean writeUserInfo(String userInfo) {
        DCCharUtils.showLogD(TAG, "writeUserInfo...");
        boolean result;
        if (!isConnected) {
            result = false;
        } else if (userInfo == null) {
            result = false;
        } else {
            // An empty string is refused like null, so at least one character is sent on any call
            // that reaches the device.
            int il = userInfo.length();
            DCCharUtils.showLogD(TAG, "il::" + il);
            if (il == 0) {
                result = false;
            } else {
                try {
                    int cpl = packLen;// 每包长度,默认256
                    // The character count, not the byte count, is split into a high and a low char
                    // as a 2-char prefix: 300 characters give 1 and 44. The text with its prefix
                    // is then encoded as UTF-8, so a prefix char above 0x7F, such as 200, takes
                    // two bytes.
                    char il1 = (char) (il >> 8);
                    char il2 = (char) (il - (il1 << 8));
                    String inStr = "" + il1 + il2 + userInfo;
                    byte[] inStrBytes = inStr.getBytes("UTF-8");
                    DCCharUtils.showLogD(TAG, "inStr::" + inStr);
                    // From here il counts the UTF-8 bytes that are sent.
                    il = inStrBytes.length;
                    int pc;// 总包数
                    // Number of chunks, rounded up: 600 bytes in chunks of 256 give 3.
                    if (il % cpl == 0) {
                        pc = il / cpl;
                    } else {
                        pc = il / cpl + 1;
                    }
                    int cp = 1;
                    int cIndex = 0;// 截取开始下标
                    // Every chunk but the last is a full cpl bytes. Each frame carries, under tag
                    // 01, the 2-byte offset, the 2-byte chunk length and then the chunk bytes as
                    // one value, with command id 0x1E 0x06.
                    while (cp < pc) {
                        byte[] tempBytes = new byte[cpl];
                        System.arraycopy(inStrBytes, cIndex, tempBytes, 0, cpl);
                        char ci1 = (char) (cIndex >> 8);
                        char ci2 = (char) (cIndex - (ci1 << 8));
                        char l1 = (char) (cpl >> 8);
                        char l2 = (char) (cpl - (l1 << 8));
                        // Every chunk gets its own counter value.
                        dealSSC();
                        char sSC = orderSSC;
                        String s = "" + ci1 + ci2 + l1 + l2;
                        s = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(s));
                        byte[] apduStr = DCCharUtils.hexString2ByteArray(packSendTLV("01", s + DCCharUtils.showResult16Str(tempBytes)));
                        DCCharUtils.showLogD(TAG, "apduStr::" + apduStr);
                        sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E, (char) 0x06, sSC, apduStr, '\3');
                        byte[] orderBytes = sendMsg;
                        byte[] res = sendOrder(orderBytes, 0);
                        DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
                        boolean resBool = praseRes2Bool(res, (char) 0x1E, (char) 0x06);
                        // The first rejected chunk ends the write with false; chunks already sent
                        // are not taken back.
                        if (!resBool) {
                            result = false;
                            return (result);
                        }
                        cp++;
                        // Chunk cp starts at (cp - 1) * cpl, so chunk 3 starts at 512.
                        cIndex = (cp - 1) * cpl;
                    }
                    // After the loop cp equals pc, since il is above 0. The last chunk takes what
                    // is left: for 600 bytes that is 600 - 512 = 88 bytes at offset 512, and the
                    // reply to it decides the result.
                    if (cp == pc) {
                        // 最后一包为剩余的全部数据
                        cpl = il - cIndex;
                        byte[] tempBytes = new byte[cpl];
                        System.arraycopy(inStrBytes, cIndex, tempBytes, 0, cpl);
                        char ci1 = (char) (cIndex >> 8);
                        char ci2 = (char) (cIndex - (ci1 << 8));
                        char l1 = (char) (cpl >> 8);
                        char l2 = (char) (cpl - (l1 << 8));
                        dealSSC();
                        char sSC = orderSSC;
                        String s = "" + ci1 + ci2 + l1 + l2;
                        s = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(s));
                        byte[] apduStr = DCCharUtils.hexString2ByteArray(packSendTLV("01", s + DCCharUtils.showResult16Str(tempBytes)));
                        DCCharUtils.showLogD(TAG, "apduStr::" + apduStr);
                        sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E, (char) 0x06, sSC, apduStr, '\3');
                        byte[] orderBytes = sendMsg;
                        byte[] res = sendOrder(orderBytes, 0);
                        DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
                        result = praseRes2Bool(res, (char) 0x1E, (char) 0x06);
                    } else {
                        result = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    result = false;
                }
            }
        }
        return (result);
    }

    /**
     * XM 获取用户信息
     *
     * @return Map<String, String>  用户信息
     */
    public Map<String, String> readUserInfo() {
        // Resets the paging state and starts with a read of packLen bytes at offset 0, so curLen
        // already counts those first 256 bytes. The result holds key 0000 with a status and, on
        // success, key 01 with the text.
        curPack = 1;
        countLen = 0;
        pyAddress = 0;
        dLen = packLen;
        curLen = dLen;
        infoMap = new HashMap<String, String>();
        return (readUserInfo(pyAddress, dLen));
    }

    /**
     * Reads one chunk at the given offset and length, adds it to this.infoMap and calls itself
     * with the next offset until the stated text length is reached or a failure ends it; each call
     * costs one exchange with the device.
     */
    private Map<String, String> readUserInfo(int aress, int length) {
        DCCharUtils.showLogD(TAG, "readUserInfo");
        Map<String, String> infoMap;
        if (!isConnected) {
            // Without a link the shared map holds only status 0004, the same not-connected code
            // the other commands return.
            this.infoMap.clear();
            this.infoMap.put("0000", "0004");
            infoMap = this.infoMap;
        } else {
            try {
                // The offset and the length each go out as a high and a low byte under tag 01:
                // offset 256 and length 138 become the bytes 1, 0, 0 and 138.
                char ci1 = (char) (aress >> 8);
                char ci2 = (char) (aress - (ci1 << 8));
                char l1 = (char) (length >> 8);
                char l2 = (char) (length - (l1 << 8));

                dealSSC();
                char sSC = orderSSC;
                String s = DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + ci1 + ci2 + l1 + l2));
                byte[] apduStr = DCCharUtils.hexString2ByteArray(packSendTLV("01", s));
                sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E, (char) 0x08, sSC, apduStr, '\3');

                byte[] orderBytes = sendMsg;
                byte[] res = sendOrder(orderBytes, 0);
                DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
                // A null reply, which includes any reply that fails verifyReVBytes, ends the read
                // with 0001 and drops the chunks read so far.
                if (res == null) {// 通讯失败
                    this.infoMap.clear();
                    this.infoMap.put("0000", "0001");
                    return this.infoMap;
                } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                    this.infoMap.clear();
                    this.infoMap.put("0000", "0002");
                    return this.infoMap;
                } else if (res.length > 5) {
                    byte sw1 = res[4];
                    byte sw2 = res[5];
                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        this.infoMap.put("0000", "0000");

                        // The TLV data starts after the 6 bytes checked above; only the value
                        // under tag 01 is used.
                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);
                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);

                        // Type 1: each byte is kept as one char, so the chunks join byte by byte
                        // and no character is cut where one chunk ends.
                        Map<String, String> tm = list2Map(tList, 1);
                        // A reply without tag 01 fails the read with 0001.
                        String ts = tm.get("01");
                        if (ts == null) {
                            this.infoMap.clear();
                            this.infoMap.put("0000", "0001");// 接收数据失败
                            return this.infoMap;
                        }
                        DCCharUtils.showLogD(TAG, "revStr::" + ts);
                        // Chunks are joined as raw text with one char per byte before any
                        // decoding, so a UTF-8 sequence split across two chunks is rebuilt whole.
                        String ims = this.infoMap.get("01");
                        if (!(ims == null || "".equals(ims))) {// 不是首包，在之前的包上追加
                            ts = ims + ts;
                        }

                        DCCharUtils.showLogD(TAG, "curPack::" + curPack);
                        // writeUserInfo stores the UTF-8 text of the two prefix chars and the
                        // user info, and the prefix counts characters, so the bytes read so far
                        // are decoded before they are counted.
                        String dec = new String(ts.getBytes("ISO-8859-1"), "UTF-8");
                        if (curPack == 1) {// 首包读取总长度
                            l1 = dec.charAt(0);
                            l2 = dec.charAt(1);
                            // A high length char above 8 ends the read with status 0000 and an
                            // empty text, so a stated length of 9 * 256 = 2304 characters or more
                            // gives an empty result.
                            if (l1 > 0x08) {
                                this.infoMap.put("01", "");
                                return this.infoMap;
                            }
                            // With prefix chars 1 and 44, countLen is 256 + 44 + 2 = 302.
                            countLen = (l1 << 8) + l2 + 2;
                        }
                        DCCharUtils.showLogD(TAG, "curLen::" + curLen);
                        DCCharUtils.showLogD(TAG, "countLen::" + countLen);
                        DCCharUtils.showLogD(TAG, "ts.length::" + ts.length());
                        // Once the stated number of characters has been read, and the last of
                        // them is not a sequence cut at the end of the chunk, the prefix is
                        // dropped and the text is cut to the stated length. A char takes at most
                        // 3 bytes in UTF-8, so no more than 3 * countLen bytes are read.
                        if (dec.length() > countLen || (dec.length() == countLen && dec.charAt(countLen - 1) != '\uFFFD')) {// 截取数组中的有效部分
                            ts = dec.substring(2, countLen);
                            this.infoMap.put("01", ts);
                            return this.infoMap;
                        } else if (curLen >= 3 * countLen) {
                            this.infoMap.clear();
                            this.infoMap.put("0000", "0001");// 接收数据失败
                            return this.infoMap;
                        } else {

                            // The raw joined text is stored, not the decoded one, so the next
                            // chunk can be joined byte by byte.
                            this.infoMap.put("01", ts);
                            curPack++;
                            // Example with countLen 302: the second read asks for offset 256 and
                            // length 256, as up to 906 bytes may hold 302 characters.
                            dLen = 3 * countLen - curLen;
                            pyAddress = curLen;

                            // Later reads with countLen 302: after 512 bytes dLen is 394 and is
                            // capped at 256; after 768 bytes it is 138, so curLen reaches 906, and
                            // if the text is still short the next chunk fails the check above.
                            if (dLen >= packLen) {// 每次最多读取packLen长度
                                curLen += packLen;
                                dLen = packLen;
                            } else {
                                curLen += dLen;
                            }
                            DCCharUtils.showLogD(TAG, "curLen::" + curLen);
                            DCCharUtils.showLogD(TAG, "pyAddress::" + pyAddress);
                            // The recursion depth equals the number of reads: a text of 2303
                            // characters gives countLen 2305, and 3 * 2305 = 6915 bytes take 27
                            // full reads and one of 3.
                            return (readUserInfo(pyAddress, dLen));
                        }
                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        this.infoMap.clear();
                        this.infoMap.put("0000", "0002");
                        return this.infoMap;
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Reached after an exception or after a status other than the ones handled above; the
            // shared map then holds only 0001.
            this.infoMap.clear();
            this.infoMap.put("0000", "0001");// 接收数据失败
            infoMap = this.infoMap;
        }
        return (infoMap);
    }

    /**
     * XM 多指令发送
     *
     * @param strs 指令信息
     * @return int  发送几条:0~x
     */
    public int sendFileOrder(String[] strs) {
        DCCharUtils.showLogD(TAG, "sendFileOrder...");
        int step = 1;
        step = sendOrderStep(strs, step);
        return (step);
    }

    private int sendOrderStep(String[] strs, int step) {
        DCCharUtils.showLogW(TAG, "================================================");
        DCCharUtils.showLogW(TAG, "开始发送第 " + step + " 条指令");
        // Each entry is hex text: 4 chars of command id, then the payload. An entry under 4 chars
        // is not sent and its position is returned, unlike initDeviceStep, which needs 6 chars.
        if (isConnected) {
            int ssl = strs.length;
            String tlvStr = strs[step - 1];
            if (tlvStr.length() >= 4) {
                String tlvIdStr = tlvStr.substring(0, 4);
                String tlvData = tlvStr.substring(4);
                dealSSC();
                char sSC = orderSSC;
                byte[] idBytes = DCCharUtils.hexString2ByteArray(tlvIdStr);
                byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvData);
                sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', DCCharUtils.byte2char(idBytes[0]),
                        DCCharUtils.byte2char(idBytes[1]), sSC, apduStr, '\3');
                byte[] orderBytes = sendMsg;
                byte[] revBytes = sendOrder(orderBytes, 0);
                DCCharUtils.showLogD(TAG, "发送第 " + step + " 条指令结果>>>revBytes::" + DCCharUtils.showResult16Str(revBytes));
                boolean resBool = praseRes2Bool(revBytes, DCCharUtils.byte2char(idBytes[0]), DCCharUtils.byte2char(idBytes[1]));
                if (resBool) {
                    DCCharUtils.showLogI(TAG, "发送第 " + step + " 条指令成功...");
                    step++;
                    // Step n + 1 means the last entry was accepted, which is reported as 0.
                    if (step == ssl + 1) {
                        step = 0;
                    } else {
                        step = sendOrderStep(strs, step);
                    }
                } else {
                    DCCharUtils.showLogE(TAG, "发送第" + step + "条指令接收数据错误...");
                }
            }
        }
        return (step);
    }

    /**
     * XM  主密钥写入
     *
     * @param keyIndex               APP端主密钥索引
     * @param data                   密钥密文
     * @param corresponding_KCV_Byte 校验值密文
     * @return boolean                true:成功；  false:失败
     */
    public boolean loadMainKey(int keyIndex, byte[] data, byte[] corresponding_KCV_Byte) {
        boolean result;
        if (!isConnected) {
            result = false;
        } else if (data == null) {
            result = false;
        } else {
            // Sends, with command id 0x1E 0x03, the key data as hex under tag 01 and keyIndex,
            // cast to a char, as a one-char value under tag 02; only data and keyIndex go into the
            // frame.
            dealSSC();
            char sSC = orderSSC;
            String tlv1 = packSendTLV("01", DCCharUtils.showResult16Str(data));
            String tlv2 = packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) keyIndex)));
            String apduStr = tlv1 + tlv2;
            byte[] apduByte = DCCharUtils.hexString2ByteArray(apduStr);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E, (char) 0x03, sSC, apduByte, '\3');
            byte[] orderBytes = sendMsg;
            byte[] revBytes = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));
            result = praseRes2Bool(revBytes, (char) 0x1E, (char) 0x03);
        }
        return (result);
    }

    /**
     * XM 工作密钥写入
     *
     * @param keyIndex               APP端工作密钥索引
     * @param data                   密钥密文
     * @param corresponding_KCV_Byte 校验值密文
     * @return boolean                true:成功；  false:失败
     */
    public boolean loadWorkKey(int keyIndex, byte[] data, byte[] corresponding_KCV_Byte) {
        boolean result;
        if (!isConnected) {
            result = false;
        } else if (data == null) {
            result = false;
        } else {
            // Sends the key data alone under tag 01 with command id 0x1E 0x04; true needs the
            // echoed id and the success status.
            dealSSC();
            char sSC = orderSSC;
            String tlv1 = packSendTLV("01", DCCharUtils.showResult16Str(data));
            String apduStr = tlv1;
            byte[] apduByte = DCCharUtils.hexString2ByteArray(apduStr);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E, (char) 0x04, sSC, apduByte, '\3');
            byte[] orderBytes = sendMsg;
            byte[] revBytes = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(revBytes));
            result = praseRes2Bool(revBytes, (char) 0x1E, (char) 0x04);
        }
        return (result);
    }

    /**
     * XM 计算mac
     *
     * @param keyIndex        密钥索引
     * @param ori_Data_Byte   需计算的原数据 字节数组格式
     * @param isDES_UnionPay  标志位
     * @return Map<String, String>    mac数据
     */
    public Map<String, String> calcMac(int keyIndex, byte[] ori_Data_Byte, boolean isDES_UnionPay) {
        DCCharUtils.showLogD(TAG, "calcMac...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {
            String data_16 = DCCharUtils.showResult16Str(ori_Data_Byte);
            // Data under 10 bytes, that is under 20 hex chars, is refused with 0004 without
            // sending, the same code as a missing link.
            if (data_16.length() < 20) {
                resMap.put("0000", "0004");
            } else {
                dealSSC();
                char sSC = orderSSC;
                String tlv1 = packSendTLV("01", data_16);
                String apduStr = tlv1;
                byte[] apduByte = DCCharUtils.hexString2ByteArray(apduStr);
                // The whole data goes under tag 01 with command id 0x1E 0x05, and on success each
                // reply tag becomes a map key with its value decoded one char per byte.
                sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E, (char) 0x05, sSC, apduByte, '\3');
                byte[] orderBytes = sendMsg;
                byte[] res = sendOrder(orderBytes, 0);
                DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
                if (res == null) {// 通讯失败
                    resMap.put("0000", "0001");
                } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                    resMap.put("0000", "0002");
                } else {
                    if (res.length > 5) {
                        byte sw1 = res[4];
                        byte sw2 = res[5];
                        if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                            resMap.put("0000", "0000");

                            int resLen = res.length - 6;
                            byte[] rb = new byte[resLen];
                            System.arraycopy(res, 6, rb, 0, resLen);

                            ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);

                            Map<String, String> tm = list2Map(tList, 1);

                            resMap.putAll(tm);

                            return resMap;
                        } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                            resMap.put("0000", "0002");
                            return resMap;
                        }

                    }
                    resMap.put("0000", "0001");// 接收数据失败
                }
            }
        }
        return (resMap);

    }

    /**
     * XM 校验mac
     *
     * @param keyIndex        密钥索引
     * @param ori_Data_Byte   需校验的原数据 字节数组格式
     * @param isDES_UnionPay  标志位 true:'Z'；false:'\'
     * @return boolean               true:成功；  false:失败
     */
    public boolean verifyMac(int keyIndex, byte[] ori_Data_Byte, boolean isDES_UnionPay) {
        DCCharUtils.showLogD(TAG, "calcMac...");
        boolean result;
        if (!isConnected) {
            result = false;
        } else {
            String data_16 = DCCharUtils.showResult16Str(ori_Data_Byte);

            if (data_16.length() < 20) {
                result = false;
            } else {
                // 第20个半字节的最低位置1
                int r_64_i = Integer.parseInt(data_16.substring(19, 20), 16);
                // The 20th hex digit gets its lowest bit set: a gives (10 & 0xE) + 1 = 11, that is
                // b, while 7 stays 7. Integer.toHexString writes lowercase, so the rebuilt text
                // may mix cases.
                r_64_i = (r_64_i & 0xe) + 1;
                data_16 = data_16.substring(0, 19) + Integer.toHexString(r_64_i) + data_16.substring(20);
                dealSSC();
                char sSC = orderSSC;

                String tlv1 = packSendTLV("01", data_16);
                char tag2;
                // The flag picks the one-char value sent under tag 02: 'Z' when true, '\\' when
                // false. The frame uses the same command id 0x1E 0x05 as calcMac.
                if (isDES_UnionPay) {
                    tag2 = 'Z';
                } else {
                    tag2 = '\\';
                }
                String tlv3 = packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(tag2 + "")));

                String apduStr = tlv1 + tlv3;
                byte[] apduByte = DCCharUtils.hexString2ByteArray(apduStr);
                sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1E, (char) 0x05, sSC, apduByte, '\3');
                byte[] orderBytes = sendMsg;
                byte[] res = sendOrder(orderBytes, 0);
                DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
                result = praseRes2Bool(res, (char) 0x1E, (char) 0x05);

            }
        }
        return (result);

    }

    /**
     * XM 获取设备信息
     *
     * @return Map<String, String>    设备信息
     */
    public Map<String, String> getDeviceInfo() {
        DCCharUtils.showLogD(TAG, "getDeviceInfo...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {
            dealSSC();
            char sSC = orderSSC;
            // No payload; the frame carries only command id 0xF1 0x01 and the counter, and the
            // reply's TLVs come back as map entries keyed by tag.
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0xF1, (char) 0x01, sSC, null, '\3');
            DCCharUtils.showLogD(TAG, "sendMsg::" + DCCharUtils.showResult16Str(sendMsg));
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                resMap.put("0000", "0002");

            } else {
                if (res.length > 5) {
                    byte sw1 = res[4];
                    byte sw2 = res[5];
                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        resMap.put("0000", "0000");
                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);

                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);

                        Map<String, String> tm = list2Map(tList, 1);
                        // Tag 06 is cleaned of 0xFF filler chars, which survive as chars of value
                        // 0xFF because each byte was kept as one char; the other tags are returned
                        // unchanged.
                        String tm6 = tm.get("06");
                        int tml6 = tm6.length();
                        StringBuffer sbf = new StringBuffer();
                        for (int i = 0; i < tml6; i++) {
                            char tmc6 = tm6.charAt(i);
                            if (tmc6 != 0xff) {// 去掉填充的0xFF
                                sbf.append("" + tmc6);
                            }
                        }
                        tm.put("06", sbf.toString());
                        resMap.putAll(tm);

                        return resMap;
                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        resMap.put("0000", "0002");
                        return resMap;
                    }

                }
                resMap.put("0000", "0001");// 接收数据失败
            }
        }
        return (resMap);

    }

    /**
     * XM 启动刷卡
     *
     * @param inputType 刷卡方式
     * @param outSecond 启动刷卡超时时间
     * @return Map<String, String>    刷卡信息
     */
    public Map<String, String> startCSwiper(char inputType, int outSecond) {
        DCCharUtils.showLogD(TAG, "startCSwiper...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {
            dealSSC();
            char sSC = orderSSC;
            // inputType is written in decimal and the digits are then sent as one hex byte: 3
            // becomes 03 and 12 becomes the byte 0x12; above 99 only the last two digits are kept,
            // so 123 becomes 23.
            String tt = Integer.toString(inputType);
            int ttl = tt.length();
            if (ttl == 1) {
                tt = "0" + tt;
            } else {
                if (ttl > 2) {
                    tt = tt.substring(ttl - 2);
                }
            }
            String tlvStr1 = packSendTLV("01", tt);
            // The timeout is sent as one hex byte, keeping the last two hex digits: 60 gives 3c
            // and 300 gives 2c.
            String tot = Integer.toHexString(outSecond);
            int totl = tot.length();
            if (totl == 1) {
                tot = "0" + tot;
            } else {
                if (totl > 2) {
                    tot = tot.substring(totl - 2);
                }
            }
            String tlvStr2 = packSendTLV("02", tot);
            String tlvStr = tlvStr1 + tlvStr2;
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0xD1, (char) 0x21, sSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            // The reply wait is outSecond + 10 rather than sendOrder's default of 30, so a timeout
            // of 60 waits 70.
            byte[] res = sendOrder(orderBytes, outSecond + 10);
            DCCharUtils.showLogD(TAG, "startCSwiper::receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                DCCharUtils.showLogD(TAG, "startCSwiper::receiveRes::" + DCCharUtils.showResult16Str(res));
                resMap.put("0000", "0002");

            } else if (res[1] == 0x1D && res[2] == 0x08) {
                resMap.put("0000", "0006");

            } else {

                if (res.length > 5) {
                    byte sw1 = res[4];
                    byte sw2 = res[5];
                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        resMap.put("0000", "0000");
                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);

                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);

                        Map<String, String> tm = list2Map(tList, 1);
                        resMap.putAll(tm);
                        return resMap;

                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        resMap.put("0000", "0002");
                        return resMap;
                    }

                }

                resMap.put("0000", "0001");// 接收数据失败
            }
        }
        return (resMap);

    }

    /**
     * XM 读取用户信息
     *
     * @param unPredicatable_Num_Byte 随机数
     * @return Map<String, String>    用户信息
     */
    public Map<String, String> readUPCard(byte[] unPredicatable_Num_Byte) {
        DCCharUtils.showLogD(TAG, "readUPCard...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {
            dealSSC();
            char sSC = orderSSC;
            // Tag 01 carries the fixed byte 06 and tag 02 the random bytes; reply values are kept
            // as hex text.
            String tlvStr1 = packSendTLV("01", "06");
            String tag2Data = DCCharUtils.showResult16Str(unPredicatable_Num_Byte);
            String tlvStr2 = packSendTLV("02", tag2Data);
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr1 + tlvStr2);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0xD1, (char) 0x22, sSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                resMap.put("0000", "0002");

            } else {
                if (res.length > 5) {

                    byte sw1 = res[4];
                    byte sw2 = res[5];
                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        resMap.put("0000", "0000");
                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);

                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);

                        Map<String, String> tm = list2Map(tList, 2);

                        resMap.putAll(tm);
                        return resMap;
                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        resMap.put("0000", "0002");
                        return resMap;
                    } else if (sw1 == 0x30 && sw2 == 0x36) {
                        resMap.put("0000", "0003");
                        return resMap;
                    } else if (sw1 == 0x30 && sw2 == 0x39) {
                        resMap.put("0000", "0005");

                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);

                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);

                        Map<String, String> tm = list2Map(tList, 2);

                        resMap.putAll(tm);
                        return resMap;
                    }

                }
                resMap.put("0000", "0001");// 接收数据失败
            }
        }
        return (resMap);

    }

    /**
     * XM 获取IC卡信息
     *
     * @return Map<String, String>    卡信息
     */
    public Map<String, String> getICCardNum() {
        DCCharUtils.showLogD(TAG, "getICCardNum...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {
            dealSSC();
            char sSC = orderSSC;
            byte[] apduStr = null;
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x5A, sSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                resMap.put("0000", "0002");

            } else {
                if (res.length > 5) {
                    byte sw1 = res[4];
                    byte sw2 = res[5];

                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        resMap.put("0000", "0000");
                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);

                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
                        // The reply nests TLVs: the value of the first TLV is itself TLV data,
                        // parsed again and returned as hex text by tag. A missing list or an empty
                        // first value gives 0001.
                        if (tList == null) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }
                        String conStr = tList.get(0).getValue();
                        if (conStr == null || "".equals(conStr)) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }
                        ArrayList<TLVModel> tList1 = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));

                        Map<String, String> tm = list2Map(tList1, 2);
                        resMap.putAll(tm);
                        return resMap;
                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        resMap.put("0000", "0002");
                        return resMap;
                    } else if (sw1 == 0x30 && sw2 == 0x32) {
                        resMap.put("0000", "0003");
                        return resMap;
                    }

                }
                resMap.put("0000", "0001");// 接收数据失败
            }
        }
        return (resMap);

    }

    /**
     * XM 获取密码块数据
     *
     * @param PinByte 密码数据
     * @param PINType 密码块加密方式
     * @return Map<String, String> 密码块数据组
     */
    public Map<String, String> getPinBlock(byte[] PinByte, int PINType) {
        DCCharUtils.showLogD(TAG, "getPinBlock...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {
            dealSSC();
            char sSC = orderSSC;
            // The PIN data goes under tag 01 and PINType, cast to a char, under tag 02, with
            // command id 0x1A 0x21; reply values stay hex text.
            String tlvStr1 = packSendTLV("01", DCCharUtils.showResult16Str(PinByte));
            String tlvStr2 = packSendTLV("02", DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) PINType)));
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr1 + tlvStr2);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1A, (char) 0x21, sSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
                return resMap;
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                resMap.put("0000", "0002");
                return resMap;
            } else if (res.length > 5) {
                byte sw1 = res[4];
                byte sw2 = res[5];
                if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                    resMap.put("0000", "0000");


                    int resLen = res.length - 6;
                    byte[] rb = new byte[resLen];
                    System.arraycopy(res, 6, rb, 0, resLen);

                    ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);

                    Map<String, String> tm = list2Map(tList, 2);
                    resMap.putAll(tm);
                    return resMap;
                } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                    resMap.put("0000", "0002");
                    return resMap;
                }

            }
            resMap.put("0000", "0001");// 接收数据失败
        }
        return (resMap);

    }

    /**
     * XM 开始输入密码  （显示提示语）
     *
     * @return Map<String, String>   状态
     */
    public Map<String, String> getPINInputState() {
        DCCharUtils.showLogD(TAG, "getPINInputState...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {

            // The request fields are fixed apart from the date and time: zero amounts, 31 under
            // 9C, and fixed values under DF7C and DF70 to DF73. v10 is empty, so DF74 is left out
            // by the empty check below.
            String v0, v1, v2, v3, v4, v5, v6, v7, v8, v9, v10, v11;
            v0 = sdf_Tag_9A.format(new Date());// 日期
            v1 = sdf_Tag_9F21.format(new Date());// 时间
            v2 = "000000000000";// 交易金额
            v3 = "000000000000";// 其他金额
            v4 = "31";// 交易类型
            v5 = "01";
            v6 = "00";
            v7 = "06";
            v8 = "01";
            v9 = "00";
            v10 = "";
            // Tags that make up field 55, joined as one hex string.
            String s = "9F33" + "95" + "9F1A" + "9A" + "9F37" + "82" + "9F36" + "9F26" + "9F10" + "9C" + "9F02" + "5F2A" + "9F03" + "9F34"
                    + "9F27" + "84" + "9F74";// 55域所需字段
            // The tag list sent under DF35 is the field 55 tags followed by further fixed tags.
            v11 = s + "DF75DF785A575F24995F34";// 查询的标签列表

            if (v0 == null || "".equals(v0)) {
                v0 = "";
            } else {
                v0 = packSendTLV("9A", v0);
            }
            if (v1 == null || "".equals(v1)) {
                v1 = "";
            } else {
                v1 = packSendTLV("9F21", v1);
            }
            if (v2 == null || "".equals(v2)) {
                v2 = "";
            } else {
                v2 = packSendTLV("9F02", v2);
            }
            if (v3 == null || "".equals(v3)) {
                v3 = "";
            } else {
                v3 = packSendTLV("9F03", v3);
            }
            if (v4 == null || "".equals(v4)) {
                v4 = "";
            } else {
                v4 = packSendTLV("9C", v4);
            }
            if (v5 == null || "".equals(v5)) {
                v5 = "";
            } else {
                v5 = packSendTLV("DF7C", v5);
            }
            if (v6 == null || "".equals(v6)) {
                v6 = "";
            } else {
                v6 = packSendTLV("DF70", v6);
            }
            if (v7 == null || "".equals(v7)) {
                v7 = "";
            } else {
                v7 = packSendTLV("DF71", v7);
            }
            if (v8 == null || "".equals(v8)) {
                v8 = "";
            } else {
                v8 = packSendTLV("DF72", v8);
            }
            if (v9 == null || "".equals(v9)) {
                v9 = "";
            } else {
                v9 = packSendTLV("DF73", v9);
            }
            if (v10 == null || "".equals(v10)) {
                v10 = "";
            } else {
                v10 = packSendTLV("DF74", v10);
            }
            if (v11 == null || "".equals(v11)) {
                v11 = "";
            } else {
                v11 = packSendTLV("DF35", v11);
            }

            String tlvStr = v0 + v1 + v2 + v3 + v4 + v5 + v6 + v7 + v8 + v9 + v10 + v11;
            DCCharUtils.showLogD(TAG, "tlvStr::" + tlvStr);
            // All the TLVs are wrapped as one value under tag 01.
            byte[] apduStr = DCCharUtils.hexString2ByteArray(packSendTLV("01", tlvStr));
            // This frame uses orderSSC as it stands, without dealSSC, so it repeats the counter of
            // the previous frame; the same holds for dealPBOCStandTrans, its second step,
            // pbocTransEnd, dealReversalTrans, setTACInfo and setTradeInfo.
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x00, orderSSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                resMap.put("0000", "0002");
            } else {
                if (res.length > 5) {
                    byte sw1 = res[4];
                    byte sw2 = res[5];
                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        resMap.put("0000", "0000");
                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);

                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
                        if (tList == null) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }
                        String conStr = tList.get(0).getValue();
                        if (conStr == null || "".equals(conStr)) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }
                        // The first TLV holds the nested data that is returned, decoded one char
                        // per byte.
                        tList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));

                        Map<String, String> tm = list2Map(tList, 1);
                        resMap.putAll(tm);
                        return resMap;

                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        resMap.put("0000", "0002");
                        return resMap;
                    } else if (sw1 == 0x30 && sw2 == 0x36) {
                        resMap.put("0000", "0003");
                        return resMap;
                    }

                }
                resMap.put("0000", "0001");// 接收数据失败
            }
        }
        return (resMap);

    }

    /**
     * XM 交易处理
     *
     * @param transType  交易类型
     * @param moneyStr   交易金额
     * @param randomByte 随机数
     * @return Map<String, String> 交易的信息
     */
    public Map<String, String> dealPBOCStandTrans(int transType, String moneyStr, byte[] randomByte) {
        DCCharUtils.showLogD(TAG, "dealPBOCStandTrans...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {
            String v0, v1, v2, v3, v4, v11;
            v2 = "";
            v4 = "";
            v11 = "";
            v0 = sdf_Tag_9A.format(new Date());// 日期
            v1 = sdf_Tag_9F21.format(new Date());// 时间
            v3 = "000000000000";// 其他金额
            // Type 4 sends a zero amount with 31 under 9C, and type 2 sends the converted amount
            // with 00 under 9C, both with the same DF35 tag list. Any other type, 3 included,
            // sends only the date, the time and the zero other amount inside tag 01.
            if (transType == 4) {
                v2 = "000000000000";// 交易金额
                v4 = "31";// 交易类型
                v11 = "5a9f1e5f345f249f269f279f109f379f36959a9c9f025f2a829f1a9f039f409f349f35849f099F419f33579f219b9f1250";
            } else if (transType == 2) {
                // moneyStr is converted by DCCharUtils.dealMoneyStr before it goes under 9F02.
                v2 = DCCharUtils.dealMoneyStr(moneyStr);// 交易金额
                DCCharUtils.showLogD(TAG, "dealPBOCStandTrans()::v2>>>" + v2);
                v4 = "00";// 交易类型
                v11 = "5a9f1e5f345f249f269f279f109f379f36959a9c9f025f2a829f1a9f039f409f349f35849f099F419f33579f219b9f1250";
            }

            if (v0 == null || "".equals(v0)) {
                v0 = "";
            } else {
                v0 = packSendTLV("9A", v0);
            }
            if (v1 == null || "".equals(v1)) {
                v1 = "";
            } else {
                v1 = packSendTLV("9F21", v1);
            }
            if (v2 == null || "".equals(v2)) {
                v2 = "";
            } else {
                v2 = packSendTLV("9F02", v2);
            }
            if (v3 == null || "".equals(v3)) {
                v3 = "";
            } else {
                v3 = packSendTLV("9F03", v3);
            }
            if (v4 == null || "".equals(v4)) {
                v4 = "";
            } else {
                v4 = packSendTLV("9C", v4);
            }
            if (v11 == null || "".equals(v11)) {
                v11 = "";
            } else {
                v11 = packSendTLV("DF35", v11);
            }

            String tlvStr1 = v0 + v1 + v2 + v3 + v4 + v11;
            DCCharUtils.showLogD(TAG, "tlvStr::" + tlvStr1);
            String tag2Data = DCCharUtils.showResult16Str(randomByte);
            // The request TLVs are wrapped under tag 01, followed by the random bytes under tag
            // 02.
            String tlvStr = packSendTLV("01", tlvStr1) + packSendTLV("02", tag2Data);
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x05, orderSSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                resMap.put("0000", "0002");
            } else {
                if (res.length > 5) {
                    byte sw1 = res[4];
                    byte sw2 = res[5];
                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        resMap.put("0000", "0000");

                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);
                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
                        if (tList == null) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }

                        // The reply's TLVs are read by position: index 2 holds the nested card
                        // data, which is parsed again with values kept as hex text, so the lengths
                        // in pack55PartTlv count hex chars.
                        if (tList.size() < 3) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }
                        String conStr = tList.get(2).getValue();
                        if (conStr == null || "".equals(conStr)) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }
                        ArrayList<TLVModel> conList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));
                        Map<String, String> tm = list2Map(conList, 2);
                        if (tm == null) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }

                        // Field 55 is rebuilt from the nested data in a fixed tag order that
                        // depends on the type, and a tag the reply lacks still appears with length
                        // 0. Types 4 and 3 use the same order, and any other type leaves the field
                        // empty.
                        String vfs55_str = "";
                        // 获取55域属性值
                        if (transType == 4) {// 组装55域
                            String vfs55Str_82 = tm.get("82") == null ? "" : tm.get("82");
                            String vfs55Str_84 = tm.get("84") == null ? "" : tm.get("84");
                            String vfs55Str_95 = tm.get("95") == null ? "" : tm.get("95");
                            String vfs55Str_9A = tm.get("9A") == null ? "" : tm.get("9A");
                            String vfs55Str_9C = tm.get("9C") == null ? "" : tm.get("9C");
                            String vfs55Str_5F2A = tm.get("5F2A") == null ? "" : tm.get("5F2A");
                            String vfs55Str_9F02 = tm.get("9F02") == null ? "" : tm.get("9F02");
                            String vfs55Str_9F03 = tm.get("9F03") == null ? "" : tm.get("9F03");
                            String vfs55Str_9F10 = tm.get("9F10") == null ? "" : tm.get("9F10");
                            String vfs55Str_9F1A = tm.get("9F1A") == null ? "" : tm.get("9F1A");
                            String vfs55Str_9F26 = tm.get("9F26") == null ? "" : tm.get("9F26");
                            String vfs55Str_9F27 = tm.get("9F27") == null ? "" : tm.get("9F27");
                            String vfs55Str_9F33 = tm.get("9F33") == null ? "" : tm.get("9F33");
                            String vfs55Str_9F34 = tm.get("9F34") == null ? "" : tm.get("9F34");
                            String vfs55Str_9F36 = tm.get("9F36") == null ? "" : tm.get("9F36");
                            String vfs55Str_9F37 = tm.get("9F37") == null ? "" : tm.get("9F37");
                            String vfs55Str_9F74 = tm.get("9F74") == null ? "" : tm.get("9F74");
                            vfs55_str += pack55PartTlv("9F33", vfs55Str_9F33);
                            vfs55_str += pack55PartTlv("95", vfs55Str_95);
                            vfs55_str += pack55PartTlv("9F1A", vfs55Str_9F1A);
                            vfs55_str += pack55PartTlv("9A", vfs55Str_9A);
                            vfs55_str += pack55PartTlv("9F37", vfs55Str_9F37);
                            vfs55_str += pack55PartTlv("82", vfs55Str_82);
                            vfs55_str += pack55PartTlv("9F36", vfs55Str_9F36);
                            vfs55_str += pack55PartTlv("9F26", vfs55Str_9F26);
                            vfs55_str += pack55PartTlv("9F10", vfs55Str_9F10);
                            vfs55_str += pack55PartTlv("9C", vfs55Str_9C);
                            vfs55_str += pack55PartTlv("9F02", vfs55Str_9F02);
                            vfs55_str += pack55PartTlv("5F2A", vfs55Str_5F2A);
                            vfs55_str += pack55PartTlv("9F03", vfs55Str_9F03);
                            vfs55_str += pack55PartTlv("9F34", vfs55Str_9F34);
                            vfs55_str += pack55PartTlv("9F27", vfs55Str_9F27);
                            vfs55_str += pack55PartTlv("84", vfs55Str_84);
                            vfs55_str += pack55PartTlv("9F74", vfs55Str_9F74);
                        } else if (transType == 2) {// 组装55域
                            String vfs55Str_9F26 = tm.get("9F26") == null ? "" : tm.get("9F26");
                            String vfs55Str_9F27 = tm.get("9F27") == null ? "" : tm.get("9F27");
                            String vfs55Str_9F10 = tm.get("9F10") == null ? "" : tm.get("9F10");
                            String vfs55Str_9F37 = tm.get("9F37") == null ? "" : tm.get("9F37");
                            String vfs55Str_9F36 = tm.get("9F36") == null ? "" : tm.get("9F36");
                            String vfs55Str_95 = tm.get("95") == null ? "" : tm.get("95");
                            String vfs55Str_9A = tm.get("9A") == null ? "" : tm.get("9A");
                            String vfs55Str_9C = tm.get("9C") == null ? "" : tm.get("9C");
                            String vfs55Str_9F02 = tm.get("9F02") == null ? "" : tm.get("9F02");
                            String vfs55Str_5F2A = tm.get("5F2A") == null ? "" : tm.get("5F2A");
                            String vfs55Str_82 = tm.get("82") == null ? "" : tm.get("82");
                            String vfs55Str_9F1A = tm.get("9F1A") == null ? "" : tm.get("9F1A");
                            String vfs55Str_9F03 = tm.get("9F03") == null ? "" : tm.get("9F03");
                            String vfs55Str_9F33 = tm.get("9F33") == null ? "" : tm.get("9F33");
                            String vfs55Str_9F34 = tm.get("9F34") == null ? "" : tm.get("9F34");
                            String vfs55Str_9F35 = tm.get("9F35") == null ? "" : tm.get("9F35");
                            String vfs55Str_9F1E = tm.get("9F1E") == null ? "" : tm.get("9F1E");
                            String vfs55Str_84 = tm.get("84") == null ? "" : tm.get("84");
                            String vfs55Str_9F09 = tm.get("9F09") == null ? "" : tm.get("9F09");
                            String vfs55Str_9F41 = tm.get("9F41") == null ? "" : tm.get("9F41");

                            vfs55_str += pack55PartTlv("9F26", vfs55Str_9F26);
                            vfs55_str += pack55PartTlv("9F27", vfs55Str_9F27);
                            vfs55_str += pack55PartTlv("9F10", vfs55Str_9F10);
                            vfs55_str += pack55PartTlv("9F37", vfs55Str_9F37);
                            vfs55_str += pack55PartTlv("9F36", vfs55Str_9F36);
                            vfs55_str += pack55PartTlv("95", vfs55Str_95);
                            vfs55_str += pack55PartTlv("9A", vfs55Str_9A);
                            vfs55_str += pack55PartTlv("9C", vfs55Str_9C);
                            vfs55_str += pack55PartTlv("9F02", vfs55Str_9F02);
                            vfs55_str += pack55PartTlv("5F2A", vfs55Str_5F2A);
                            vfs55_str += pack55PartTlv("82", vfs55Str_82);
                            vfs55_str += pack55PartTlv("9F1A", vfs55Str_9F1A);
                            vfs55_str += pack55PartTlv("9F03", vfs55Str_9F03);
                            vfs55_str += pack55PartTlv("9F33", vfs55Str_9F33);
                            vfs55_str += pack55PartTlv("9F34", vfs55Str_9F34);
                            vfs55_str += pack55PartTlv("9F35", vfs55Str_9F35);
                            vfs55_str += pack55PartTlv("9F1E", vfs55Str_9F1E);
                            vfs55_str += pack55PartTlv("84", vfs55Str_84);
                            vfs55_str += pack55PartTlv("9F09", vfs55Str_9F09);
                            vfs55_str += pack55PartTlv("9F41", vfs55Str_9F41);
                        } else if (transType == 3) {// 组装55域
                            String vfs55Str_9F33 = tm.get("9F33") == null ? "" : tm.get("9F33");
                            String vfs55Str_95 = tm.get("95") == null ? "" : tm.get("95");
                            String vfs55Str_9F1A = tm.get("9F1A") == null ? "" : tm.get("9F1A");
                            String vfs55Str_9A = tm.get("9A") == null ? "" : tm.get("9A");
                            String vfs55Str_9F37 = tm.get("9F37") == null ? "" : tm.get("9F37");
                            String vfs55Str_82 = tm.get("82") == null ? "" : tm.get("82");
                            String vfs55Str_9F36 = tm.get("9F36") == null ? "" : tm.get("9F36");
                            String vfs55Str_9F26 = tm.get("9F26") == null ? "" : tm.get("9F26");
                            String vfs55Str_9F10 = tm.get("9F10") == null ? "" : tm.get("9F10");
                            String vfs55Str_9C = tm.get("9C") == null ? "" : tm.get("9C");
                            String vfs55Str_9F02 = tm.get("9F02") == null ? "" : tm.get("9F02");
                            String vfs55Str_5F2A = tm.get("5F2A") == null ? "" : tm.get("5F2A");
                            String vfs55Str_9F03 = tm.get("9F03") == null ? "" : tm.get("9F03");
                            String vfs55Str_9F34 = tm.get("9F34") == null ? "" : tm.get("9F34");
                            String vfs55Str_9F27 = tm.get("9F27") == null ? "" : tm.get("9F27");
                            String vfs55Str_84 = tm.get("84") == null ? "" : tm.get("84");
                            String vfs55Str_9F74 = tm.get("9F74") == null ? "" : tm.get("9F74");
                            vfs55_str += pack55PartTlv("9F33", vfs55Str_9F33);
                            vfs55_str += pack55PartTlv("95", vfs55Str_95);
                            vfs55_str += pack55PartTlv("9F1A", vfs55Str_9F1A);
                            vfs55_str += pack55PartTlv("9A", vfs55Str_9A);
                            vfs55_str += pack55PartTlv("9F37", vfs55Str_9F37);
                            vfs55_str += pack55PartTlv("82", vfs55Str_82);
                            vfs55_str += pack55PartTlv("9F36", vfs55Str_9F36);
                            vfs55_str += pack55PartTlv("9F26", vfs55Str_9F26);
                            vfs55_str += pack55PartTlv("9F10", vfs55Str_9F10);
                            vfs55_str += pack55PartTlv("9C", vfs55Str_9C);
                            vfs55_str += pack55PartTlv("9F02", vfs55Str_9F02);
                            vfs55_str += pack55PartTlv("5F2A", vfs55Str_5F2A);
                            vfs55_str += pack55PartTlv("9F03", vfs55Str_9F03);
                            vfs55_str += pack55PartTlv("9F34", vfs55Str_9F34);
                            vfs55_str += pack55PartTlv("9F27", vfs55Str_9F27);
                            vfs55_str += pack55PartTlv("84", vfs55Str_84);
                            vfs55_str += pack55PartTlv("9F74", vfs55Str_9F74);
                        }

                        // Key 55 holds the rebuilt field, added next to the nested tags.
                        tm.put("55", vfs55_str);

                        // The outer TLVs are also read by position, 0, 1, 3, 4, 5 and 6, into
                        // named keys.
                        String random_Str = tList.get(1).getValue();
                        tm.put("random", random_Str);
                        String encDataStr = tList.get(0).getValue();
                        tm.put("encData", encDataStr);
                        String cardOwnerNameStr = tList.get(3).getValue();
                        tm.put("cardOwnerName", cardOwnerNameStr);
                        String expiredDate = tList.get(4).getValue();
                        tm.put("expiredDate", expiredDate);
                        String twoMTEncData = tList.get(5).getValue();
                        tm.put("twoMTEncData", twoMTEncData);
                        String cardSNStr = tList.get(6).getValue();
                        // Every F is removed from the card number text, not only trailing padding.
                        String cardSN = cardSNStr.replaceAll("F", "");
                        tm.put("cardSN", cardSN);

                        resMap.putAll(tm);
                        return resMap;

                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        resMap.put("0000", "0002");
                        return resMap;
                    } else if (sw1 == 0x30 && sw2 == 0x32 || sw1 == 0x30 && sw2 == 0x36) {
                        resMap.put("0000", "0003");
                        return resMap;
                    }
                }
                resMap.put("0000", "0001");// 接收数据失败
            }
        }
        return (resMap);
    }

    /**
     * Builds a TLV for field 55 from hex text with a single length byte of half the text length:
     * 9F26 with 16 hex chars gets a length of 8. Unlike packSendTLV, there is no 81 or 82 length
     * form.
     */
    private String pack55PartTlv(String tStr, String vStr) {
        return tStr + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) (vStr.length() / 2))) + vStr;
    }

    /**
     * XM 启动交易处理第二步
     *
     * @param ic_55_Byte 55域，字节数组格式
     * @param ic_55_Str  55域，16进制字符串格式
     * @return Map<String, String> 重新生成的信息组
     */
    public Map<String, String> dealPBOCStandTrans_Two(byte[] ic_55_Byte, String ic_55_Str) {
        DCCharUtils.showLogD(TAG, "dealPBOCStandTrans_Two...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {
            // Only when ic_55_Byte is null and ic_55_Str is empty is the frame sent with no
            // payload; otherwise ic_55_Str is sent under tag 01 and ic_55_Byte is not read.
            if (ic_55_Byte == null && ic_55_Str.compareTo("") == 0) {
                sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x06, orderSSC, null, '\3');
            } else {
                DCCharUtils.showLogD(TAG, "tlvStr::" + ic_55_Str);
                String tlv = packSendTLV("01", ic_55_Str);
                byte[] apduStr = DCCharUtils.hexString2ByteArray(tlv);
                sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x06, orderSSC, apduStr, '\3');
            }
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                resMap.put("0000", "0002");
            } else {
                if (res.length > 5) {
                    byte sw1 = res[4];
                    byte sw2 = res[5];
                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        resMap.put("0000", "0000");

                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);
                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
                        if (tList == null) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }
                        String conStr = tList.get(0).getValue();
                        if (conStr == null || "".equals(conStr)) {
                            resMap.put("0000", "0001");
                            return resMap;
                        }
                        tList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));

                        Map<String, String> tm = list2Map(tList, 1);

                        resMap.putAll(tm);
                        return resMap;

                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        resMap.put("0000", "0002");
                        return resMap;
                    }
                }
                resMap.put("0000", "0001");// 接收数据失败
            }
        }
        return (resMap);

    }

    /**
     * XM 启动交易结束
     *
     * @param OkOrErrResult 结果码
     * @return Map<String, String>    结束信息组
     */
    public Map<String, String> pbocTransEnd(int OkOrErrResult) {
        DCCharUtils.showLogD(TAG, "pbocTransEnd...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {

            // The result code is sent as hex padded to two digits: 10 becomes 0a.
            String ts = Integer.toHexString(OkOrErrResult);
            if (ts.length() == 1) {
                ts = "0" + ts;
            }
            String tlvStr = packSendTLV("01", ts);
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x07, orderSSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                resMap.put("0000", "0002");
            } else {
                if (res.length > 5) {
                    byte sw1 = res[4];
                    byte sw2 = res[5];
                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        resMap.put("0000", "0000");
                        int resLen = res.length - 6;
                        byte[] rb = new byte[resLen];
                        System.arraycopy(res, 6, rb, 0, resLen);
                        ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
                        Map<String, String> tm = list2Map(tList, 1);
                        resMap.putAll(tm);
                        return resMap;

                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        resMap.put("0000", "0002");
                        return resMap;
                    }

                }
                resMap.put("0000", "0001");// 接收数据失败
            }
        }
        return (resMap);

    }

    /**
     * XM 交易冲正
     *
     * @param type 冲正类型
     * @return Map<String, String>    冲正信息组
     */
    public Map<String, String> dealReversalTrans(int type) {
        DCCharUtils.showLogD(TAG, "reversalTrans...");
        Map<String, String> resMap = new HashMap<String, String>();
        if (!isConnected) {
            resMap.put("0000", "0004");
        } else {
            String ts = Integer.toHexString(type);
            if (ts.length() == 1) {
                ts = "0" + ts;
            }
            String tlvStr = packSendTLV("01", ts);
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x09, orderSSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            if (res == null) {// 通讯失败
                resMap.put("0000", "0001");
            } else if (res.length == 2 && res[0] == 0x30 && res[1] == 0x37) {// 超时未操作
                resMap.put("0000", "0002");
            } else {
                if (res.length > 5) {
                    byte sw1 = res[4];
                    byte sw2 = res[5];
                    if (sw1 == 0x30 && sw2 == 0x30) {// 调用成功
                        resMap.put("0000", "0000");
                        // For type 0 only the status is returned; other types also return the
                        // nested TLVs of the first reply entry, decoded one char per byte.
                        if (type != 0) {// type为0时只返回成功与否
                            int resLen = res.length - 6;
                            byte[] rb = new byte[resLen];
                            System.arraycopy(res, 6, rb, 0, resLen);

                            ArrayList<TLVModel> tList = DCCharUtils.praseTLVStr(rb);
                            if (tList == null) {
                                resMap.put("0000", "0001");
                                return resMap;
                            }
                            String conStr = tList.get(0).getValue();
                            if (conStr == null || "".equals(conStr)) {
                                resMap.put("0000", "0001");
                                return resMap;
                            }
                            tList = DCCharUtils.praseTLVStr(DCCharUtils.hexString2ByteArray(conStr));

                            Map<String, String> tm = list2Map(tList, 1);
                            resMap.putAll(tm);

                        }

                        return resMap;

                    } else if (sw1 == 0x30 && sw2 == 0x37) {// 超时未操作
                        resMap.put("0000", "0002");
                        return resMap;
                    }

                }
                resMap.put("0000", "0001");// 接收数据失败
            }
        }
        return (resMap);

    }

    /**
     * XM 设置应用选择信息
     *
     * @param tacInfo String[5]   参数1 9F06TAG 参数2 9F09TAG  参数3 DF11TAG  参数4 DF12TAG 参数5 DF13TAG
     * @return boolean                true:成功；  false:失败
     */
    public boolean setTACInfo(String[] tacInfo) {
        DCCharUtils.showLogD(TAG, "setTACInfo...");
        boolean result;
        if (!isConnected) {
            result = false;
        } else if (tacInfo.length != 5) {
            result = false;
        } else {
            String v1, v2, v3, v4, v5;
            v1 = tacInfo[0];
            v2 = tacInfo[1];
            v3 = tacInfo[2];
            v4 = tacInfo[3];
            v5 = tacInfo[4];
            if (v1 == null || "".equals(v1)) {
                v1 = "";
            } else {
                v1 = packSendTLV("9F06", v1);
            }
            if (v2 == null || "".equals(v2)) {
                v2 = "";
            } else {
                v2 = packSendTLV("9F09", v2);
            }
            if (v3 == null || "".equals(v3)) {
                v3 = "";
            } else {
                v3 = packSendTLV("DF11", v3);
            }
            if (v4 == null || "".equals(v4)) {
                v4 = "";
            } else {
                v4 = packSendTLV("DF12", v4);
            }
            if (v5 == null || "".equals(v5)) {
                v5 = "";
            } else {
                v5 = packSendTLV("DF13", v5);
            }

            String tlvStr = v1 + v2 + v3 + v4 + v5;

            DCCharUtils.showLogD(TAG, "tlvStr::" + tlvStr);
            byte[] apduStr = DCCharUtils.hexString2ByteArray(packSendTLV("01", tlvStr));
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x10, orderSSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            result = praseRes2Bool(res, (char) 0x1C, (char) 0x10);

        }
        return (result);

    }

    /**
     * XM 设置交易相关信息
     *
     * @param transInfp String[3]     参数1 9F1ATAG 参数2 5F2ATAG  参数3 9F1ETAG
     * @return boolean                true:成功；  false:失败
     */
    public boolean setTradeInfo(String[] transInfp) {
        DCCharUtils.showLogD(TAG, "setTradeInfo...");
        boolean result;
        if (!isConnected) {
            result = false;
        } else if (transInfp.length != 3) {
            result = false;
        } else {
            String v1, v2, v3;
            v1 = transInfp[0];
            v2 = transInfp[1];
            v3 = transInfp[2];
            if (v1 == null || "".equals(v1)) {
                v1 = "";
            } else {
                v1 = packSendTLV("9F1A", v1);
            }
            if (v2 == null || "".equals(v2)) {
                v2 = "";
            } else {
                v2 = packSendTLV("5F2A", v2);
            }
            if (v3 == null || "".equals(v3)) {
                v3 = "";
            } else {
                v3 = packSendTLV("9F1E", v3);
            }

            String tlvStr = v1 + v2 + v3;
            DCCharUtils.showLogD(TAG, "tlvStr::" + tlvStr);
            byte[] apduStr = DCCharUtils.hexString2ByteArray(packSendTLV("01", tlvStr));
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1C, (char) 0x12, orderSSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "receiveRes::" + DCCharUtils.showResult16Str(res));
            result = praseRes2Bool(res, (char) 0x1C, (char) 0x12);

        }
        return (result);

    }

    /**
     * XM 取消交易
     *
     * @return boolean    true:成功；  false:失败
     */
    public boolean cancleTrans() {
        boolean result;
        if (!isConnected) {
            result = false;
        } else {
            dealSSC();
            char sSC = orderSSC;
            // The payload is the single byte 00, and the reply wait is 5 instead of sendOrder's
            // default of 30.
            String tlvStr = "00";
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1D, (char) 0x08, sSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            byte[] res = sendOrder(orderBytes, 5);
            DCCharUtils.showLogD(TAG, "cancleTrans::receiveRes::" + DCCharUtils.showResult16Str(res));
            result = praseRes2Bool(res, (char) 0x1D, (char) 0x08);

        }
        return (result);

    }

    /**
     * XM 取消交易（只发送，不等待应答）
     *
     * @return boolean    true:发送成功；  false:失败
     */
    public boolean cancleTrans_onlySend() {
        boolean result = false;
        if (isConnected) {
            dealSSC();
            char sSC = orderSSC;
            String tlvStr = "00";
            byte[] apduStr = DCCharUtils.hexString2ByteArray(tlvStr);
            sendMsg = DCPackageOrder.getLRCSendOrder('L', 'K', '/', (char) 0x1D, (char) 0x08, sSC, apduStr, '\3');
            byte[] orderBytes = sendMsg;
            // Goes through ConnectDevice whatever isBLE is; true means the transport returned a
            // count above 0, and no reply is read.
            int sendCount = sendOrder_onlySend(orderBytes, 0);
            DCCharUtils.showLogD(TAG, "cancleTrans_onlySend::sendCount::" + sendCount);
            result = sendCount > 0 ? true : false;
        }
        return (result);

    }

    /**
     * XM  断开蓝牙
     *
     * @return boolean    true:成功；  false:失败
     */
    public boolean disconnectDevice() {
        // Returns true when there is nothing to disconnect, after telling the listener there is no
        // link. On the BLE path the request is only made and true is returned; the drop is
        // reported later through action 5.
        boolean result = true;
        toastNoDeviceCon();
        if (isConnected) {
            if (!isBLE) {
                // On the classic path the transport's result is returned; isConnected is not
                // changed here, but the ACL disconnect broadcast for conDevice clears it.
                result = connectDevice.disconnectDevice();
            } else {
                if (conDevice != null) {
                    bleConDevice.disConnect(conDevice.getAddress());
                }
            }
        }
        return result;
    }

    /**
     * XM 是否连接上设备
     *
     * @return boolean    true:已连接；  false:未连接
     */
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * XM 设置扫描的UUID
     *
     * @return void
     */
    public void setUUIDFilterList(String... uidStr) {
        // Replaces any earlier filter and takes effect at the next scan. A call with no arguments
        // leaves an empty, non-null list, which makes the classic receiver reject every device.
        uuidList = new ArrayList<String>();
        int usl = uidStr.length;
        for (int i = 0; i < usl; i++) {
            uuidList.add(uidStr[i]);
        }
    }

    /**
     * 判断该地址是否已在设备列表中
     *
     * @return boolean true 表示已存在；false：表示不存在
     */
    private boolean ifAddressExist(String addr) {
        // Compares addresses without regard to case against the devices of the current scan.
        boolean result = false;
        for (DcBleDevice devcie : devices) {
            if (addr.equalsIgnoreCase(devcie.getAddress())) {
                return (true);
            }
        }
        return result;
    }

    /**
     * 动态注册广播
     */
    private void regisitBluetoothReceiver() {
        // Listens for found devices, bond, scan mode and adapter state changes, pairing requests
        // and ACL disconnects; only the found and disconnect events change state.
        isRegist = true;
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_FOUND); // 发现新设备
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); // 绑定状态改变
        intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);// 扫描状态改变
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);// 蓝牙状态改变
        intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST); // 请求配对
        intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); // 连接断开
        mContext.registerReceiver(mReceiver, intent);
    }

    /**
     * 取消注册 广播
     */
    private void unRegistReceive() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // flag is checked first.
        if (isRegist) {
            mContext.unregisterReceiver(mReceiver);
        }
    }

    /**
     * 关闭广播管理器，不再使用
     */
    public void onDestroy() {// 关闭蓝牙广播
        // The receiver is unregistered first, then the flag is cleared.
        unRegistReceive();
        isRegist = false;
        // A running scan is stopped, and an open connection is closed.
        if (isScanning) {
            stopDiscovery();
        }
        if (isConnected) {
            disconnectDevice();
        }
        // Dropping the singleton means the next creatBlueManager call builds a new object and
        // registers the receiver again.
        blueManager = null;
    }

    /**
     * Steps the frame counter by 2. The first value is 0x02, then 0x04 and so on. A counter of
     * 0xFE or more restarts at 0x01, so it stays within one byte.
     */
    private void dealSSC() {
        // After the restart the counter runs through the odd values 0x03 up to 0xFF, and 0xFF also
        // restarts at 0x01, so even values appear only before the first wrap.
        if (orderSSC >= (char) 0xFE) {
            orderSSC = (char) 0x01;
        } else {
            orderSSC += (char) 0x02;
        }
    }

    // --------------------内部方法-----------------------------
    private byte[] sendOrder(byte[] order, int outTime) {
        // A wait of 0 or less becomes 30; callers pass 0 for this default, 5 for cancleTrans, or
        // outSecond + 10 from startCSwiper.
        if (outTime <= 0) {
            outTime = 30;
        }
        if (order != null) {
            DCCharUtils.showLogD(TAG, "sendBytes::" + DCCharUtils.showResult16Str(order));
        } else {
            DCCharUtils.showLogE(TAG, "sendBytes is null...");
        }
        byte[] revBytes;
        if (!isBLE) {
            revBytes = connectDevice.sendData(order, outTime);
        } else {
            revBytes = bleConDevice.sendData(order, outTime);
        }
        // A null reply is returned as null, and the two-byte reply 0x30 0x37 is returned
        // unchecked; callers test for both before reading the status. Any other reply is replaced
        // by its verified data part, or by null when verification fails.
        if (revBytes == null) {
            revBytes = null;
        } else if (revBytes.length == 2 && revBytes[0] == 0x30 && revBytes[1] == 0x37) {
            // 超时应答原样返回
        } else {
            DCCharUtils.showLogD(TAG, "revBytes::" + DCCharUtils.showResult16Str(revBytes));
            revBytes = verifyReVBytes(revBytes);
            DCCharUtils.showLogD(TAG, "verifyReVBytes>>>revBytes::" + DCCharUtils.showResult16Str(revBytes));
        }
        return (revBytes);
    }

    /**
     * Sends without waiting for a reply, through ConnectDevice in every case; the wait defaults to
     * 30 as in sendOrder, and the result is the count the transport returns.
     */
    private int sendOrder_onlySend(byte[] order, int outTime) {
        if (outTime <= 0) {
            outTime = 30;
        }
        if (order != null) {
            DCCharUtils.showLogD(TAG, "sendOrder_onlySend::endBytes::" + DCCharUtils.showResult16Str(order));
        } else {
            DCCharUtils.showLogE(TAG, "sendBytes is null...");
        }
        return (connectDevice.sendData_onlySend(order, outTime));
    }

    /**
     * Checks a raw reply and returns only its data part. Bytes 2 and 3 give the data length, the
     * reply must hold at least that plus 6 bytes, and the XOR check covers the length bytes, the
     * data and the two bytes after it. Example: a 20-byte reply stating 14 passes the length test,
     * 18 bytes from index 2 are checked, and bytes 4 to 17 are returned.
     */
    private byte[] verifyReVBytes(byte[] rev) {
        byte[] revValue = null;
        if (rev != null && rev.length >= 4) {
            byte lenH = rev[2];
            byte lenL = rev[3];
            DCCharUtils.showLogD(TAG, "lenH::" + (int) DCCharUtils.byte2char(lenH) + ">>>lenL::" + (int) DCCharUtils.byte2char(lenL));
            // The length is high byte first: bytes 0x01 and 0x2C give 300.
            int dataLen = (DCCharUtils.byte2char(lenH) << 8) + DCCharUtils.byte2char(lenL);
            DCCharUtils.showLogD(TAG, "dataLen::" + dataLen);
            // A reply shorter than stated is refused with null; bytes beyond length + 6 are
            // ignored.
            if (rev.length - 6 < dataLen) {
                DCCharUtils.showLogE(TAG, "revBytes length mismatch...");
                return (null);
            }
            byte[] tb = new byte[dataLen + 4];
            System.arraycopy(rev, 2, tb, 0, dataLen + 4);
            String xorStr = new String(DCCharUtils.ByteToCharArray(tb));
            // A failed check leaves the result null, which callers handle like a transport
            // failure.
            if (!DCCharUtils.checkOutStr_XOR(xorStr)) {
                DCCharUtils.showLogD(TAG, "LRC 校验失败...");
            } else {
                revValue = new byte[dataLen];
                System.arraycopy(rev, 4, revValue, 0, dataLen);
            }
        }
        return (revValue);
    }

    public DcBleDevice getConnectedDevice() {
        // Returns null while not connected, even though conDevice keeps the last device.
        return isConnected ? conDevice : null;
    }

    public List<DcBleDevice> getDeviceList() {
        // Returns the live list, not a copy; startDiscovery empties it and scan events add to it.
        return (devices);

    }

    /**
     * Builds tag + length + value from hex text, where the length counts bytes, that is half the
     * hex chars. Up to 0xFE chars one length byte is used: 8 chars give 4. From 0x100 to 0x1FE
     * chars, 81 and one byte: 300 chars give 81 and 150. Longer values get 82 and two bytes: 600
     * chars give 82, 1 and 44.
     */
    private String packSendTLV(String t, String v) {
        String tlvStr;
        int l = v.length();
        if (l <= 0xFE) {
            tlvStr = t + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) (l / 2))) + v;
        } else if (0x100 <= l && l <= 0x1FE) {
            tlvStr = t + "81" + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) (l / 2))) + v;
        } else {
            // 两字节长度，按字节数拆分高低位
            int l1 = (l / 2) >> 8;
            int l2 = (l / 2) - (l1 << 8);
            tlvStr = t + "82" + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) l1))
                    + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + (char) l2)) + v;
        }
        return (tlvStr);

    }

    /**
     * True only for a verified reply of at least 6 bytes whose bytes 1 and 2 equal the sent
     * command id and whose status bytes 4 and 5 are both 0x30. A null reply or the bare two-byte
     * reply gives false.
     */
    private boolean praseRes2Bool(byte[] b, char id1, char id2) {
        boolean result = true;
        if (b == null || b.length < 6) {
            result = false;
        } else {
            byte oId1 = b[1];
            byte oId2 = b[2];
            DCCharUtils.showLogD(TAG, "id::" + DCCharUtils.showResult16Str(new byte[]{oId1, oId2}));
            if (DCCharUtils.byte2char(oId1) != id1 || DCCharUtils.byte2char(oId2) != id2) {
                result = false;
            } else {
                byte sw1 = b[4];
                byte sw2 = b[5];
                DCCharUtils.showLogD(TAG, "id::" + DCCharUtils.showResult16Str(new byte[]{sw1, sw2}));
                if (DCCharUtils.byte2char(sw1) != 0x30 || DCCharUtils.byte2char(sw2) != 0x30) {
                    result = false;
                }
            }
        }
        return (result);

    }

    /**
     * Same id check as praseRes2Bool, without the status test.
     */
    private boolean praseOrder(byte[] b, char id1, char id2) {
        boolean result = true;
        if (b == null || b.length < 6) {
            result = false;
        } else {
            byte oId1 = b[1];
            byte oId2 = b[2];
            DCCharUtils.showLogD(TAG, "id::" + DCCharUtils.showResult16Str(new byte[]{oId1, oId2}));
            if (DCCharUtils.byte2char(oId1) != id1 || DCCharUtils.byte2char(oId2) != id2) {
                result = false;
            }
        }
        return (result);

    }

    /**
     * Turns parsed TLVs into a map keyed by the tag as hex text. vType 0 decodes the value bytes
     * with the platform charset, 1 keeps each byte as one char, and any other value keeps the hex
     * text. Only tags of 1 or 2 bytes are kept, a repeated tag keeps its last value, and a null
     * list gives a null map.
     */
    private Map<String, String> list2Map(ArrayList<TLVModel> list, int vType) {
        Map<String, String> resMap;
        if (list == null) {
            resMap = null;
        } else {
            resMap = new HashMap<String, String>();
            int ll = list.size();
            for (int i = 0; i < ll; i++) {
                TLVModel tlvModel = list.get(i);
                int tLen = tlvModel.getTLen();
                char t = tlvModel.getTag();
                char t2 = tlvModel.getTag2();
                int l = tlvModel.getLen();
                String v;
                if (vType == 0) {
                    v = new String(DCCharUtils.hexString2ByteArray(tlvModel.getValue()));
                } else if (vType == 1) {
                    v = new String(DCCharUtils.ByteToCharArray(DCCharUtils.hexString2ByteArray(tlvModel.getValue())));
                } else {
                    v = tlvModel.getValue();
                }
                DCCharUtils.showLogD(TAG, "tLen::" + tLen + ">>>T::" + Integer.toHexString(t) + ">>>T2::" + Integer.toHexString(t2) + ">>>L::" + l
                        + ">>>V::" + v);
                if (tLen == 1) {
                    resMap.put(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + t)), v);
                } else if (tLen == 2) {
                    resMap.put(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("" + t + t2)), v);
                }
            }
        }
        return (resMap);

    }

}
