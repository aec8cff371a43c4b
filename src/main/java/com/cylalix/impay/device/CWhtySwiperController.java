/*
 * Declares what a card-reading and printing device controller must offer: presence check,
 * Bluetooth connect and disconnect, starting and stopping a read with a timeout, setting amounts,
 * passing back the online processing result, reading the KSN, and several print calls that report
 * success as a boolean.
 */
package com.cylalix.impay.device;

import com.jf.template.model.SalesSlipModel;

public interface CWhtySwiperController {
    boolean isDevicePresent();
    void disconnectBT();
    void restartCSwiper();
    boolean printCustomSalesSlip(byte PrintStatuFlag, Object printData);
    void printData(String printDataString);
    boolean printSalesSlip(SalesSlip slip, byte itemFlag, byte[] Title);
    boolean printSalesSlip(SalesSlipModel salesSlipModel, byte itemFlag);
    boolean reprintSalesSlip();
    boolean printSignature(byte[] printImageData);
    void setAmount(String amout, String cashbackAmount,
                   String currencyTypeUnit, int currencyType);
    boolean connectBluetoothDevice(int timeout, String deviceName);
    void startCSwiper(int timeout, byte[] track1Info, byte[] track2Info,
                                  int flag);
    public void sendOnlineProcessResult(String onlineProcessResult);
    void stopCSwiper();
    String getCSwiperKsn();
}
