/*
 * Carries commands to a USB card reader over the bulk OUT endpoint of interface 0 and reads each
 * reply from its bulk IN endpoint with a UsbRequest. Every public method is static and
 * synchronized on the class, so transfers never overlap. The two transCommand overloads choose how
 * the bytes are framed, send them in chunks through partPackageSendData, and parse the reply: a
 * reply starting "81" is copied as 10 bytes, a zero-length reply with byte 7 "80" starts a wait
 * loop, and otherwise the payload after a 10-byte header is copied. Negative results mark the step
 * that failed; powerOnIcc, powerOffIcc and queryCard build on transCommand.
 */
package com.cylalix.usbsdk;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbRequest;
import android.os.SystemClock;
import android.util.Log;

import com.cylalix.usbsdk.util.CCID;
import com.cylalix.usbsdk.util.Utils;

import java.nio.ByteBuffer;

public class USBApi {
	private static final String TAG = "USBApi";
	private static final int BYTE_BUFF_MAX = 1024;
	/**
	 * Timeout of the latest transCommand call, read by the send step and the wait loop; the class
	 * lock keeps two calls from sharing it.
	 */
	public static long mtimeout = 0;

	/**
	 * Description 按128字节分包向out端点发送数据
	 * 
	 * @param data
	 *            要发送的数据
	 * @param dataLength
	 *            发送数据的长度，包含ccid格式
	 * @param timeoutMillis
	 *            通道超时延时
	 * @return boolean
	 */
	private static boolean partPackageSendData(UsbDeviceConnection devicecon,
			UsbEndpoint epbulkout, byte[] data, int dataLength,
			long timeoutMillis) {
		// Sends data in 128-byte chunks with bulkTransfer and succeeds only if the byte counts add
		// up to dataLength.
		boolean flag = false;
		int sendSize = 0;
		Log.d(TAG, "outEndpoint.getMaxPacketSize() : "
				+ epbulkout.getMaxPacketSize());
		// The chunk count comes from Utils.getPackageNum with a size of 128; a count of 1 or less
		// sends everything in one transfer.
		int packageNum = Utils.getPackageNum(dataLength, 128);
		if (packageNum > 1) {
			int partPackageSize = 128;
			for (int i = 0; i < packageNum; i++) {
				int realSize = 0;
				if (i == packageNum - 1) {
					// Last chunk is the remainder: with dataLength 300 and 3 chunks it sends 128,
					// 128 and 300 % 128 = 44 bytes.
					realSize = dataLength % partPackageSize;
				} else {
					realSize = partPackageSize;
				}

				byte[] tempData = new byte[realSize];
				System.arraycopy(data, i * partPackageSize, tempData, 0,
						realSize);
				// A failed transfer returns a negative count, which lowers the sum so the check
				// below fails.
				sendSize += devicecon.bulkTransfer(epbulkout, tempData,
						tempData.length, (int) timeoutMillis);
			}
		} else {
			sendSize = devicecon.bulkTransfer(epbulkout, data, dataLength,
					(int) timeoutMillis);
		}
		if (sendSize == dataLength) {
			flag = true;
		}

		return flag;
	}

	/**
	 * 下电
	 */
	public synchronized static int powerOffIcc(byte[] atr_byte,
			long timeoutMillis, UsbDevice usb,
			UsbDeviceConnection devicecon) {
		int len = -1;
		// Fixed byte sequence sent unframed through the boolean overload; any reply payload is
		// written to atr_byte.
		byte[] cmd_byte = new byte[] { 0x61, 0x05, 0x00, 0x00, 0x00, 0x00,
				0x25, 0x00, 0x00, 0x00, 0x11, 0x00, 0x00, 0x0A, 0x00 };
		try {
			len = transCommand(cmd_byte, cmd_byte.length, atr_byte,
					timeoutMillis, usb, devicecon, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 上电
	 */
	public synchronized static int powerOnIcc(byte[] atr_byte,
			long timeoutMillis, UsbDevice usb,
			UsbDeviceConnection devicecon) {
		int len = -1;
		// Fixed byte sequence sent unframed like powerOffIcc; the returned length is how many
		// reply bytes went into atr_byte.
		byte[] cmd_byte = new byte[] { 0x62, 0x00, 0x00, 0x00, 0x00, 0x00,
				0x24, 0x00, 0x00, 0x00 };
		try {
			len = transCommand(cmd_byte, cmd_byte.length, atr_byte,
					timeoutMillis, usb, devicecon, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 查询卡在位并获取当前卡的状态
	 */
	public synchronized static int queryCard(long timeoutMillis,
			UsbDevice usb, UsbDeviceConnection devicecon) {
		int len = -1;
		try {
			// normalCmd 1 makes transCommand send CCID.queryCardCCID and return the 10-byte reply
			// here.
			byte[] dataIO = new byte[10];
			len = USBApi.transCommand(null, 0, dataIO, timeoutMillis, usb,
					devicecon, false, 1);
			if (len < 0) {
				return -1;
			}
			// Keeps the low two bits of byte 7, so the result is 0 to 3; byte 7 of 0x42 gives 2.
			len = dataIO[7] & 0x03;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return len;
	}

	/**
	 * 发送指令并接收返回数据
	 * 
	 * @param cmd_byte
	 *            发送数据内容
	 * @param cmd_byte_len
	 *            发送数据长度
	 * @param dataIO
	 *            用于接收返回数据
	 * @param timeoutMillis
	 *            通道超时延时
	 * @param cancel
	 *            true, 发送取消指令
	 * @param normalCmd
	 *            0:原样发送；1:查询卡在位；其他:按ccid协议封装后发送
	 * @return int 接收数据长度，负数表示出错
	 */
	public synchronized static int transCommand(byte[] cmd_byte,
			int cmd_byte_len, byte[] dataIO, long timeoutMillis,
			UsbDevice usb, UsbDeviceConnection devicecon, boolean cancel,
			int normalCmd) {
		int len = -1;
		// No open connection gives -7 before anything is sent.
		if (devicecon == null) {
			return -7;
		}
		UsbRequest request = null;
		try {
			mtimeout = timeoutMillis;
			int realledSendLeng = 0;
			byte allsend[] = null;
			byte[] sendRealData = null;
			Log.d(TAG, "wantSendData : "
					+ Utils.bytesToHexString(cmd_byte, cmd_byte_len));
			// A cancel request ignores cmd_byte and normalCmd and sends CCID.CANCEL_CMD.
			if (cancel) {
				sendRealData = CCID.CANCEL_CMD;
				realledSendLeng = CCID.CANCEL_CMD.length;
				allsend = sendRealData;

			} else {
				// 根据指令类型决定是否按ccid协议封装
				if (normalCmd == 0) {
					sendRealData = cmd_byte;
					realledSendLeng = cmd_byte_len;
					allsend = sendRealData;
				} else if (normalCmd == 1) {
					sendRealData = CCID.queryCardCCID();
					// The query command is sent as 10 bytes whatever its array length.
					realledSendLeng = 10;
					allsend = sendRealData;
				} else {
					sendRealData = CCID.fillCmd(cmd_byte, cmd_byte_len);
					// Framed command length is the caller's length plus 10.
					realledSendLeng = 10 + cmd_byte_len;
					allsend = sendRealData;
				}
			}
			Log.d(TAG, "realSendData : "
					+ Utils.bytesToHexString(allsend, realledSendLeng));
			
			// look for the bulk IN and OUT endpoints
			UsbEndpoint epout = null;
			UsbEndpoint epin = null;
			// Only interface 0 is searched; if it has several bulk endpoints in one direction, the
			// last one found is used.
			UsbInterface usbinter = usb.getInterface(0);
			for (int k = 0; k < usbinter.getEndpointCount(); k++) {
				if (usbinter.getEndpoint(k).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (usbinter.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_IN) {
						epin = usbinter.getEndpoint(k);
						Log.d(TAG, "inEndpoint: " + k);
					} else {
						epout = usbinter.getEndpoint(k);
						Log.d(TAG, "outEndpoint: " + k);
					}
				}
			}
			// Force true lets Android detach a kernel driver that holds the interface.
			devicecon.claimInterface(usbinter, true);

			// 分包发送数据
			boolean writeRst = partPackageSendData(devicecon, epout, allsend,
					realledSendLeng, mtimeout);
			if (!writeRst) {
				return -2;
			}
			byte[] receiveRealData = new byte[BYTE_BUFF_MAX];

			// One 1024-byte buffer is used for the first read and for every read in the wait loop.
			ByteBuffer buffer = ByteBuffer.allocate(BYTE_BUFF_MAX);
			request = new UsbRequest(); // 新建USB指令请求
			request.initialize(devicecon, epin); // 初始化请求，配置链接及所用的端点
			request.queue(buffer, BYTE_BUFF_MAX);
			// requestWait returns whichever queued request finishes; any other request than this
			// one gives -6.
			UsbRequest response = devicecon.requestWait();
			if (response == request) {
				receiveRealData = buffer.array();
				Log.d(TAG, "receiveRealData : "
						+ Utils.bytesToHexString(receiveRealData, 100));
				if (receiveRealData == null || receiveRealData.length <= 4) {
					return -4;
				}
				
				// A reply whose first byte is "81" is copied whole as 10 bytes from offset 0.
				if(Utils.bytesToHexString(receiveRealData, 1).equals("81")){
					System.arraycopy(receiveRealData, 0, dataIO, 0, 10);
					len = 10;
				}else {
					// Payload length is taken from the reply through Utils.getRealDataLength.
					int realDataLen = Utils.getRealDataLength(receiveRealData);
					Log.d(TAG, "receiveRealDataLength : " + realDataLen);
					// Zero length with byte 7 equal to "80" means the reader has not answered yet,
					// so the loop keeps reading.
					if (realDataLen == 0 && Utils.bytesToHexStringByIndex(receiveRealData, 7,1).equals("80")) {
						byte[] receiveData = new byte[BYTE_BUFF_MAX];
						// 先等待再获取
						long startTime = SystemClock.elapsedRealtime();
						int ret = 0;
						while (true) {
							// Each further wait reply resets startTime, so the timeout limits the
							// gap between replies, not the total wait.
							if ((SystemClock.elapsedRealtime() - startTime) > mtimeout) {
								ret = 1;
								break;
							}
							// Clearing resets the buffer position so the same request refills the
							// buffer from the start.
							buffer.clear();
							request.queue(buffer, BYTE_BUFF_MAX);
							UsbRequest response01 = devicecon.requestWait();
							if (response01 == request) {
								receiveData = buffer.array();
								// The loop ends with ret 0 on a reply of nonzero length whose
								// first byte is "80".
								if (receiveData != null&& Utils.getRealDataLength(receiveData) > 0
										&& Utils.bytesToHexStringByIndex(receiveData, 0, 1).equals("80")) {
									ret = 0;
									break;
								} else if (receiveData != null
										&& Utils.getRealDataLength(receiveData) == 0
										&& Utils.bytesToHexStringByIndex(
												receiveData, 7, 1).equals("80")) {
									startTime = SystemClock.elapsedRealtime();
								}else if(receiveData != null && Utils.bytesToHexString(receiveData, 1).equals("81")){
									System.arraycopy(receiveData, 0, dataIO, 0, 10);
									return 10;
								}

							}
						}
						// ret 1 means no data arrived in time, which gives -3.
						if (ret != 0) {
							return -3;
						}

						int dataByteIndex = 10;
						realDataLen = Utils.getRealDataLength(receiveData);
						// In query mode the whole 10-byte reply is copied from offset 0 rather
						// than the payload after the header.
						if (normalCmd == 1) {
							realDataLen = 10;
							dataByteIndex = 0;
						}
						System.arraycopy(receiveData, dataByteIndex, dataIO, 0,
								realDataLen);
						Log.d(TAG,
								"receiveData(hasWait) : "
										+ Utils.bytesToHexString(dataIO,
												realDataLen));
						len = realDataLen;
					} else if (realDataLen == 0 && normalCmd == 1) {
						// 查询卡在位的结果
						realDataLen = 10;
						// A zero-length reply without the wait marker is, in query mode, returned
						// as its 10-byte header.
						System.arraycopy(receiveRealData, 0, dataIO, 0,
								10);
						len = realDataLen;
						Log.d(TAG, "receiveData(queryCCID) : "
								+ Utils.bytesToHexString(dataIO,
										10));
					} else {
						// Payload starts after the 10-byte header; if dataIO is too short,
						// arraycopy throws and the catch returns -5.
						System.arraycopy(receiveRealData, 10, dataIO, 0,
								realDataLen);
						Log.d(TAG,"receiveData(normal) : "+ Utils.bytesToHexString(dataIO, realDataLen));
						len = realDataLen;
					}
				}
			} else {
				len = -6;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including an out-of-range copy, ends as -5.
			len = -5;
		} finally {
			if (request != null) {
				// The request is closed on every path once it exists, early returns included.
				request.close();
			}
		}
		return len;
	}

	/**
	 * Same flow as the int overload but with two modes: true sends cmd_byte unframed, false wraps
	 * it in the CCID framing, and there is no query mode.
	 */
	public synchronized static int transCommand(byte[] cmd_byte,
			int cmd_byte_len, byte[] dataIO, long timeoutMillis,
			UsbDevice usb, UsbDeviceConnection devicecon, boolean cancel,
			boolean normalCmd) {
		int len = -1;
		if (devicecon == null) {
			return -7;
		}
		UsbRequest request = null;
		try {
			mtimeout = timeoutMillis;

			int realledSendLeng = 0;
			byte allsend[] = null;
			byte[] sendRealData = null;
			Log.d(TAG, "wantSendData : "
					+ Utils.bytesToHexString(cmd_byte, cmd_byte_len));
			if (cancel) {
				sendRealData = CCID.CANCEL_CMD;
				realledSendLeng = CCID.CANCEL_CMD.length;
				allsend = sendRealData;

			} else {
				// 根据指令类型决定是否按ccid协议封装
				if (normalCmd) {
					sendRealData = cmd_byte;
					realledSendLeng = cmd_byte_len;
					allsend = sendRealData;
				} else {
					sendRealData = CCID.fillCmd(cmd_byte, cmd_byte_len);
					realledSendLeng = 10 + cmd_byte_len;
					allsend = sendRealData;
				}
			}
			Log.d(TAG, "realSendData : "
					+ Utils.bytesToHexString(allsend, realledSendLeng));
			
			// look for the bulk IN and OUT endpoints
			UsbEndpoint epout = null;
			UsbEndpoint epin = null;
			UsbInterface usbinter = usb.getInterface(0);
			for (int k = 0; k < usbinter.getEndpointCount(); k++) {
				if (usbinter.getEndpoint(k).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
					if (usbinter.getEndpoint(k).getDirection() == UsbConstants.USB_DIR_IN) {
						epin = usbinter.getEndpoint(k);
						Log.d(TAG, "inEndpoint: " + k);
					} else {
						epout = usbinter.getEndpoint(k);
						Log.d(TAG, "outEndpoint: " + k);
					}
				}
			}
			devicecon.claimInterface(usbinter, true);

			// 分包发送数据
			boolean writeRst = partPackageSendData(devicecon, epout, allsend,
					realledSendLeng, mtimeout);
			if (!writeRst) {
				return -2;
			}
			byte[] receiveRealData = new byte[BYTE_BUFF_MAX];

			ByteBuffer buffer = ByteBuffer.allocate(BYTE_BUFF_MAX);
			request = new UsbRequest(); // 新建USB指令请求
			request.initialize(devicecon, epin); // 初始化请求，配置链接及所用的端点
			request.queue(buffer, BYTE_BUFF_MAX);
			UsbRequest response = devicecon.requestWait();
			if (response == request) {
				receiveRealData = buffer.array();
				Log.d(TAG, "receiveRealData : "
						+ Utils.bytesToHexString(receiveRealData, 100));
				if (receiveRealData == null || receiveRealData.length <= 4) {
					return -4;
				}

				if(Utils.bytesToHexString(receiveRealData, 1).equals("81")){
					System.arraycopy(receiveRealData, 0, dataIO, 0, 10);
					len = 10;
				}else{
					int realDataLen = Utils.getRealDataLength(receiveRealData);
					Log.d(TAG, "receiveRealDataLength : " + realDataLen);
					if (realDataLen == 0 && Utils.bytesToHexStringByIndex(receiveRealData, 7,1).equals("80")) {
						byte[] receiveData = new byte[BYTE_BUFF_MAX];
						// 先等待再获取
						long startTime = SystemClock.elapsedRealtime();
						int ret = 0;
						while (true) {
							if ((SystemClock.elapsedRealtime() - startTime) > mtimeout) {
								ret = 1;
								break;
							}
							buffer.clear();
							request.queue(buffer, BYTE_BUFF_MAX);
							UsbRequest response01 = devicecon.requestWait();
							if (response01 == request) {
								receiveData = buffer.array();
								if (receiveData != null&& Utils.getRealDataLength(receiveData) > 0
										&& Utils.bytesToHexStringByIndex(receiveData, 0, 1).equals("80")) {
									ret = 0;
									break;
								} else if (receiveData != null
										&& Utils.getRealDataLength(receiveData) == 0
										&& Utils.bytesToHexStringByIndex(
												receiveData, 7, 1).equals("80")) {
									startTime = SystemClock.elapsedRealtime();
								}else if(receiveData != null && Utils.bytesToHexString(receiveData, 1).equals("81")){
									System.arraycopy(receiveData, 0, dataIO, 0, 10);
									return 10;
								}

							}
						}
						if (ret != 0) {
							return -3;
						}

						// After the wait, the payload is always copied from offset 10, with its
						// length read again from the final reply.
						System.arraycopy(receiveData, 10, dataIO, 0,
								Utils.getRealDataLength(receiveData));
						Log.d(TAG,
								"receiveData(hasWait) : "
										+ Utils.bytesToHexString(dataIO,
												Utils.getRealDataLength(receiveData)));
						len = Utils.getRealDataLength(receiveData);
					} else {
						System.arraycopy(receiveRealData, 10, dataIO, 0,
								realDataLen);
						Log.d(TAG,"receiveData : "+ Utils.bytesToHexString(dataIO, realDataLen));
						len = realDataLen;
					}
				}
			} else {
				// A different completed request than the one queued gives -6.
				len = -6;
			}
		} catch (Exception e) {
			e.printStackTrace();
			len = -5;
		} finally {
			if (request != null) {
				request.close();
			}
		}
		return len;
	}
}
