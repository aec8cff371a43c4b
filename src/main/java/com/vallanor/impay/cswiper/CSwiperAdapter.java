/*
 * Base class for the card reader drivers. It holds the state they share: the pin block, the
 * write-back flag and a device type. Most operations get an empty default, so each driver
 * overrides only what its reader supports. The startCSwiper and setAmount overloads differ by
 * argument shape and by each reader library's transaction type. A caller must use the overload its
 * driver implements, since the defaults do nothing or return false or null.
 */
package com.vallanor.impay.cswiper;

import android.content.Context;

import com.bbpos.cswiper.CSwiperController;
import com.dspread.xpos.QPOSService;
import com.zaldalia.p27.lib.jifu.CTransType;
import com.vallanor.impay.data.PayInfo;
import com.itron.protol.android.TransactionInfo;
import com.calrodex.cardswiper.CSHXYSwiperController;

public abstract class CSwiperAdapter {
  private static CSwiperAdapter m_Instance;

  private static final long serialVersionUID = -7620435178023928252L;
  private CSwiperController cBbposSwiper;
  private boolean needWriteBackIC;
  private CSwiperStateListener listener;
  private String pin;
  private Context context;
  private int deviceType;

  /**
   * CPinposSwiper overrides this with a fixed code, so setDeviceType has no effect on what that
   * driver reports.
   */
  public int getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(int deviceType) {
    this.deviceType = deviceType;
  }

  public boolean isNeedWriteBackIC() {
    return needWriteBackIC;
  }

  public void setNeedWriteBackIC(boolean needWriteBackIC) {
    this.needWriteBackIC = needWriteBackIC;
  }

  public String getPin() {
    return pin;
  }

  /**
   * Written by a driver when a result carries a pin block, as CPinposSwiper does; getPin returns
   * the latest one, or null before any.
   */
  public void setPin(String pin) {
    this.pin = pin;
  }

  public void disconnectBT() {

  };

  public abstract String getKsn();

  public abstract void getKSN();

  public abstract boolean isDevicePresent();

  public void connectCSwiper() {

  };

  /**
   * The default reports failure; CPinposSwiper calls it first and returns its own result instead.
   */
  public boolean connectBlueToothCSwiper(String address) {
    return false;
  };

  public boolean boundBlueToothCSwiper(String address) {
    return false;
  }
  
  public void startCSwiper(String trequay, String randomNum, String amount,int payType, int timeout){
	  
  }

  public void startCSwiper(String trequay, String randomNum) {
    
  }

  public void startCSwiper(int ctrlmode,byte[] random,byte[] appenddata,int timer) {}
  
  public void startCSwiper(int ctrlmode,byte[] random, String money,byte[] appendData,int timeOut,TransactionInfo info){
	  
  }

  public void writeBackICData(String result, byte[] arg) {

  }

  public void resetCSwiper(){
	  
  }
  
  public void stopCSwiper() {

  }

  public void releaseCSwiper() {

  }

  /**
   * Every driver must implement this; CPinposSwiper returns null.
   */
  public abstract String startCSwiperEx(byte[] mainkeyindex, byte[] subkeyindex, String spAmount);
  
  public void detectNoBlueTooth(){
	  
  }
  public void setDetectDeviceChange(boolean bl){
	  
  }
/**
 * Returns null unless a driver overrides it.
 */
public CswiperDecodeResult startCSwiperEx(int ctrlmode,byte[] random, String money,byte[] appendData,int timeOut,TransactionInfo info){

	return null;
}

public void printData(String orderData) {
	
}

public void setAmount(String transactionAmount,String cashbackAmount,String currencyCode,int payType) {
	
}
public void setAmount(String transactionAmount,String cashbackAmount,String currencyCode,QPOSService.TransactionType newBANKCARDPAYMENT) {
	
}
public void setAmount(String transactionAmount,String cashbackAmount,String currencyCode,CSHXYSwiperController.TransactionType newBANKCARDPAYMENT) {
	
}
public void setAmountForDL(String transactionAmount,String cashbackAmount,String currencyCode,CTransType newBANKCARDPAYMENT) {
	
}

public void setAmountForSZ(String transactionAmount,String cashbackAmount,String currencyCode,com.zenrebex.anf01.lib.jifu.CTransType newBANKCARDPAYMENT) {
	
}
public void startCSwiper(String trequay, String randomNum, PayInfo payInfo) {
    
}
}
