/*
 * Connects to a Bluetooth payment terminal, searches for nearby devices, and exchanges packages
 * with it through a BluetoothSession. When Bluetooth is off, connecting or searching turns the
 * adapter on, and the broadcast receiver resumes the pending action on STATE_ON. A connect first
 * looks for the target among bonded devices, then uses discovery, and bonds an unbonded device
 * before opening the session. The session reports results back as DeviceHandler messages, which
 * unregister the receivers, rebroadcast the state and notify the open listener. recv waits on a
 * sequence object registered in the shared decoder's lock list; close and a connection-close
 * message wake every waiter, and cancel interrupts them.
 */
package com.torsarel.mpos.bt.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.torsarel.mpos.AbstractDeviceComm;
import com.torsarel.mpos.DeviceDecoder;
import com.torsarel.mpos.DeviceInfo;
import com.torsarel.mpos.DevicePackage;
import com.torsarel.mpos.ErrorCode;
import com.torsarel.mpos.YFLog;
import com.torsarel.mpos.exception.ConnectionCloseException;
import com.torsarel.mpos.exception.ConnectionException;
import com.torsarel.mpos.exception.MPOSException;
import com.torsarel.mpos.exception.TimeoutException;
import com.torsarel.mpos.listener.DeviceSearchListener;
import com.torsarel.mpos.listener.OpenBluetoothDeviceListener;
import com.torsarel.mpos.listener.OpenDeviceListener;
import com.torsarel.mpos.utils.BlueUtils;
import com.torsarel.mpos.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * <p>标题: 设备蓝牙底层通讯</p>
 * <p>功能: 提供了对设备的连接、读写、关闭
 * </p>
 */
public class BluetoothDeviceComm extends AbstractDeviceComm {

    /**
     * Intent action that DeviceHandler broadcasts for every session result; the CONNECT_STATE
     * extra carries the message code 0, 1 or 2.
     */
    public static final String CONNECT_CHANGE_MESSAGE = "com.torsarel.pos.device.connect_state";

    public static final String CONNECT_STATE = "device.connect.state";

    public static final int SUCCESS = 0;

    public static final int CONNECT_ERROR = -1;

    public static final int TIMEOUT = -2;

    public static final int DATA_ERROR = -3;

    /**
     * Modes held in action; the receiver reads them to decide what a state change, a found device
     * or the end of discovery should trigger.
     */
    private static final int ACTION_NONE = 0;

    private static final int ACTION_CONNECT = 1;

    private static final int ACTION_SEARCH = 2;

    /**
     * Set by connect(BluetoothDevice, ...) when the adapter is already on, so later discovery
     * broadcasts match neither the connect branch nor the search branch of the receiver.
     */
    private static final int ACTION_CONNECTING = 3;

    private static final YFLog logger = YFLog.getLog(BluetoothDeviceComm.class);


    /**
     * Receives connection results from the session, which is built with this handler; it is static
     * and reaches its owner through the stored reference.
     */
    private static class DeviceHandler extends Handler {

        private final BluetoothDeviceComm deviceComm;

        public DeviceHandler(BluetoothDeviceComm deviceComm) {
            this.deviceComm = deviceComm;
        }

        @Override
        public void handleMessage(Message msg) {
            // 0: 连接失败, 1: 连接成功, 2: 连接关闭
            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                {
                    /**
                     * 注销广播接收器
                     */
                    deviceComm.unregisterReceiver();
                    /**
                     * 通知连接的状态
                     */
                    if (deviceComm.getContext() != null) {
                        // Lets other components follow the connection state without holding a
                        // listener; a null context skips only this broadcast, not the listener
                        // calls below.
                        Intent intent = new Intent(CONNECT_CHANGE_MESSAGE);
                        intent.putExtra(CONNECT_STATE, msg.what);
                        deviceComm.getContext().sendBroadcast(intent);
                    }
                    // Only success and failure reach the open listener; a close (2) instead
                    // releases the threads blocked in recv.
                    if (msg.what == 1) {
                        logger.d("connect success ");
                        deviceComm.openDeviceListener.onOpenSuccess();
                    } else if (msg.what == 0) {
                        logger.d("connect failed ");
                        deviceComm.openDeviceListener.onError(
                                ErrorCode.OPEN_DEVICE_FAIL.getCode(),
                                deviceComm.getErrorMessage(ErrorCode.OPEN_DEVICE_FAIL));
                    } else if (msg.what == 2) {
                        logger.d("connect close ");
                        /**
                         * 如果断开连接，需要唤醒所有当前等待的线程
                         */
                        for (DevicePackage.DevicePackageSequence devicePackageSequence : deviceComm.getDecoder()
                                .getLockPackageSequence()) {
                            // notify needs the monitor of the sequence object, and recv waits
                            // while holding that same monitor; each object has one waiter, so that
                            // recv wakes, finds the session disconnected and throws
                            // ConnectionCloseException.
                            synchronized (devicePackageSequence) {
                                devicePackageSequence.notify();
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Drives search and connect from adapter broadcasts; registerReceiver subscribes it to six
     * actions, and only the four handled below do more than log.
     */
    private static class BluezBroadcastReceiver extends BroadcastReceiver {

        private final BluetoothDeviceComm deviceComm;

        public BluezBroadcastReceiver(BluetoothDeviceComm deviceComm) {
            this.deviceComm = deviceComm;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.d(action);
            if (BluetoothAdapter.ACTION_STATE_CHANGED
                    .equals(action)) {
                // Integer.MIN_VALUE is the fallback for a missing extra; it matches no case, so
                // nothing happens.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        Integer.MIN_VALUE);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        logger.d(
                                "BluetoothAdapter.STATE_OFF");

                        break;
                    case BluetoothAdapter.STATE_ON:
                        logger.d(
                                "BluetoothAdapter.STATE_ON");
                        // STATE_ON follows an enable() issued by connect or startSearchDevice, and
                        // the pending action decides what to resume; a name connect checks bonded
                        // devices before scanning.
                        if (deviceComm.getAction() == ACTION_CONNECT) {
                            if (!StringUtils.isEmpty(deviceComm.deviceName)
                                    && deviceComm.remoteDevice == null) {
                                deviceComm.remoteDevice = deviceComm.findRemoteDeviceByName(deviceComm.deviceName);
                            }
                            if (deviceComm.remoteDevice == null) {
                                if (!deviceComm.bt.isDiscovering()) {
                                    deviceComm.bt.startDiscovery();
                                }
                            } else {
                                // Discovery is stopped first because an ongoing scan competes with
                                // the connection attempt.
                                deviceComm.bt.cancelDiscovery();
                                deviceComm.doConnect(deviceComm.remoteDevice);
                            }

                        } else if (deviceComm.getAction() == ACTION_SEARCH) {
                            if (!deviceComm.bt.isDiscovering()) {
                                deviceComm.bt.startDiscovery();
                            }

                        }
                        break;

                }

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                logger.d("found:%s %s", device.getName(), device.getAddress());
                // Search mode reports every found device; connect mode accepts only a
                // case-insensitive name match, and cancelling discovery then leads to the
                // discovery-finished branch, which connects to the stored device.
                if (deviceComm.getAction() == ACTION_SEARCH
                        && deviceComm.deviceSearchListener != null) {
                    deviceComm.deviceSearchListener.foundOneDevice(new DeviceInfo(device
                            .getName(), device.getAddress()));
                } else if (deviceComm.getAction() == ACTION_CONNECT
                        && device.getName() != null
                        && device.getName().equalsIgnoreCase(deviceComm.deviceName)) {
                    deviceComm.bt.cancelDiscovery();
                    deviceComm.remoteDevice = device;
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED
                    .equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                logger.d("bond state:%s %s",
                        device.getName(), device.getAddress());
                // Bond changes for other devices are ignored; only the device currently being
                // connected counts.
                if (deviceComm.remoteDevice != null
                        && device.getAddress().equals(deviceComm.remoteDevice.getAddress())) {
                    switch (device.getBondState()) {
                        case BluetoothDevice.BOND_NONE:
                            logger.d(
                                    "BOND_NONE");
                            // Passing null makes doConnect report failure to the listener instead
                            // of trying again.
                            deviceComm.doConnect(null);

                            break;
                        case BluetoothDevice.BOND_BONDING:
                            logger.d("正在配对......");
                            if (deviceComm.openDeviceListener instanceof OpenBluetoothDeviceListener) {
                                ((OpenBluetoothDeviceListener) deviceComm.openDeviceListener).onBluetoothBounding();
                            }
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            logger.d("完成配对");
                            // Once registerReceiverPair has run, bluetoothPairingRequest also gets
                            // this bond broadcast and opens the session itself; this check stops
                            // one bond from opening the session twice.
                            if (!deviceComm.registerReciverPair) {
                                deviceComm.doPairConnect(deviceComm.remoteDevice);
                            }
                            break;
                    }
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                // In connect mode, remoteDevice is the device ACTION_FOUND matched, or null when
                // none matched, in which case doConnect reports failure. In search mode the
                // listener is told and the receivers are dropped, ending the search.
                switch (deviceComm.getAction()) {
                    case ACTION_CONNECT:
                        deviceComm.doConnect(deviceComm.remoteDevice);
                        break;
                    case ACTION_SEARCH:
                        if (deviceComm.deviceSearchListener != null) {
                            deviceComm.deviceSearchListener.discoveryFinished();
                        }
                        deviceComm.unregisterReceiver();
                        break;
                }
            }
        }
    }

    /**
     * Starts as ACTION_NONE, for which none of the receiver's mode checks match.
     */
    private int action = ACTION_NONE;

    private OpenDeviceListener openDeviceListener;

    private DeviceSearchListener deviceSearchListener;

    private final Context context;

    private final DeviceDecoder decoder = DeviceDecoder.newDecoder();

    private final BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();

    /**
     * Target of the current connect, set by connect, by a name lookup or by a discovery match;
     * incoming bond and pairing broadcasts are compared with it by address.
     */
    private BluetoothDevice remoteDevice = null;

    private String deviceName = null;
    /**
     * Flags let unregisterReceiver unregister only what was registered, since
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered.
     */
    private boolean registerReceiver = false;
    private boolean registerReciverPair = false;

    private final BluezBroadcastReceiver bluezBroadcastReceiver;

    /**
     * Handles pairing prompts for the device doConnect is bonding: once it is bonded it opens the
     * session; otherwise it answers a PIN request with a fixed PIN and a confirmation request with
     * acceptance, both through BlueUtils.
     */
    private BroadcastReceiver bluetoothPairingRequest = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.d("receive PairingRequest Broadcast:" + intent.getAction());
            BluetoothDevice device = (BluetoothDevice) intent
                    .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (null == device) {
                logger.w("device is null");
                return;
            } else {
                logger.d("BluetoothDevice=%s", device);
            }

            // A local copy means the null check and the address comparison use the same reference
            // even if remoteDevice is reassigned meanwhile.
            BluetoothDevice targetDevice = remoteDevice;
            if (targetDevice == null
                    || !device.getAddress().equals(targetDevice.getAddress())) {
                logger.w("device is not the connecting device");
                return;
            }

            if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                doPairConnect(device);
            } else if (intent.getAction()
                    .equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
                // Integer.MIN_VALUE marks a missing variant extra and matches neither branch
                // below.
                int type = intent.getIntExtra("android.bluetooth.device.extra.PAIRING_VARIANT",
                        Integer.MIN_VALUE);
                logger.d("Pair type=" + type);
                if (type
                        == BluetoothDevice.PAIRING_VARIANT_PIN) {
                    if (!BlueUtils.setPin(device, "000000")) {
                        logger.e("setPin fail");
                    }
                }
                // Confirmation is sent for the passkey-confirmation variant and for variant value
                // 3.
                if (type
                        == BluetoothDevice.PAIRING_VARIANT_PASSKEY_CONFIRMATION
                        || type
                        == 3) {
                    if (!BlueUtils.setPairingConfirmation(device, true)) {
                        logger.e("setPairingConfirmation fail");
                    }
                }
            }

        }
    };

    /**
     * The session gets this object's handler and the same decoder that recv and close use, so
     * connection results come back as DeviceHandler messages.
     */
    private final BluetoothSession session = new BluetoothSession(new DeviceHandler(this), decoder);

    /**
     * Threads currently blocked in recv; copy-on-write lets cancel iterate while recv's finally
     * block removes entries.
     */
    private List<Thread> waitThreads = new CopyOnWriteArrayList<Thread>();

    public BluetoothDeviceComm(Context context) {
        super(context);
        this.context = context;
        bluezBroadcastReceiver = new BluezBroadcastReceiver(this);
    }

    /**
     * 寻找蓝牙设备
     */
    @Override
    public void startSearchDevice(final DeviceSearchListener deviceSearchListener) {
        // The listener is stored before registering so the first ACTION_FOUND can report to it;
        // enable() is asynchronous, so when Bluetooth is off, discovery starts from the STATE_ON
        // broadcast.
        this.deviceSearchListener = deviceSearchListener;
        setAction(ACTION_SEARCH);
        /**
         * 注册接收器
         */
        registerReceiver();
        if (!bt.isEnabled()) {
            bt.enable();
        } else {
            if (!bt.isDiscovering()) {
                bt.startDiscovery();
            }
        }
    }

    /**
     * 停止查找设备
     */
    @Override
    public void stopSearchDevice() {
        bt.cancelDiscovery();
    }

    /**
     * 连接设备
     */
    @Override
    public void connect(String deviceName, final OpenDeviceListener openDeviceListener) {
        // Name connect: bonded devices are tried first, then discovery, whose found device is
        // connected when discovery finishes. Bluetooth listeners get onBluetoothBounding up front,
        // before any bonding has started.
        this.deviceName = deviceName;
        this.openDeviceListener = openDeviceListener;
        if (openDeviceListener instanceof OpenBluetoothDeviceListener) {
            ((OpenBluetoothDeviceListener) openDeviceListener).onBluetoothBounding();
        }
        setAction(ACTION_CONNECT);
        registerReceiver();
        if (bt != null && !bt.isEnabled()) {
            bt.enable();
        } else if (bt.isEnabled()) {
            remoteDevice = findRemoteDeviceByName(deviceName);
            if (remoteDevice != null) {
                doConnect(remoteDevice);
            } else {
                if (!bt.isDiscovering()) {
                    bt.startDiscovery();
                }
            }
        }
    }

    @Override
    public void connect(DeviceInfo deviceInfo, final OpenDeviceListener openDeviceListener) {
        // 1: 蓝牙通道
        if (deviceInfo.getDeviceChannel() == 1) {
            // Only channel 1 is handled; for other channels the listener is never called.
            remoteDevice = bt.getRemoteDevice(deviceInfo.getAddress());
            connect(remoteDevice, openDeviceListener);
        }
    }

    /**
     * 连接到设备
     */
    public void connect(BluetoothDevice bluetoothDevice,
                        final OpenDeviceListener openDeviceListener) {
        this.remoteDevice = bluetoothDevice;
        this.openDeviceListener = openDeviceListener;
        logger.d("start open bluetooth device");
        if (openDeviceListener instanceof OpenBluetoothDeviceListener) {
            ((OpenBluetoothDeviceListener) openDeviceListener).onBluetoothBounding();
        }
        setAction(ACTION_CONNECT);
        // Receivers are registered only when the adapter must first be enabled, so STATE_ON can
        // continue the connect; with the adapter already on, bonding relies on the pairing
        // receiver that doConnect registers.
        if (bt != null && !bt.isEnabled()) {
            registerReceiver();
            bt.enable();
        } else if (bt.isEnabled()) {
            setAction(ACTION_CONNECTING);
            doConnect(this.remoteDevice);
        }
    }

    /**
     * One receiver is registered with six filters, and a single unregisterReceiver call removes
     * all of them.
     */
    private void registerReceiver() {
        registerReceiver = true;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        context.registerReceiver(bluezBroadcastReceiver, filter);

        filter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        context.registerReceiver(bluezBroadcastReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(bluezBroadcastReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        context.registerReceiver(bluezBroadcastReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context.registerReceiver(bluezBroadcastReceiver, filter);
        filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bluezBroadcastReceiver, filter);
    }

    /**
     * Listens for pairing requests and bond changes on the separate bluetoothPairingRequest
     * receiver, set up only when a bond has to be created.
     */
    private void registerReceiverPair() {
        registerReciverPair = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(bluetoothPairingRequest, filter);
    }

    /**
     * Runs after every session result, at the end of a search and on close; because both flags are
     * cleared, repeated calls do nothing.
     */
    private void unregisterReceiver() {
        if (context != null && registerReceiver) {
            context.unregisterReceiver(bluezBroadcastReceiver);
        }
        if (context != null && registerReciverPair) {
            context.unregisterReceiver(bluetoothPairingRequest);
        }
        registerReceiver = false;
        registerReciverPair = false;
    }

    /**
     * A null device means no target was found, and the listener is told. A BOND_NONE device is
     * bonded first, and the session opens later from a pairing or bond broadcast; in any other
     * bond state the session opens at once.
     */
    private void doConnect(BluetoothDevice device) {
        if (device == null) {
            if (openDeviceListener instanceof OpenBluetoothDeviceListener) {
                ((OpenBluetoothDeviceListener) openDeviceListener).onDetectNoBlueTooth();
            } else {
                openDeviceListener.onError(ErrorCode.OPEN_DEVICE_FAIL.getCode(), ErrorCode.OPEN_DEVICE_FAIL.getDefaultMessage());
            }
            return;
        }

        if (device != null && device.getBondState() == BluetoothDevice.BOND_NONE) {
            logger.d("开始配对设备");
            registerReceiverPair();
            BlueUtils.createBond(device);
        } else {
            doPairConnect(device);
        }

    }

    /**
     * 建立连接
     */
    private synchronized void doPairConnect(BluetoothDevice device) {
        session.open(device);
    }

    /**
     * 通过名字找到已经配对成功的设备(设备适配上)
     */
    private BluetoothDevice findRemoteDeviceByName(String deviceName) {
        // Only bonded devices are searched; an empty set or no name match returns null, and the
        // callers then fall back to discovery.
        Set<BluetoothDevice> devices = bt.getBondedDevices();
        if (devices.size() > 0) {
            for (BluetoothDevice device : devices) {
                if (device.getBondState() == BluetoothDevice.BOND_BONDED && device.getName() != null && device.getName().equalsIgnoreCase(deviceName)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * Fails with ConnectionException both when the session is not connected and when the session
     * reports that the write failed.
     */
    @Override
    public void write(DevicePackage pack) {
        /**
         * 如果底层未连接，写码包异常
         */
        if (!session.connected()) {
            throw new ConnectionException(this);
        }
        if (!session.write(pack.getPackData())) {
            throw new ConnectionException(this);
        }
    }

    @Override
    public synchronized DevicePackage recv(int packType, byte packMSB, int timeout) {

        DevicePackage devicePackage = null;
        DevicePackage.DevicePackageSequence devicePackageSequence = new DevicePackage.DevicePackageSequence(packType, packMSB);
        /**
         * 将等待的锁对象存储等待列表(连接关闭时能唤醒所有等待的线程)
         */
        getDecoder().getLockPackageSequence().add(devicePackageSequence);
        Thread currentThread = Thread.currentThread();
        try
        {
            synchronized (devicePackageSequence)
            {
                /**
                 * 如果设备解码器已经有码包了，不需要等待，继续往下执行代码解析
                 */
                if (!decoder.exists(devicePackageSequence))
                {
                    // wait is skipped when a matching package is already decoded; wait(0) has no
                    // time limit and returns only on notify or interruption.
                    logger.d("wait recv %s",
                            devicePackageSequence);
                    waitThreads.add(currentThread);
                    // 阻塞线程
                    devicePackageSequence.wait(timeout);
                }
                /**
                 * 判断底层连接是否关闭，如果关闭了，需要抛出异常说明连接关闭
                 */
                if (!session.connected()) {
                    throw new ConnectionCloseException(this);
                }
                /**
                 * 如果没有等到数据，则说明超时
                 */
                if (!decoder.exists(devicePackageSequence))
                {
                    throw new TimeoutException(this);
                }
                /**
                 * 从设备解码器中取出有用的码包
                 */
                devicePackage = decoder.getDevicePackageAndRemove(devicePackageSequence);
                /**
                 * 判断是否是返回的错误码包
                 */
                if (devicePackage.getPackType() == DevicePackage.PackageType.ACK_ERROR.getType())
                {
                    ErrorCode errorCode = ErrorCode.convert(devicePackage.getBody()[0]);
                    throw new MPOSException(errorCode, this);
                }

            }

        } catch (InterruptedException e) {
            // Interruption comes from cancel() and surfaces as a CANCEL error.
            throw new MPOSException(ErrorCode.CANCEL, this);
        } finally {
            /**
             * 注销锁对象
             */
            if (waitThreads.contains(currentThread)) {
                waitThreads.remove(currentThread);
            }
            getDecoder().getLockPackageSequence().remove(devicePackageSequence);
        }

        return devicePackage;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Interrupts every thread blocked in recv, making each one throw CANCEL.
        for (Thread thread : waitThreads)
        {
            thread.interrupt();
        }

    }

    @Override
    public boolean connected() {
        return session.connected();
    }

    @Override
    public void close() {
        // The decoder is emptied and the session closed before the waiters are notified, so each
        // waiter sees a closed session, throws ConnectionCloseException, and does not pick up
        // leftover data.
        decoder.reset();
        decoder.clear();
        session.close();
        for (DevicePackage.DevicePackageSequence devicePackageSequence : getDecoder().getLockPackageSequence()) {
            synchronized (devicePackageSequence) {
                devicePackageSequence.notify();
            }
        }
        getDecoder().getLockPackageSequence().clear();
        unregisterReceiver();
    }

    public DeviceDecoder getDecoder() {
        return decoder;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * synchronized on the instance, as are recv and doPairConnect, so a mode change waits while
     * another thread holds the lock inside either of them.
     */
    private synchronized void setAction(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }


}
