/*
 * Drives an mPOS card terminal through a Command object. Most methods forward to it directly. The
 * swipe, PIN and PBOC methods send a start command, wait for a result event, fetch the raw reply
 * and cut it at fixed offsets before passing fields to the MPOSStateChangedListener; checkRange
 * guards every cut and throws MPOSException on a short reply. Firmware upload runs on a worker
 * thread as a three-step machine (start, send chunks, finish) whose step, offset and progress
 * fields are shared by updateApp, loadData, downloadData and dealResult.
 */
package com.dralero.ctmpos;

import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dralero.command.Command;
import com.dralero.command.CorresponseUtil;
import com.dralero.command.MPOSVersion;
import com.dralero.exception.MPOSException;
import com.dralero.mpos.bluetooth.BluetoothController;
import com.dralero.mpos.bluetooth.BluetoothIO;
import com.dralero.mpos.util.HexUtil;
import com.dralero.mpos.util.Log;
import com.dralero.mpos.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class MPOSController implements MPOSControllerInf {
	

	private static String TAG = "MPOSController";
	private CMPOSControllerState m_cswiperControllerState;
	private Command command;
	private MPOSStateChangedListener listener;
	/**
	 * Firmware chunk size in bytes for step 1 of updateApp; the final chunk holds the bytes left
	 * after the device's expected offset.
	 */
	private int loadLen = 1000; 
	/**
	 * Last progress reported during upload, in units of 5 percent (a value of 8 means 40% was
	 * reported).
	 */
	private int lastPro = 0; 
	/**
	 * Set when an upload step fails so the worker loop in updateApp stops.
	 */
	private boolean isExist = false; 
	/**
	 * Volatile because updateApp reads it on the caller's thread while the worker thread clears
	 * it.
	 */
	private volatile boolean isDownload = false; 
	/**
	 * Upload stage: 0 sends the start request, 1 sends chunks, 2 sends the finish request; the
	 * worker loop ends once it passes 2.
	 */
	private int step; 
	/**
	 * Next file offset the device asked for; it selects the next chunk and is the numerator of
	 * every progress percentage.
	 */
	private int expectedOffset; 

	/**
	 * CMPOSController初始化
	 * @param context 一般传入主Activity的this即可
	 * @param socket 已建立的与mpos设别之间的连接
	 * @param cswpListener 通讯事件监听
	 */
	public MPOSController(Context context, MPOSStateChangedListener switchToList, BluetoothSocket socket, BluetoothController.BluetoothStateListener cswpListener) {
		listener = switchToList;
		// BluetoothIO is a singleton, so this socket and listener replace any set before, for
		// every user of it.
		BluetoothIO.getInstance().setSocket(socket);
		BluetoothIO.getInstance().setListener(cswpListener);
		command = new Command();
	}
	/**
	 * Does not touch BluetoothIO, so commands go through whatever socket the singleton already
	 * holds.
	 */
	public MPOSController(Context context, MPOSStateChangedListener switchToList) {
		listener = switchToList;
		command = new Command();
	}
	@Override
	public CMPOSControllerState getCMPOSState() {
		return this.m_cswiperControllerState;
	}
	@Override
	public MPOSVersion getMPOSVerion() throws Exception{
		return command.getMPOSVerion();
	}
	@Override
	public boolean disperseTMK(byte mKeyType, int mkeyIdx, byte[] mkey)
			throws Exception{
		return command.disperseTMK(mKeyType, mkeyIdx, mkey);
	}
	/**
	 * 附带所有刷卡数据
	 */
	@Override
	public void startSwipeDUKPT(byte rmode, byte[] fcode, int hinflag, int tmo,
			byte[] tradeType, byte[] orderId, byte[] serialnumber,
			byte[] random, byte[] amt, byte[] defineData, int tradeDisplayMode,byte[] defuatData,
			int promflag) throws Exception{
		// If the start command returns false, the method returns without any callback.
		if(command.startSwipeDUKPT(rmode, fcode, hinflag, tmo, tradeType, orderId, serialnumber, random, amt, defineData, tradeDisplayMode,defuatData,promflag)){
			// Event codes: 4 (cancelled by a key) is reported as detection 2, 3 as a timeout, 5 as
			// detection 1, and 51 produces no callback.
			int resEvent = command.reportSwipeResult(tmo);
			if(resEvent == 4){//任意键取消返回      
				listener.onCardSwipeDetected(2);
			}else if(resEvent == 3){//超时
				listener.onTimeout(1);
			}else if(resEvent == 5){//刷卡
				listener.onCardSwipeDetected(1);
			}else if(resEvent == 51){
				//终止操作
			}else {			
				// Events 6 and 0 also announce detection 0; every code not handled above then goes
				// on to read the swipe data.
				if(resEvent == 6 || resEvent == 0){
					listener.onCardSwipeDetected(0);
				}
				byte[] resData = command.getSwipeDUKPTData();
				Log.d(TAG, "刷卡结果："+HexUtil.toString(resData));
				// Fixed layout: KSN 0-35, random 36-43, PAN 44-53, expiry 54-55, name 56-81, swipe
				// type 82, three track lengths 83-85. The combined track length byte follows at 86
				// or later.
				checkRange(resData, 0, 87);
				byte[] KSN = new byte[36];
				System.arraycopy(resData, 0, KSN, 0, KSN.length);
				byte[] randomNo = new byte[8];
				System.arraycopy(resData, 36, randomNo, 0, randomNo.length);
				byte[] pan = new byte[10];
				System.arraycopy(resData, 44, pan, 0, 10);
				byte[] expireDT = new byte[2];
				
				System.arraycopy(resData, 54, expireDT, 0, 2);
				byte[] name = new byte[26];
				System.arraycopy(resData, 56, name, 0, 26);
				int swipetype = resData[82] ;
				
				// Java bytes are signed, so a length byte of 0xFF reads as -1, which marks track 1
				// as absent.
				int track1Length = resData[83] ;
				int track2Length = resData[84] ;
				int track3Length = resData[85] ;
				int tarckIndex = 0;
				if(track1Length == -1){
					
				}else{
					// Only the track-1 length is skipped; its bytes are not copied. With a length
					// of 20, the track 2/3 length byte sits at 106 and its data starts at 107.
					tarckIndex += track1Length;
				}
				checkRange(resData, 86+tarckIndex, 1);
				int track23Length = resData[86+tarckIndex];
				// A length byte of 0x80 or more reads as negative, and checkRange rejects it.
				checkRange(resData, tarckIndex+86+1, track23Length);
				byte[] tarck23Data = new byte[track23Length];
				System.arraycopy(resData, tarckIndex+86+1, tarck23Data, 0, track23Length);
				// An 8-byte MAC follows directly after the track 2/3 data.
				checkRange(resData, tarckIndex+86+1+track23Length, 8);
				byte[] mac = new byte[8];
				System.arraycopy(resData, tarckIndex+86+1+track23Length, mac, 0, 8);
				// Padding 'F' characters are stripped from the PAN hex string. The name is decoded
				// as GBK and trimmed. The buffer passed in is the shared static
				// CorresponseUtil.cBuffer.
				listener.onSwipeCompletedWithAll(StringUtil.byteTostrGBK(KSN), HexUtil.toString(randomNo), 
						HexUtil.toString(pan).replace("F", ""), HexUtil.toString(expireDT), HexUtil.toString(tarck23Data),
						CorresponseUtil.cBuffer, HexUtil.toString(mac), track1Length, track2Length, track3Length, 
						StringUtil.byteTostrGBK(name).trim(), swipetype);
			}
		}
	}

	@Override
	public void startInputPIN_DUKPT(byte[] fcode, int tmo, int maxLen,
			int MinLen, byte[] random) throws Exception{
		// As with the swipe, a false start result ends the method silently.
		if(command.startInputPIN_DUKPT(fcode, tmo, maxLen, MinLen, random)){
			int resEvent = command.reportInputPinResult(tmo);
			if(resEvent == 2){
				listener.onPinEnterDetected(2);
			}else if(resEvent == 3){
				listener.onTimeout(2);
			}else if (resEvent != 51) {
				// Event 1 reports a PIN block of eight 0xFF bytes, random "FFFFFFFF" and count 0
				// without reading any data from the device.
				if (resEvent == 1) {
					byte[] pin = new byte[8];
					Arrays.fill(pin, (byte)0xFF);
					listener.onPinInputCompleted(pin, "FFFFFFFF", 0);
				} else {
					if(resEvent == 0){
						listener.onPinEnterDetected(0);
					}
					byte[] resData = command.getPinDUKPTData();
					// Reply layout: 8 random bytes, 1 byte count of digits entered, 8-byte PIN
					// block.
					checkRange(resData, 0, 17);
					byte[] randomNo = new byte[8];
					System.arraycopy(resData, 0, randomNo, 0, 8);
					int pinNumber = resData[8];
					byte[] pin = new byte[8];
					System.arraycopy(resData, 9, pin, 0, 8);
					listener.onPinInputCompleted(pin,HexUtil.toString(randomNo),pinNumber);
				}

			}
		}
	}

	@Override
	public byte[] getTime() throws Exception {
		return command.getTime();
	}

	@Override
	public boolean setTime(byte[] time) throws Exception {
		// Exactly 14 bytes are required; the check runs before anything is sent to the device.
		if(time.length != 14){
			throw new MPOSException((byte) 4, "非法数据");
		}
		return command.setTime(time);
	}

	@Override
	public boolean reset() throws Exception {
		return command.reset();
	}

	@Override
	public boolean updateCA(int flag, byte[] ca) throws Exception, MPOSException {
		return command.updateCA(flag, ca);
	}

	@Override
	public boolean updateAID(int flag, byte[] aid) throws Exception, MPOSException {
		return command.updateAID(flag, aid);
	}

	@Override
	public void startPBOC(byte[] tlvData,byte[] amount)
			throws Exception, MPOSException {
		// When tlvData is null, a default 37-byte TLV is built from the amount, which must then be
		// exactly 6 bytes.
		if(tlvData== null && amount == null){
			throw new MPOSException((byte) 4, "非法参数");
		}else if(tlvData== null){
			if(amount.length!=6){
				throw new MPOSException((byte) 4, "非法参数");
			}
			// Tag 9F02 with length 6 carries the caller's amount.
			byte[] T9F02 = new byte[9];
			T9F02[0] = (byte)0x9F;
			T9F02[1] = (byte)0x02;
			T9F02[2] = (byte)0x06;
			System.arraycopy(amount, 0, T9F02, 3, amount.length);
			
			// Tag 9F03 also has length 6, but its value bytes stay zero.
			byte[] T9F03 = new byte[9];
			T9F03[0] = (byte)0x9F;
			T9F03[1] = (byte)0x03;
			T9F03[2] = (byte)0x06;
			
			byte[] T9C = new byte[]{(byte)0x9C,(byte)0x01,(byte)0x02};
			
			// The DF7C and DF71 one-byte values are set here; the DF72 and DF73 value bytes stay
			// zero.
			byte[] TDF7C = new byte[4];
			TDF7C[0] = (byte)0xDF;
			TDF7C[1] = (byte)0x7C;
			TDF7C[2] = (byte)0x01;
			TDF7C[3] = (byte)0x01;
			byte[] TDF71 = new byte[4];
			TDF71[0] = (byte)0xDF;
			TDF71[1] = (byte)0x71;
			TDF71[2] = (byte)0x01;
			TDF71[3] = (byte)0x06;
			byte[] TDF72 = new byte[4];
			TDF72[0] = (byte)0xDF;
			TDF72[1] = (byte)0x72;
			TDF72[2] = (byte)0x01;
			byte[] TDF73 = new byte[4];
			TDF73[0] = (byte)0xDF;
			TDF73[1] = (byte)0x73;
			TDF73[2] = (byte)0x01;
			// Total size 9 + 9 + 3 + 4 × 4 = 37 bytes.
			tlvData = new byte[37];
			System.arraycopy(T9F02, 0, tlvData, 0, 9);
			System.arraycopy(T9F03, 0, tlvData, 9, 9);
			System.arraycopy(T9C, 0, tlvData, 18, 3);
			System.arraycopy(TDF7C, 0, tlvData, 21, 4);
			System.arraycopy(TDF71, 0, tlvData, 25, 4);
			System.arraycopy(TDF72, 0, tlvData, 29, 4);
			System.arraycopy(TDF73, 0, tlvData, 33, 4);
		}
		byte[] params = new byte[tlvData.length+2];
		byte [] TLVlen = tlv2ByteLen(tlvData);
		System.arraycopy(TLVlen, 0, params, 0, 2);
		System.arraycopy(tlvData, 0, params, 2, tlvData.length);
		if(command.startPBOC(tlvData)){//发送开始交易指令请求
			// Waits with a fixed argument of 60. A false result is reported as onPbocDetected(7).
			if(command.reportPBOCResult(60)){//查询是否有交易结果上报
				Log.d("CMPOSController", "读取标准流程结果成功："+HexUtil.toString(CorresponseUtil.cBuffer));
				byte[]allData = command.getPBOCData();//获取刷卡结果的返回的所有数据
				checkRange(allData, 0, 1);
				//通过返回的第一个字节判断，具体返回数据哪个字段组成
				String DF75Result = StringUtil.byte2HexStr(new byte[]{allData[0]});
				// A first byte of 0xFE is reported as detection 3, and nothing further is parsed.
				if(DF75Result.equalsIgnoreCase("FE")){
					listener.onCardSwipeDetected(3);
				}else{
					// Layout after the status byte: MAC 1-8, random 9-16, KSN 17-52, PAN 53-62,
					// expiry 63-64, name 65-90, track-2 length 91, track-2 data from 92.
					checkRange(allData, 0, 92);
					byte [] mac = new byte[8];
					System.arraycopy(allData, 1, mac, 0, 8);
					
					byte[]  random = new byte[8];
					System.arraycopy(allData, 9, random, 0, 8);
					
					byte[]  ksn = new byte[36];
					System.arraycopy(allData, 17, ksn, 0, 36);
					
					byte[]  pan = new byte[10];
					System.arraycopy(allData, 53, pan, 0, 10);
					
					byte[]  expireDT = new byte[2];
					System.arraycopy(allData, 63, expireDT, 0, 2);
					
					byte[] name = new byte[26];
					System.arraycopy(allData, 65, name, 0, 26);
					
					int track2Length = allData[91] ;
					checkRange(allData, 92, track2Length);
					byte[] tarck2Data = new byte[track2Length];
					System.arraycopy(allData, 92, tarck2Data, 0, tarck2Data.length);
					
					// A 2-byte length and the field 55 data follow track 2. With track2Length 19,
					// the length is at 111-112 and the data starts at 113.
					int resultIndex = tarck2Data.length + 92 ;
					checkRange(allData, resultIndex, 2);
					byte[] icdata_length = new byte[2];
					System.arraycopy(allData, resultIndex, icdata_length, 0,2);//55域tlv长度
					int result_length = HexUtil.getInt(icdata_length,false,icdata_length.length);
					checkRange(allData, resultIndex +2, result_length);
					byte[] result = new byte[result_length];
					System.arraycopy(allData, resultIndex +2, result, 0,result.length);//55域tlv数据
					Log.d("CMPOSController", "读取标准流程结果成功："+HexUtil.toString(result));
					// DF75Result is the hex text of the first reply byte, passed through
					// unchanged.
					listener.onStartPbocReslut(result,DF75Result,StringUtil.byteTostrGBK(ksn),HexUtil.toString(random),
					HexUtil.toString(pan).replace("F", ""), HexUtil.toString(expireDT),	HexUtil.toString(tarck2Data),HexUtil.toString(mac),track2Length,StringUtil.byteTostrGBK(name));
				}
			}else{
				listener.onPbocDetected(7);
			}
		}
	}

	@Override
	public void secondPBOC(byte[] tlvData) throws Exception,
			MPOSException {
		byte[] params = new byte[tlvData.length+2];
		byte [] TLVlen = tlv2ByteLen(tlvData);
		System.arraycopy(TLVlen, 0, params, 0, 2);
		System.arraycopy(tlvData, 0, params, 2, tlvData.length);
		if(command.secondPBOC(tlvData)){//发送二次授权指令
			// Waits with a fixed argument of 60; a false result is reported as onPbocDetected(7).
			if(command.reportSecondPBOCResult(60)){//查询是否二次授权的结果
				byte[] allData = command.getSecondPBOCData();//获取二次授权的结果
				// Reply layout: a script length byte, the script, a result length byte, the
				// result. If allData[0] is 5, the script is 1-5, the second length is at 6, and
				// the data starts at 7.
				checkRange(allData, 0, 1);
				int resultLength = allData[0];
				checkRange(allData, 1, resultLength);
				byte[] resultScript = new byte[resultLength];
				System.arraycopy(allData, 1, resultScript,0, resultLength);//获取脚本脚本
				
				checkRange(allData, resultLength+1, 1);
				int dataLength = allData[resultLength+1];
				checkRange(allData, resultLength+2, dataLength);
				byte[]data = new byte[dataLength];
				System.arraycopy(allData, resultLength+2, data,0, dataLength);//获取二次授权结果
				listener.onSecondPbocReslut(resultScript,data);
			}else{
				listener.onPbocDetected(7);
			}
		}
		
	}

	@Override
	public boolean endPBOC(int flag) throws Exception, MPOSException {
		return command.endPBOC(flag);
	}
	/**
	 * 获取TLV数据长度（BCD码）
	 * @param tlvData TLV数据
	 * @return
	 */
	private byte[] tlv2ByteLen(byte[] tlvData){
		// The decimal length is padded to four digits before BCD packing, so 37 becomes "0037";
		// callers copy two bytes of the result.
		String lenString = String.valueOf(tlvData.length);
		return HexUtil.toBCD(addZeroForNum(lenString, 4));
	}
	/**
	 * 校验设备返回数据中指定区间是否存在
	 */
	private static void checkRange(byte[] data, int offset, int length) throws MPOSException {
		// The comparison is written as offset > data.length - length so that offset + length
		// cannot overflow. Example: data of 10 bytes, offset 3, length 8 gives 3 > 2, so it
		// throws.
		if (data == null || offset < 0 || length < 0 || offset > data.length - length) {
			throw new MPOSException((byte) 4, "非法数据");
		}
	}
	/**
	 * 根据给定的字符串和长度，在不足的字符串左侧补0<br>
	 * 若字符串长度不小于指定长度，则返回原字符串
	 * @param str 原字符串
	 * @param strLength 指定长度
	 * @return
	 */
	private String addZeroForNum(String str, int strLength) {
		// Adds one '0' per pass; "37" with strLength 4 becomes "037" and then "0037".
		int strLen = str.length();
		if (strLen < strLength) {
			while (strLen < strLength) {
				StringBuffer sb = new StringBuffer();
				sb.append("0").append(str);// 左补0
				str = sb.toString();
				strLen = str.length();
			}
		}
		return str;
	}
	@Override
	public boolean cache_data(byte pNumer, byte[] data) throws Exception {
		return false;
	}

	@Override
	public boolean clean_cache() throws Exception {
		return false;
	}

	@Override
	public boolean setting_data(byte[] offset, byte[] data) throws Exception {
		return false;
	}

	@Override
	public byte[] read_data() throws Exception {
		return null;
	}

	@Override
	public byte[] update_app(byte request_state, byte[] offset, byte[] data)
			throws Exception {
		// The raw device reply returned here is what dealResult parses during an upload.
		return command.update_app(request_state, offset, data);
	}

	@Override
	public boolean disperseTDKey(byte TDKType, int mkeyIdx, int tdkIdx,
			int tdkLen, byte[] tdk, byte[] tdk_CHECKVALUE, int makIdx,
			int makLen, byte[] mak, byte[] makCHECKVALUE, int pikIdx,
			int pikLen, byte[] pik, byte[] pikCHECKVALUE) throws Exception {
		return command.disperseTDKey(TDKType, mkeyIdx, tdkIdx, tdkLen, tdk, tdk_CHECKVALUE, makIdx, makLen, mak, makCHECKVALUE, pikIdx, pikLen, pik, pikCHECKVALUE);
	}

	@Override
	public byte[] query_e_cash(byte timeout) throws Exception {
		return null;
	}
	/**
	 * 
	 * @param updateFile 待上传的应用文件
	 */
	public synchronized void updateApp(final File updateFile) throws Exception {
		// A missing file throws on the caller's thread; all later failures are reported only
		// through onUpdateResult.
		if (!updateFile.exists()) {
			throw new FileNotFoundException();
		}
		// Blocks a new upload from the moment one is started until its worker thread ends,
		// whether it completes or fails.
		if (!isDownload) {
			isDownload = true;
			new Thread() {
				@Override
				public void run() {
					// The file is read on the worker thread, not the caller's.
					byte[] dataToUpdate = getUpdateData(updateFile);
					// These fields persist on the controller between uploads, so they are reset
					// before each run.
					isExist = false;
					step = 0;
					lastPro = 0;
					expectedOffset = 0;
					try {
						// Each pass sends one request for the current step and processes its
						// reply.
						while (true) {
							loadData(dataToUpdate);
							if (step > 2 || isExist) {
								break;
							}
						}
						isDownload = false;
					} catch (Exception e) {
						e.printStackTrace();
						isDownload = false;
						// The failure callback reports the last percentage reported, lastPro × 5.
						listener.onUpdateResult(lastPro * 5, false);
					}
				}
			}.start();	
		}
	}

	private void loadData(byte[] dataToUpdate) throws Exception {
		byte[] result = null;
		// Steps 0 and 2 send request types 1 and 3 with a zero offset and no data; step 1 sends
		// the next chunk as type 2.
		switch (step) {
			case 0:
				byte type = 0x01;
				byte[] offset = new byte[4];
				result = update_app(type, offset, null);
				break;
				case 1:
					result = downloadData(dataToUpdate);
					break;
					case 2:
						byte type2 = 0x03;
						byte[] offset2 = new byte[4];
						result = update_app(type2, offset2, null);
						break;
		}
		// A null reply ends the upload.
		if (result == null) {
			// Failure is reported with the percentage reached, like the success callbacks.
			int pro = (expectedOffset * 100 / dataToUpdate.length);
			listener.onUpdateResult(pro, false);
			isExist = true;
		}else {
			dealResult(dataToUpdate, result);
		}
	}

	private byte[] downloadData(byte[] dataToUpdate) throws Exception {
		byte[] paramUpdate;
		if (expectedOffset + loadLen > dataToUpdate.length) {
			// The last chunk holds the bytes remaining after expectedOffset; e.g. 2500 bytes
			// gives a final 500-byte chunk at offset 2000.
			int len = dataToUpdate.length - expectedOffset;
			paramUpdate = new byte[len];
			System.arraycopy(dataToUpdate, expectedOffset, paramUpdate, 0, len);
		}else {
			paramUpdate = new byte[loadLen];
			System.arraycopy(dataToUpdate, expectedOffset, paramUpdate, 0, loadLen);
		}
		byte type = 0x02;
		// The offset comes from the device's last reply, so the device decides which chunk is sent
		// next, including a repeat.
		byte[] offset = StringUtil.intToByteArray(expectedOffset);
		return update_app(type, offset, paramUpdate);
	}
	
	private void dealResult(byte[] dataToUpdate, byte[] result) {

		// A reply under 4 bytes cannot hold the trailing offset, so the upload ends as failed.
		if (result.length < 4) {
			int pro = (expectedOffset * 100 / dataToUpdate.length);
			listener.onUpdateResult(pro, false);
			isExist = true;
			return;
		}
		// Reply layout: byte 0 echoes the request type, bytes 1-2 hold the status as text ("00" on
		// success), and the last 4 bytes hold the next offset.
		byte type = result[0];
		byte[] status = {result[1], result[2]};
		String statusStr = new String(status);
		if ("00".equals(statusStr)) {
			// The echoed type must be step + 1, so 1, 2 or 3 for steps 0, 1 and 2.
			if (type == step + 1) {//对应执行过的操作返回的类型成立
				byte[] offset = new byte[4];
				// The offset is taken on every step, so the start reply also sets the first chunk
				// offset.
				System.arraycopy(result, result.length - 4, offset, 0, 4);
				expectedOffset = StringUtil.byteArrayToInt(offset);
				if (step == 1) {
					Log.d("controller", step + "偏移量" + expectedOffset);

					// Chunking ends when the device asks for the offset equal to the file length.
					if (expectedOffset == dataToUpdate.length) {
						step++;
					}else {
						
						// Example with a 2500-byte file and offset 1000: progress 40, i = 8, so 40
						// is reported if lastPro is below 8. Progress therefore rises only in 5%
						// steps.
						int progress = expectedOffset * 100 / dataToUpdate.length;
						
						int i = progress / 5;
						
						Log.d("controller", lastPro + "进度" + (i * 5) + "i" + i);
						if (i > lastPro) {
							listener.onUpdateResult((i * 5), true);
							lastPro = i;
						}
						
					}
				}else {
					step++;
				}
				
				// 100% is reported as soon as chunking ends, before the finish request is sent.
				if (step == 2) {
					int pro = 100;
					listener.onUpdateResult(pro, true);
				}
				
			}else {
				// A type mismatch reports failure but does not set isExist, so the loop sends the
				// same step again.
				int pro = (expectedOffset * 100 / dataToUpdate.length);
				listener.onUpdateResult(pro, false);
			}
		}else {
			// Any status other than "00" ends the upload.
			int pro = (expectedOffset * 100 / dataToUpdate.length);
			listener.onUpdateResult(pro, false);
			isExist = true;
		}
	}
	
	
	/**
	 * Reads the whole file in 1 KB pieces into an array sized from the file length. On IOException
	 * the trace is printed and the array is returned as it stands, which is null if opening
	 * failed.
	 */
	private byte[] getUpdateData(File updateFile) {
		byte[] dataToUpdate = null;
		try {
			FileInputStream fis = new FileInputStream(updateFile);
			try {
				long len = updateFile.length();
				dataToUpdate = new byte[(int) len];
				byte[] readBytes;
				int readLen = 0;
				int totalRead = 0;
				while (readLen != -1) {
					readBytes = new byte[1024];
					readLen = fis.read(readBytes, 0, 1024);
					if (readLen > 0) {
						System.arraycopy(readBytes, 0, dataToUpdate, totalRead, readLen);
						totalRead += readLen;
					}
				}
			} finally {
				fis.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return dataToUpdate;
	}

	@Override
	public boolean checkMac(int algType, int keyIndex, byte[] mac, byte[] data)
			throws Exception {
		return command.checkMac(algType, keyIndex, mac, data);
	}

	public void startInputPIN(byte[] fcode, int tmo, int minLen, int maxLen,
			String transTp, String amt, String showPan) throws Exception {
		byte[] mtransTp = new byte[10]; 
		// The transaction type is GBK-encoded into a zero-padded 10-byte field; a null value sends
		// ten zero bytes, and more than 10 bytes throws.
		byte[] transTps = transTp==null?new byte[10]:transTp.getBytes("GBK");
		int len = transTps.length;
		if(len>10){
			throw new MPOSException((byte) 4,"非法数据：交易类型");
		}
		System.arraycopy(transTps, 0, mtransTp, 0, len);
		byte[] defineData = null;
		byte showMode = 0;
		// A non-null showPan sets display mode 1 and sends its GBK bytes.
		if(showPan!=null){
			showMode = 1;
			defineData = showPan.getBytes("GBK");
		}
		byte[] amts = StringUtil.hexStr2Bytes(amt);
		if(command.startInputPIN_DUKPT(fcode, tmo, minLen, maxLen, mtransTp,amts,showMode,defineData)){
			int resEvent = command.reportInputPinResult(tmo);
			if(resEvent == 2){
				listener.onPinEnterDetected(2);
			}else if(resEvent == 3){
				listener.onTimeout(2);
			}else if(resEvent == 51){
				
			}else {			
				// Events 0 and 1 both report detection 0. The raw PIN reply is then passed on
				// without being parsed.
				if(resEvent == 0 || resEvent == 1){
					listener.onPinEnterDetected(0);
				}
				listener.onInputPinCompleted(command.getPinDUKPTData());
			}
		}
	}

}
