package com.newland.cswiper;

import android.content.Context;

import java.sql.Date;

/**
 * 新大陆刷卡器对外接口，操作交给CSwiper
 */
public class CNLSwiperController {

    private CSwiperBase swiper;

    public CNLSwiperController(Context context, CNLSwiperListener listener) {
        swiper = new CSwiper(context, listener);
    }

    public void getKSN() {
        swiper.getKSN();
    }

    public boolean isDevicePresent() {
        return swiper.isDevicePresent();
    }

    public void connectBluetoothDevice(int nMode, String strAddress) {
        swiper.connectBluetoothDevice(nMode, strAddress);
    }

    public void disconnectBT() {
        swiper.disconnectBT();
    }

    public void setAmount(String amount, String cashbackAmount, String ip) {
        swiper.setAmount(amount, cashbackAmount, ip);
    }

    public void setPosTime(Date dt) {
        swiper.setPosTime(dt);
    }

    public void startCSwiper(int ksnType, byte[] cardInfo, byte[] cardMeta, byte[] pinKey, int timeOut) {
        swiper.startCSwiper(ksnType, cardInfo, cardMeta, pinKey, timeOut);
    }

    public void doEmvApp() {
        swiper.doEmvApp();
    }

    public void stopCSwiper() {
        swiper.stopCSwiper();
    }

    public void deleteCSwiper() {
        swiper.deleteCSwiper();
    }
}
