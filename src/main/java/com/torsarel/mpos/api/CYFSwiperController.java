/*
 * Adapts a callback-style swiper API onto the YFMPos singleton for the given context. setAmount
 * stores the amount and transaction type that startCSwiper later reads, so it must run first for
 * anything but a query. startCSwiper builds an OpenReadCard and runs a new CSwiperTask. The class
 * also receives connection, reset, device-data and online-processing callbacks from YFMPos and
 * forwards them to the CSwiperStateChangedListener.
 */
package com.torsarel.mpos.api;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.torsarel.mpos.DeviceInfo;
import com.torsarel.mpos.ErrorCode;
import com.torsarel.mpos.YFLog;
import com.torsarel.mpos.YFMPos;
import com.torsarel.mpos.listener.OpenBluetoothDeviceListener;
import com.torsarel.mpos.listener.ReaderListeners;
import com.torsarel.mpos.listener.SetListeners;
import com.torsarel.mpos.model.TrxType;
import com.torsarel.mpos.model.syn.OpenReadCard;
import com.torsarel.mpos.tlv.TLVCollection;
import com.torsarel.mpos.tlv.support.BERTLV;
import com.torsarel.mpos.utils.ByteUtils;
import com.torsarel.mpos.utils.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 刷卡器指令维护类
 */
public class CYFSwiperController implements OpenBluetoothDeviceListener,SetListeners.PBOCOnlineDataProcessListener,ReaderListeners.GetDeviceDataListener,SetListeners.ResetListener{
	private static final YFLog logger=YFLog.getLog(CYFSwiperController.class);
	private static final String CHARSET="GB2312";
	private final YFMPos mpos;
	
	private final CSwiperStateChangedListener listener;
	private final Context context;
	/**
	 * Stays QUERY until setAmount converts the given code.
	 */
	private TrxType transactionType=TrxType.QUERY;
	private String amount;
	
	
	public CYFSwiperController(Context context,CSwiperStateChangedListener listener) {
       this.context = context;
	   this.listener = listener;
	   mpos = YFMPos.getInstance(this.context);
	}
	 
   public YFMPos getMpos() {
	    return mpos;
	}
	
	public void restartCSwiper(){
		try{
			mpos.reset(this);
		}catch(Exception ex){
			logger.e(ex.getMessage(), ex);
		}
	}
	
	public void stopCSwiper(){
		mpos.getDeviceComm().cancel();
	}
	
	public void setAmount(String amount, String amountDescribe, String currencyCode, int transactionType){
		this.amount = amount;
	    this.transactionType = TrxType.convert(transactionType);
	}

	public void getCSwiperKsn(){
	    // Reply arrives in onGetDeviceDataSuccess, decoded as GB2312.
	    mpos.getDeviceData(0x9FFF,0,this);
	}

	/**
	 * 开始刷卡
	 */
	public void startCSwiper(int ctrlmode, byte[] random, byte[] appendData, int timeout) {
		OpenReadCard readCard = new OpenReadCard();
		int randomLength = random != null ? random.length : 0;
		// Joins random then appendData, treating null as empty; e.g. 4 + 3 bytes gives 7.
		byte[] data = new byte[randomLength + (appendData != null ? appendData.length : 0)];
		if (random != null) {
			System.arraycopy(random, 0, data, 0, randomLength);
		}
		if (appendData != null) {
			System.arraycopy(appendData, 0, data, randomLength, appendData.length);
		}
		readCard.setCustomData(data);
		readCard.setTimeout((byte)timeout);
		readCard.setTrxType(transactionType);
		// Amount is a cents string, e.g. "1234" becomes 12.34; readIc multiplies it back by 100.
		readCard.setTrxMoney((StringUtils.isEmpty(amount) ? 0.0 : Integer.parseInt(amount)/100.0));
		// random also serves as flowNo for the no-PIN pinBlock.
		new CSwiperTask(mpos.getDeviceComm(), readCard, random, listener).execute();
	}
	
	public boolean isDevicePresent() {
		return mpos.connected();
	}

	/**
	 * IC卡数据回传步骤
	 */
	public void sendOnlineProcessResult(String tlv) {
		// Result returns through onWriteProcessSuccess or onError.
		mpos.onlineDataProcess(ByteUtils.hexToByte(tlv),this);
	}

	/**
	 * 打开蓝牙设备
	 */
	public void connectBluetoothDevice(int bondtime, String blueToothAddress) {
		DeviceInfo di = new DeviceInfo();
		di.setDeviceChannel(1);
		di.setAddress(blueToothAddress);
		mpos.connect(di, this);
	}

	/**
	 * 断开蓝牙设备
	 */
	public void disconnectBT() {
		// Closes the device, then disables the default adapter when one exists.
		mpos.close();
        BluetoothAdapter bt=BluetoothAdapter.getDefaultAdapter();   
        if(bt != null){
            bt.disable(); 
        }
	}

	/**
	 * 打印
	 */
	public void printData(String data) {
		
	}
    
	public void onOpenSuccess(){
		listener.onBluetoothBounded();
	}

	public void onError(int errCode, String errDesc){
		// Known codes map to specific listener calls, and the rest go to onError.
		if(errCode == ErrorCode.DEVICE_CLOSE.getCode()){
			listener.onDetectNoBlueTooth();
		} else if(errCode == ErrorCode.TIMEOUT.getCode()){
			listener.onTimeout();
		} else if(errCode == ErrorCode.INTERRUPTED.getCode()){
			listener.onInterrupted();
		} else{
			listener.onError(errCode, errDesc);
		}
	}

	public void onWriteProcessSuccess(byte[] icdata) {
	    TLVCollection tlvs=new TLVCollection();
	    tlvs.decode(BERTLV.class, icdata, 0, icdata.length);
	    byte[] trxResult=(byte[])tlvs.getValue(0x0000DF75);
	    // A missing DF75 tag defaults to 2; result 2 reports 1, and any other value reports 0.
	    int result=2;
	    if(trxResult != null){
	        result=trxResult[0]&0xFF;
	    }
	    byte[] resultScript=(byte[])tlvs.getValue(0x0000DF31);
	    listener.onICResponse(result==2?1:0,resultScript,icdata);
	}
	
	public void onResetSuccess(){
		
	}
	
	public void onBluetoothBounded() {
		
	}

	public void onBluetoothBounding() {
		listener.onBluetoothBounding();
	}

	public void onDetectNoBlueTooth() {
		listener.onDetectNoBlueTooth();
	}

	public void onGetDeviceDataSuccess(byte[] data){
		try {
			listener.onGetKsnCompleted(new String(data,CHARSET));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
