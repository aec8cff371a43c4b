package com.newland.cswiper;

import java.sql.Date;

/**
 * 新大陆刷卡器的操作集合；音频(ME11)与蓝牙(ME30)共用一个实现CSwiper
 */
abstract class CSwiperBase {

    protected abstract CNLSwiperListener getDelegate();

    protected abstract void setDelegate(CNLSwiperListener listener);

    public abstract void getKSN();

    public abstract boolean isDevicePresent();

    public abstract void connectBluetoothDevice(int nMode, String strAddress);

    public abstract void disconnectBT();

    public abstract void setAmount(String amount, String cashbackAmount, String ip);

    public abstract void setPosTime(Date dt);

    public abstract void startCSwiper(int ksnType, byte[] cardInfo, byte[] cardMeta, byte[] pinKey, int timeOut);

    public abstract void doEmvApp();

    public abstract void sendOnlineProcessResult(String onlineProcessResult);

    public abstract void stopCSwiper();

    /**
     * 释放后不再向监听者回调
     */
    public void deleteCSwiper() {
        setDelegate(null);
    }
}
