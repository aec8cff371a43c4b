/*
 * Runs one card-reading transaction on a background thread. It opens card reading on the device,
 * waits for the swipe report, reads magnetic or IC card data, asks for a PIN, and then reads the
 * KSN and PSAM values. Progress codes passed to publishProgress become listener callbacks in
 * onProgressUpdate, and the integer result of doInBackground is mapped to timeout, error or cancel
 * callbacks in onPostExecute. The card fields, random value, MAC and PIN block are filled during
 * the background run and read by the COMPLETE callback, so they must be set before COMPLETE is
 * published.
 */
package com.torsarel.mpos.api;

import android.os.AsyncTask;

import com.torsarel.mpos.AbstractDeviceComm;
import com.torsarel.mpos.DeviceComm;
import com.torsarel.mpos.DevicePackage;
import com.torsarel.mpos.ErrorCode;
import com.torsarel.mpos.PackageBuilder;
import com.torsarel.mpos.YFLog;
import com.torsarel.mpos.exception.MPOSException;
import com.torsarel.mpos.model.ReadCardModel;
import com.torsarel.mpos.model.syn.OpenReadCard;
import com.torsarel.mpos.model.syn.ReadPin;
import com.torsarel.mpos.tlv.TLVCollection;
import com.torsarel.mpos.tlv.support.BERTLV;
import com.torsarel.mpos.utils.ByteUtils;
import com.torsarel.mpos.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * 刷卡器异步调度维护类
 *
 */
public class CSwiperTask extends AsyncTask<Void, Object, Integer> {
	/**
	 * Encoding used in decode to turn cardholder name bytes into text.
	 */
	private final static String CHARSET = "GB2312";
	private static final YFLog logger = YFLog.getLog(CSwiperTask.class);
	private final CSwiperStateChangedListener listener;
	private final DeviceComm deviceComm;
	private final OpenReadCard openReadCard;
	private final byte[] flowNo;
	
	/**
	 * Progress codes sent as the first publishProgress argument and dispatched in
	 * onProgressUpdate.
	 */
	private static final int WAITINGFORCARDSWIPE = 0;
	private static final int DETECTICC = 1;
	private static final int DECODINGSTART = 2;
	private static final int READ_CARD_DATA = 3;
	private static final int COMPLETE = 5;
	
	private boolean isIC = false;
	private byte[] magnetic = null;
	private byte[] ic = null;
	/**
	 * Four bytes copied from the card response by whichever reader runs; passed to the PIN request
	 * and reported as hex on completion.
	 */
	private byte[] random = new byte[4];
	private byte[] encTracks = null;
	private byte[] iccData = null;
	/**
	 * Eight-byte MAC that follows the encrypted data in either card response.
	 */
	private byte[] cardMAC = new byte[8];
	private String psam = null;
	private String ksn = null;
	private String pinBlock = null;
	
	private String maskedPAN;
	private String expiryDate;
	private String cardHolderName;
	private int track1Length;
	private int track2Length;
	private int track3Length;

	public CSwiperTask(DeviceComm deviceComm, OpenReadCard openReadCard,byte[] flowNo,
			CSwiperStateChangedListener listener) {
		this.listener = listener;
		this.deviceComm = deviceComm;
		this.openReadCard = openReadCard;
		this.flowNo=flowNo;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			logger.d("请求刷卡");
			// 等待刷卡
			publishProgress(WAITINGFORCARDSWIPE);
			DevicePackage ack = deviceComm.execute(PackageBuilder.syn(0x0304, openReadCard.encode()));
			logger.d("等待刷卡上报结果");
			
			// Waits for the swipe report for the open-card timeout plus one second, in
			// milliseconds; a 60 s timeout waits 61000 ms.
			DevicePackage recv = deviceComm.recv(0x0302, PackageBuilder.getNextPackageSequence(), (openReadCard.getTimeout()+1)*1000);
			// The report is acknowledged before its body is inspected, so every branch below,
			// including the error branches, has already answered the device.
			deviceComm.write(PackageBuilder.ackSucc(recv.getIndex(), recv.getCmd()));
			// 开始解码
			publishProgress(DECODINGSTART);
			byte[] recvData = recv.getBody();
			if (recvData == null) {
				return ErrorCode.UNKNOWN.getCode();
			}
			// 已完成刷卡
			if (recvData[0] == 0x00 || recvData[0] == 0x06) {
				// 磁条卡
				int code = readMagnetic(ack);
				if (code != ErrorCode.SUCC.getCode()) {
					return code;
				}
			} else if (recvData[0] == 0x01 || recvData[0] == 0x02) { 	// 磁条卡刷卡错误
				return ErrorCode.SWIPER_FAIL.getCode();
			} else if (recvData[0] == 0x03) { 				// 超时
				return ErrorCode.SWIPER_TIMEOUT.getCode();
			} else if (recvData[0] == 0x04) { 				// 取消
				return ErrorCode.CANCEL.getCode();
			} else if (recvData[0] == 0x05) { 				// IC卡
				int code = readIc(ack);
				if (code != ErrorCode.SUCC.getCode()) {
					return code;
				}
			}
			// 读取pin
			int code = readPin();
			if(code != ErrorCode.SUCC.getCode()){
				return code;
			}
			// 读取 KSN
			byte[] body = new byte[4];
			logger.d("读取KSN");
			body[0] = (byte) 0x9f;
			body[1] = (byte) 0xff;
			ack = deviceComm.execute(PackageBuilder.syn(0x0105, body));
			// Length bytes 0x0A 0x00 give 10 characters read from offset 2.
			ksn = new String(ack.getBody(), 2, ByteUtils.byteToIntLE(ack.getBody()[0], ack.getBody()[1]));
			// 读取 PSAM
			logger.d("读取 PSAM卡号");
			body[0] = (byte) 0x9f;
			body[1] = (byte) 0xfe;
			ack = deviceComm.execute(PackageBuilder.syn(0x0105, body));
			psam = new String(ack.getBody(), 2, ByteUtils.byteToIntLE(ack.getBody()[0], ack.getBody()[1]));
			logger.d("执行结束");
			// Reached only after every read has succeeded. The listener receives the KSN and PSAM
			// joined into one string.
			publishProgress(COMPLETE);
		} catch(MPOSException ex) {
			logger.e(ex.getMessage(), ex);
			return ex.getErrorCode();
		} catch (Exception ex) {
			logger.e(ex.getMessage(), ex);
			return ErrorCode.UNKNOWN.getCode();
		}
		return ErrorCode.SUCC.getCode();
	}

	@Override
	protected void onProgressUpdate(Object... args) {
		// Every publishProgress call passes an int first, so the cast holds.
		Integer state = (Integer) args[0];
		if (state == WAITINGFORCARDSWIPE) { 			// 等待刷卡
			listener.onWaitingForCardSwipe();
		} else if (state == DETECTICC) { 				// 提示请插入IC卡
			listener.onDetectIcc();
		} else if (state == DECODINGSTART) { 			// 正在解密
			listener.onDecodingStart();
		} else if (state == READ_CARD_DATA) { 			// 读取磁条卡数据，不做处理
		} else if (state == COMPLETE) { 				// 执行完成
			listener.onDecodeCompleted(null,ksn + psam, ByteUtils.byteToHex(encTracks), track1Length, track2Length, track3Length,
					ByteUtils.byteToHex(random), maskedPAN, expiryDate, cardHolderName, isIC ? "1" : "0", ByteUtils.byteToHex(cardMAC), ByteUtils.byteToHex(iccData),isIC,pinBlock);
		}
	}
	
	@Override
	protected void onPostExecute(Integer code) {

		// Success triggers no callback here because the data was already delivered through
		// COMPLETE.
		if(code != ErrorCode.SUCC.getCode()){
			if(code == ErrorCode.SWIPER_TIMEOUT.getCode() || code == ErrorCode.INPUT_PASSWORD_TIMEOUT.getCode()){//超时
				listener.onTimeout();
			} else if (code == ErrorCode.SWIPER_FAIL.getCode()) { //刷卡失败
				listener.onDecodeError(CSwiperStateChangedListener.DecodeResult.DECODE_SWIPE_FAIL);
			} else if (code == ErrorCode.UNKNOWN.getCode()) { //未知失败
				listener.onDecodeError(CSwiperStateChangedListener.DecodeResult.DECODE_UNKNOWN_ERROR);
			} else if (code == ErrorCode.CANCEL.getCode() || code == ErrorCode.CANCEL_INPUT_PASSWORD.getCode()) { //用户取消
				listener.onTradeCancel();
			} else{
				// Codes without a dedicated callback go to onError with the message text from the
				// device comm, which this cast requires to be an AbstractDeviceComm.
				listener.onError(code, ((AbstractDeviceComm)deviceComm).getErrorMessage(code));
			} 
		} 
	}

	/**
	 * 读磁条卡
	 * @throws InterruptedException
	 */
	private int readMagnetic(DevicePackage ack) throws InterruptedException {
		isIC = false;
		// 获取加密数据
		Thread.sleep(200);
		DevicePackage dp = deviceComm.execute(PackageBuilder.syn(0x0305));
		publishProgress(READ_CARD_DATA, ReadCardModel.MAGNETIC_CARD, dp.getBody());
		magnetic = dp.getBody();
		// Layout: bytes 15-18 are the random value, byte 23 is the encrypted length L, the next L
		// bytes are encrypted card data, then comes the 8-byte MAC. L = 40 needs at least 72
		// bytes, with the MAC at 64-71.
		if (magnetic == null || magnetic.length < 24) {
			return ErrorCode.SWIPER_FAIL.getCode();
		} 
		
		System.arraycopy(magnetic, 15, random, 0, random.length);
		int encDataLen = magnetic[23] & 0x000000FF;
		if (magnetic.length < 24 + encDataLen + cardMAC.length) {
			return ErrorCode.SWIPER_FAIL.getCode();
		}
		byte[] encData = new byte[encDataLen];
		System.arraycopy(magnetic, 24, encData, 0, encDataLen);
		decode(encDataLen, encData);
		System.arraycopy(magnetic, encDataLen + 24, cardMAC, 0, cardMAC.length);
		
		return ErrorCode.SUCC.getCode();
	}

	/**
	 * 读取ic卡
	 * @throws InterruptedException
	 */
	private int readIc(DevicePackage ack) throws InterruptedException {
		isIC = true;
		publishProgress(DETECTICC);
		logger.d("开始执行PBOC标准流程");
		Thread.sleep(200);
		ByteArrayOutputStream out = new ByteArrayOutputStream(100);
		TLVCollection tlvs = new TLVCollection();
		// 金额
		long money = Math.round(openReadCard.getTrxMoney() * 100);
		tlvs.add(new BERTLV(0x00009F02, ByteUtils.hexToByte(StringUtils.leftAddZero(money, 12))));
		// 非金额(元)
		tlvs.add(new BERTLV(0x00009F03, new byte[6]));
		// 交易类型
		tlvs.add(new BERTLV(0x00009C, openReadCard.getTrxType().getValue()));
		// 工作方式
		tlvs.add(new BERTLV(0x0000DF7C, (byte)0x01));
		// 是否支持脱机模式
		tlvs.add(new BERTLV(0x0000DF71, (byte)0x01));
		// 指定电子现金交易类型
		tlvs.add(new BERTLV(0x0000DF72, (byte)0x01));
		// 双卡操作流程（此处为0）
		tlvs.add(new BERTLV(0x0000DF73, (byte)0x00));
		tlvs.encode(out);
		deviceComm.execute(PackageBuilder.syn(0x0503, out.toByteArray()));
		logger.d("等待接收上报执行PBOC标准流程结果");
		
		// Waits up to 60 s for the PBOC result; a status byte of 0x07 counts as a failed read.
		DevicePackage recv = deviceComm.recv(0x0504, PackageBuilder.getNextPackageSequence(),60000);
		deviceComm.write(PackageBuilder.ackSucc(recv.getIndex(), recv.getCmd()));
		if (recv.getBody() == null || recv.getBody()[0] == 0x07) {
			return ErrorCode.SWIPER_FAIL.getCode();
		}
		logger.d("获取数据PBOC标准流程结果");
		Thread.sleep(200);
		// The data is fetched and the end-PBOC command is sent before the data is validated, so
		// the device flow is closed even when the data is rejected.
		ic = deviceComm.execute(PackageBuilder.syn(0x0505)).getBody(); 
		logger.d("结束PBOC流程指令");
		deviceComm.execute(PackageBuilder.syn(0x0509));
		
		// Layout: bytes 7-10 are the random value, byte 15 is the length L, then come L encrypted
		// bytes, the 8-byte MAC, and the ICC data to the end. With L = 40 and 100 bytes, the MAC
		// sits at 56-63 and iccData is the last 36 bytes.
		if (ic == null || ic.length < 16) {
			return ErrorCode.SWIPER_FAIL.getCode();
		}
		System.arraycopy(ic, 7, random, 0, random.length);
		int encDataLen = ic[15] & 0x000000FF;
		if (ic.length < encDataLen + 16 + cardMAC.length) {
			return ErrorCode.SWIPER_FAIL.getCode();
		}
		byte[] encData = new byte[encDataLen];
		System.arraycopy(ic, 16, encData, 0, encDataLen);
		decode(encDataLen, encData);
		System.arraycopy(ic, encDataLen + 16, cardMAC, 0, cardMAC.length);
		int iccdataLen = ic.length - (encDataLen+24);
		iccData = new byte[iccdataLen];
		System.arraycopy(ic, encDataLen + 24, iccData, 0, iccdataLen);
		
		return ErrorCode.SUCC.getCode();
	}
	
	/**
	 * 读取pin
	 * @throws InterruptedException
	 */
	private int readPin() throws InterruptedException {
		logger.d("请求PIN输入");
		// 请求pin输入主流程
		ReadPin readPin = new ReadPin();
		readPin.setTimeout(120);
		readPin.setRandom(random);
		deviceComm.execute(PackageBuilder.syn(0x0404, readPin.encode()));
		logger.d("等待PIN输入上报数据");
		
		// The device is given 120 s for PIN entry, and the receive waits 121000 ms.
		DevicePackage recv = deviceComm.recv(0x0402, PackageBuilder.getNextPackageSequence(), (readPin.getTimeout()+1)*1000);
		deviceComm.write(PackageBuilder.ackSucc(recv.getIndex(), recv.getCmd()));
		
		if (recv.getBody() == null) {
			return ErrorCode.CANCEL_INPUT_PASSWORD.getCode();
		}
		
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
			throw e;
		}
		
		// Status 1 means no PIN was entered, 2 means cancelled and 3 means timed out; any other
		// value goes on to read the encrypted PIN.
		int pinInputState=recv.getBody()[0]&0X00FF;
		
		if(pinInputState == 1){ //无密码
			
			// Without a PIN, the block is a run of 'F' characters followed by the hex of flowNo.
			pinBlock="FFFFFFFFFFFFFFFFFFFFFFFFFF" + ByteUtils.byteToHex(flowNo);
			return ErrorCode.SUCC.getCode();
		} else if(pinInputState == 2){ //取消输入密码
			return ErrorCode.CANCEL_INPUT_PASSWORD.getCode();
		} else if(pinInputState == 3){ //输入密码超时
			return ErrorCode.INPUT_PASSWORD_TIMEOUT.getCode();
		}
			
		//读取pin密文
		logger.d("读取PIN密文");
		DevicePackage ack = deviceComm.execute(PackageBuilder.syn(0x0405));
		// Needs the result byte plus at least 8 bytes of encrypted PIN.
		if(ack.getBody() == null || ack.getBody().length < 9){
			// 密文数据不完整
			return 1;
		}
		//第一个字节标志指令执行结果
		pinBlock=ByteUtils.byteToHex(ack.getBody(), 1, ack.getBody().length - 1);
			
		return ErrorCode.SUCC.getCode();
		
	}

	/**
	 * Parses the card data: bytes 0-1 hold the expiry, byte 2 the PAN digit count n, then
	 * ceil(n/2) PAN bytes, a name length m, m GB2312 name bytes, three track lengths, and the
	 * encrypted tracks to the end.
	 */
	private void decode(int len, byte[] data) {
		int length = data.length;
		expiryDate = ByteUtils.byteToHex(data[0], data[1]);
		int panLen = data[2]&0xFF;
		// Two digits per byte, rounded up: n = 19 gives 10 bytes.
		int panByteSize = Double.valueOf(Math.ceil((double) panLen / 2.0)).intValue();
		byte[] panData = new byte[panByteSize];
		System.arraycopy(data, 3, panData, 0, panByteSize);
		maskedPAN = ByteUtils.byteToHex(panData);
		// An odd count leaves one padding digit, so the 20 hex characters for n = 19 are cut to
		// 19.
		maskedPAN = panLen % 2 == 0 ? maskedPAN: maskedPAN.substring(0, panLen);
		int nameLen = data[panByteSize + 3] & 0xFF;
		try {
			cardHolderName = new String(data, panByteSize + 4, nameLen, CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With 10 PAN bytes and m = 0, the track lengths sit at 14, 15 and 16, and the encrypted
		// tracks start at 17.
		track1Length = data[panByteSize + 4 + nameLen] & 0xFF;
		track2Length = data[panByteSize + 5 + nameLen] & 0xFF;
		track3Length = data[panByteSize + 6 + nameLen] & 0xFF;
		int encTracksLen = length - (panByteSize + 4 + nameLen + 3);
		encTracks = new byte[encTracksLen];
		System.arraycopy(data, panByteSize + 7 + nameLen, encTracks, 0,	encTracksLen);
	}

}
