/*
 * Bridges a listener-based swipe-card API onto the HXPos reader library. The two-argument
 * constructor registers the PosEvent handler pe with HXPos and keeps the listener. Commands such
 * as startCSwiper, getCSwiperKsn and stopCSwiper go out through HXPos.getObj(). Replies arrive in
 * pe.onRecvData, which parses each frame and turns its command type and result code into
 * CHXSwiperStateChangedListener calls. setAmount must run before startCSwiper, because
 * startCSwiper reads the stored money string.
 */
package com.hx.sdk.jf;

import android.content.Context;
import android.widget.Toast;

import com.syberex.sdk.HXPos;
import com.syberex.sdk.Util;
import com.syberex.sdk.listener.OnBluePosExtrEvent;
import com.syberex.sdk.listener.OnStartRecordFail;
import com.syberex.sdk.listener.PosEvent;

public class CHXSwiperController {

	/**
	 * Created by getObj with the empty constructor, so that instance has no listener and registers
	 * nothing with HXPos; the two-argument constructor never sets this field.
	 */
	private static CHXSwiperController _self = null;
	private Context mctx;
	/**
	 * Set only by the two-argument constructor; pe's callbacks and stopCSwiper call it directly.
	 */
	CHXSwiperStateChangedListener jfevent;

	private String money;

	OnStartRecordFail evtStartRecFail = new OnStartRecordFail() {

		@Override
		public void onStartRecordFail() {
			Toast.makeText(mctx,
					"启动录音失败,请检查是否其他程序占用录音，请关闭程序重新启动",
					Toast.LENGTH_SHORT).show();
		}
	};
	/***
	 * 搜索蓝牙扫描设备的回调
	 */
	OnBluePosExtrEvent evt_onPosFind = new OnBluePosExtrEvent() {

		@Override
		public void onBluePosFinded(String posName, String macAddr) {
			HXPos.logcat("发现蓝牙设备:" + posName);
		}

		@Override
		public void onBluePosConnectFailed() {

		}

	};
	/***
	 * 与硬件交互的回调
	 */

	PosEvent pe = new PosEvent() {

		@Override
		public void OnPosConnect(boolean isConnect) {
			if (isConnect) {
				jfevent.onBluetoothBounded();
			}else{
				jfevent.onInterrupted();
			}

		}

		@Override
		public void onRecvData(int cmdType, byte[] data) {
			// Only type 0 frames are handled. Frames are dropped while the decoder reports data
			// type 84 or when Parse returns null, and the parsed frame's own cmdType then drives
			// the switch.
			if (cmdType == 0) {

				if (HXPos.getObj().mFskDecode.GetDataType() == 84) {
					return;
				}
				HXPos obj = HXPos.getObj();
				HXPos.PosData res = obj.Parse(data);
				if (res == null) {
					return;
				}
				if (res.batLeft != null) {
					Integer.parseInt(Util.BytesToString(res.batLeft));
				}
				switch (res.cmdType) {
				case 31:
					jfevent.onICResponse(0, null,
							null);
					break;
				// Result 35 returns silently, result 0 is a finished read, and any code not listed
				// here reports DECODE_SWIPE_FAIL.
				case 3:
					if (res.result == 1) {
						jfevent.onWaitingForCardSwipe();
					} else if (res.result == 100) {
						jfevent.onDetectIcc(); // 检测到IC插入
					} else if (res.result == 23) {
						jfevent.onInterrupted();
					} else if (res.result == 35) {
						break;
					} else if (res.result == 22) {
						// 刷卡失败
						jfevent.onDecodeError(
								DecodeResult.DECODE_SWIPE_FAIL);
						break;
					} else if (res.result == 5) {
						jfevent.onTimeout();
					} else if (res.result == 0) {

						String status = "";
						String ksn = "";
						String encTracks = "";
						String randomNumber = "";
						String maskedPAN = "";
						String expiryDate = "";
						String cardHolderName = "";
						int track1Length = 0;
						int track2Length = 0;
						int track3Length = 0;
						String cardType = "";
						String cardMAC = "";

						String iccData = "";
						String pinblock = "";

						boolean isIC = false;

						// Byte 0 of cd2 must be at least 22, and byte 0 of cd3 at least 66;
						// otherwise only DECODE_SWIPE_FAIL is sent. Each track's bytes after byte
						// 0 are appended to encTracks through BinToHex, so a 25-byte cd2 gives
						// track2Length 24.
						if (res.cd2[0] < 22) {
							jfevent.onDecodeError(
									DecodeResult.DECODE_SWIPE_FAIL);
							return;
						}
						track2Length = res.cd2.length - 1;
						encTracks += Util.BinToHex(res.cd2, 1,
								res.cd2.length - 1);

						if (res.cd3 != null) {
							if (res.cd3[0] < 66) {
								jfevent.onDecodeError(
										DecodeResult.DECODE_SWIPE_FAIL);
								return;
							}
							track3Length = res.cd3.length - 1;
							encTracks += Util.BinToHex(res.cd3, 1,
									res.cd3.length - 1);
						}
						if (res.cardValidDate != null) {
							expiryDate = Util.BytesToString(res.cardValidDate);
						}
						// Type byte 1 gives "1" and keeps the expiry text as is. Type byte 4 gives
						// "2" and any other byte gives "0", and both pass the expiry bytes through
						// B2Hex. Without cardType, cardType stays empty, isIC stays false and the
						// expiry is unchanged.
						if (res.cardType != null) {
							if (res.cardType[0] == 1) {
								isIC = true;
								cardType = "1";
							} else if (res.cardType[0] == 4) {
								cardType = "2";
								expiryDate = Util
										.B2Hex(expiryDate.getBytes());
								isIC = true;
							} else {
								isIC = false;
								cardType = "0";
								expiryDate = Util
										.B2Hex(expiryDate.getBytes());
							}
						}
						if (res.cardMingWen != null) {
							maskedPAN = Util.BytesToString(res.cardMingWen);
							if (!isIC) {
								maskedPAN = maskCard(maskedPAN);
							}
						}
						if (res.field55 != null) {
							iccData = Util.B2Hex(res.field55);
						}

						if (res.userPDNo != null) {
							ksn = Util.BytesToString(res.userPDNo);
						}

						byte[] pan = res.pan;
						if (res.random != null) {
							// Takes the first 4 random bytes. When they are added to encTracks,
							// randomNumber goes out empty, so only type 1 cards receive it as a
							// separate value.
							randomNumber = Util.BinToHex(res.random, 0, 4);
							// 磁条卡及类型4的卡把随机数拼在加密磁道后
							if (!isIC || res.cardType[0] == 4) {
								encTracks += randomNumber;
								randomNumber = "";
							}
						}
						if (res.mac != null) {
							cardMAC = Util.B2Hex(res.mac);
						}

						cardHolderName = "";
						// status, pinblock and cardHolderName are always sent empty, and
						// track1Length is always 0.
						jfevent.onDecodeCompleted(status, ksn,
								encTracks, track1Length, track2Length,
								track3Length, randomNumber, maskedPAN,
								expiryDate, cardHolderName, cardType,
								cardMAC, iccData, isIC, pinblock);
					} else {
						jfevent.onDecodeError(
								DecodeResult.DECODE_SWIPE_FAIL);
					}
					break;
				case 14:
					jfevent.onGetKsnCompleted(Util
							.BytesToString(res.userPDNo));
					break;

				default:
					break;
				}

			}

		}

		@Override
		public void OnLogInfo(String info) {

		}
	};

	public CHXSwiperController() {
	}

	public CHXSwiperController(Context ctx,
			CHXSwiperStateChangedListener jfswipeevent) {
		// Hands pe to HXPos and sets the discovery callback, which only logs the devices it finds.
		HXPos.init2(pe, ctx, 1);
		HXPos.getObj().setBlueExtraDelegate(evt_onPosFind);
		mctx = ctx;
		jfevent = jfswipeevent;
	}

	/**
	 * Replaces characters with '*' starting left of the last four and moving left. It hides 9 if
	 * the string is longer than 18, otherwise 6, and never touches index 0. For example, 16 digits
	 * keep the first 6 and last 4, with 6 hidden.
	 */
	String maskCard(String mw) {
		byte[] ptmp = mw.getBytes();
		int hidcnt = 0;
		// For 19 characters, i starts at 14 and stars indices 14 through 6, nine in all.
		for (int i = ptmp.length - 5; i > 0; i--) {
			ptmp[i] = '*';
			hidcnt++;
			if (mw.length() > 18) {
				if (hidcnt >= 9) {
					break;
				}
			} else if (hidcnt >= 6) {
				break;
			}
		}
		return Util.BytesToString(ptmp);
	}

	public static CHXSwiperController getObj() {
		if (_self == null) {
			_self = new CHXSwiperController();
		}
		return _self;
	}

	// 重新启动刷卡程序
	public void restartCSwiper() {
		HXPos.getObj().ScanPos();// 使用蓝牙
	}

	/**
	 * The listener hears onTradeCancel only after scanning is cancelled and the link is closed.
	 */
	public void stopCSwiper() {
		HXPos.getObj().CancelScanPos();
		HXPos.getObj().close();
		jfevent.onTradeCancel();
	}

	public String getCSwiperKsn() {
		// Only sends the request, and the returned string is always empty. A KSN reaches the
		// listener through onGetKsnCompleted, from a parsed command 14 frame.
		HXPos.getObj().SendReadNo();
		return "";
	}

	public void setAmount(String amount, String amountDescribe,
			String currencyCode, int transactionType) {

		money = amount;

	}

	String jfMakeSwipeCardPara(byte[] random, byte[] appendData) {
		String msg;
		// Starts with a fixed prefix, then random's length doubled as two hex digits ("06" for 3
		// bytes). Next comes random passed through B2Hex twice, the second time on the first
		// result's bytes. It ends with appendData's byte length as two hex digits (10 bytes give
		// "0a") and appendData passed through B2Hex.
		msg = "2200" + "1122334455667788990011"
				+ String.format("%02x", random.length * 2)
				+ Util.B2Hex(Util.B2Hex(random).getBytes())
				+ String.format("%02x", appendData.length)
				+ Util.B2Hex(appendData);
		return msg;

	}

	public void startCSwiper(int mode, byte[] random, byte[] appendData,
			int timeout) {

		// random must be exactly 3 bytes; otherwise the call only writes a log line and returns.
		if (random == null || random.length != 3) {
			HXPos.logcat("startCSwiper random 参数错误");
			return;
		}
		if (random != null) {
			HXPos.logcat("XXXXXX random=" + Util.B2Hex(random));
		}
		if (appendData != null) {
			HXPos.logcat("XXXXXX appendData=" + Util.B2Hex(appendData));
		}
		// Amounts over 12 characters are refused. After that, one leading zero is removed, so
		// "0100" is sent as "100" but "00100" is sent as "0100".
		if (money.length() > 12){
			HXPos.logcat("金额不能超过12个数字");
			return;
		}
			
		if (money.length() <= 12 && money.substring(0, 1).equals("0")) {
			money = money.substring(1);
		}
		HXPos.getObj().SendSwipeCard2((byte) 30,
				HXPos.makeKeyIndex(0, 0, 0), null, true, true, false,
				money.getBytes(), (byte) 6,
				jfMakeSwipeCardPara(random, appendData));

	}

	public boolean isDevicePresent() {
		return HXPos.getObj().isDeviceConnected();

	}

	public void sendOnlineProcessResult(String tlv) {
		HXPos.getObj().SendPBOCEndDeal(null, "00".getBytes());

	}

	public void connectBluetoothDevice(int sec, String blueToothAddress) {
		HXPos.getObj().ConnBlueWithMacAddr(blueToothAddress);

	}

	public void disconnectBT() {
		HXPos.getObj().close();
	}
}
