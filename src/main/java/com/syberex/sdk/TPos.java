/*
 * Keeps the terminal's shared state as one lazily created instance: signing keys, batch number,
 * trace counter and the fields of the current card transaction. onRecvTradeReqData fills the card
 * fields from a parsed device frame and starts XiaoFei or YUE, which run on their own threads.
 * Those threads build ISO 8583 requests with PosPak, exchange them over Tcp, check the response
 * MAC with macKey, and report through HXPos. Keys and the batch number persist as hex in the "key"
 * preferences, and the trace counter in "pospara". LoadPara must run first, because every
 * preference access goes through mCtx.
 */
package com.syberex.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * POS终端侧
 * 
 */
public class TPos
{
	/**
	 * Written by the YUE thread with either the formatted field 54 or the Get39Reason text. It is
	 * static, so it holds the result of the last completed query.
	 */
	public static String YuEInfo;
	private static TPos _self = null;
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static TPos getObj()
	{
		if (_self == null)
			_self = new TPos();
		return _self;
	}

	/**
	 * Read from preferences with a default of 5000 when nothing is stored. It goes up by one in
	 * savef11 after each exchange that gets a response.
	 */
	public int f11;// 流水号
	/**
	 * ReadKey, SaveKey and savef11 all dereference this, so it must be set through LoadPara before
	 * any of them runs.
	 */
	public Context mCtx;// 传入context利于保存数据
	byte[] pinKey;
	byte[] macKey;
	byte[] trkKey;
	public byte[] pin;
	byte[] f14;// 卡有效期
	byte[] f23;
	byte[] mainAcctf2;
	public byte[] desCD2;
	public byte[] desCD3;
	byte[] money;// BCD
	byte[] f55;
	byte havePin;// 0=未输密码,1=有密码
	byte cardType;// 1=IC卡, 2=磁条卡
	byte[] tradeSeq;
	public static final byte NO_PIN = 0;
	public static final byte HAVE_PIN = 1;
	public static final byte CARD_TYPE_IC = 0x01;
	public static final byte CARD_TYPE_MAG = 0x02;
	/**
	 * LoadKey replaces this with whatever was stored. SingIn writes exactly 3 bytes into it, taken
	 * from field 60.
	 */
	public byte[] pici = new byte[3];
	byte[] f22;// 22域

	public void LoadPara(Context ctx)
	{
		// LoadKey must come first, because ReadKey needs the context that LoadKey assigns.
		LoadKey(ctx);
		loadf11(ctx);
	}

	/*
	 * 加载密钥
	 */
	private void LoadKey(Context ctx)
	{
		mCtx = ctx;
		pinKey = ReadKey("pin");
		macKey = ReadKey("mac");
		trkKey = ReadKey("trk");
		// Missing keys are only logged. Loading continues, and the fields stay null until SingIn
		// succeeds.
		if (pinKey == null || macKey == null || trkKey == null)
			HXPos.logcat("没有签到密钥");

		// With nothing saved, the batch falls back to the bytes 10 00 00.
		pici = ReadKey("pici");
		// 测试批次号数据
		if (pici == null)
		{
			pici = new byte[3];
			pici[0] = 0x10;
		}

	}

	void savef11()
	{
		// The counter goes up before it is stored. A fresh install loads 5000, then stores 5001
		// after the first response. commit writes synchronously.
		f11++;
		// 保存
		SharedPreferences pboc = mCtx.getSharedPreferences("pospara",
				Context.MODE_PRIVATE); // 私有数据
		SharedPreferences.Editor ed = pboc.edit();
		ed.putInt("f11cnt", f11);
		ed.commit();
	}

	private void loadf11(Context ctx)
	{
		mCtx = ctx;
		SharedPreferences pboc = mCtx.getSharedPreferences("pospara",
				Context.MODE_PRIVATE); // 私有数据
		// 获得流水号
		f11 = pboc.getInt("f11cnt", 5000);
	}

	String makeF22()
	{
		String s1;
		// Any cardType other than IC gives "02", including the initial 0. For example, an IC card
		// with a PIN gives "051", and a magnetic card without one gives "022".
		if (cardType == CARD_TYPE_IC)
			s1 = "05";
		else
			s1 = "02";

		String s2;
		if (havePin == HAVE_PIN)
			s2 = "1";
		else
			// NO_PIN
			s2 = "2";

		return s1 + s2;
	}

	byte[] makeXiaoFeiField60()
	{
		// The text is converted from hex. With the batch 10 00 00, "22" + "100000" + "000600"
		// becomes 7 binary bytes.
		return Util.HexToBin("22" + Util.B2Hex(pici) + "000600");
	}

	byte[] makeYuEField60()
	{
		// Unlike the method above, this returns the ASCII bytes of the text itself. With the same
		// batch, "0110000000050" gives 13 bytes.
		return ("01" + Util.B2Hex(pici) + "00050").getBytes();
	}

	public void onRecvTradeReqData(byte[] data)
	{
		// Nothing happens if Parse returns null. Track data and the PIN are always overwritten,
		// while the expiry date and card type keep their old values when absent.
		HXPos.PosData ret = HXPos.Parse(data);
		if (ret != null)
		{
			desCD2 = ret.cd2;
			desCD3 = ret.cd3;
			if (ret.cardValidDate != null)
			{
				// The expiry arrives as hex text and is packed to binary. For example, the text
				// "2512" becomes the bytes 25 12.
				f14 = Util
						.HexToBin(Util.BytesToString(ret.cardValidDate));
			}

			pin = ret.pin;
			// A single zero byte marks "no PIN". pin must not be null here.
			if (pin.length == 1 && pin[0] == 0)
				havePin = NO_PIN;
			else
				havePin = HAVE_PIN;

			money = Util.formatBCD6Money(ret.money);

			if (ret.cardType != null)
				cardType = ret.cardType[0];

			if (ret.tradeType != null)
			{
				// 1=查询余额, 34=消费
				switch (ret.tradeType[0])
				{
				case 1:
					// Trade types other than 1 and 34 are ignored. Both calls pass no field 55.
					YUE(null);
					break;
				case 34:
					XiaoFei(null);
					break;
				}
			}
		}
	}

	/** 从蓝牙收到的待转发至服务器的8583请求报文 */
	ISO8583 req = new ISO8583();

	public void onRecv8583Req(byte data[])
	{
		// Builds the request from data starting at offset 2. req is replaced before the thread
		// starts.
		final ISO8583 r = new ISO8583();
		r.CopyData(data, 2);
		req = r;

		new Thread()
		{
			public void run()
			{
				ISO8583 rp = new ISO8583();
				// HXPos gets the response only when the exchange succeeds. On failure nothing is
				// sent back.
				if (Tcp.tcpSendAndRecv(r, rp))
				{
					Map<Integer, byte[]> fmap = new HashMap<Integer, byte[]>();
					rp.Parse(fmap);
					HXPos.getObj().Send8583Result(rp);
				}
			}
		}.start();
	}

	/**
	 * 发送8583请求报文之后, 等待安全通道返回8583请求报文的mac值 如果返回值,且和请求中的mac值一致,则接收确认成功
	 */
	public boolean Recv8583ReqAck(ISO8583 psend)
	{
		// 等待返回mac
		long start = System.currentTimeMillis();
		// The flag is cleared so that data which arrived before the call does not count. The loop
		// then busy-polls for up to 10 seconds.
		BlueConn.getObj().dataReceived = false;
		byte[] rdata;
		while (true)
		{
			long now = System.currentTimeMillis();
			if (now - start > 10000L)
			{
				HXPos.logcat("获取mac返回值超时");
				return false;
			}

			if (!BlueConn.getObj().dataReceived)
				continue;

			// 判断类型,提取信息
			rdata = BlueConn.getObj().getRecvData();
			// Only a frame whose second byte is 39 ends the wait. Other received frames are read
			// and then skipped.
			if (rdata[1] == 39)
				break;
		}

		HXPos.PosData res = HXPos.Parse(rdata);
		byte b1[] = psend.GetBuf();
		if (res != null && res.mac8583 != null)
		{
			// Acknowledged only if the returned 8 bytes match the last 8 bytes of the sent buffer,
			// which hold its MAC.
			for (int i = 0; i < 8; i++)
			{
				if (res.mac8583[i] != b1[b1.length - 8 + i])
				{
					HXPos.logcat("响应与请求mac值不一致");
					return false;
				}
			}
			return true;
		} else
		{
			HXPos.logcat("8583响应报文缺少mac字段");
			return false;
		}
	}

	/**
	 * 发送回响测试报文, 测试POSP是否联通
	 */
	public void testAlive()
	{
		// The result of the echo test is discarded; only the exchange itself runs.
		new Thread()
		{
			public void run()
			{
				testPOSPConnetion();
			}

		}.start();
	}

	private boolean testPOSPConnetion()
	{
		ISO8583 p = PosPak.posMakeEcho();
		ISO8583 rp = new ISO8583();
		boolean include = false;
		// Makes up to three echo exchanges and stops at the first one that succeeds. The response
		// content is not examined.
		for (int i = 0; i < 3; i++)
		{
			if (Tcp.tcpSendAndRecv(p, rp))
			{
				include = true;
				break;
			}
		}
		return include;
	}

	/**
	 * 校验8583报文的mac字段
	 */
	public boolean CheckMac(ISO8583 p)
	{
		// 计算mac
		// 跳过2字节长度,13字节包头
		byte[] macbuf = new byte[p.GetBuf().length - 13 - 8];
		// 拷贝mac域前的数据
		System.arraycopy(p.GetBuf(), 13, macbuf, 0, macbuf.length);

		// The MAC input skips the first 13 bytes and drops the trailing 8-byte MAC. A 100-byte
		// buffer gives 79 bytes from offset 13. A buffer shorter than 21 bytes throws on the
		// negative array size. The singleton's macKey is used.
		byte[] res1 = DESede.CalPosMac(macbuf, 0, macbuf.length, TPos.getObj().macKey);
		HXPos.logcat("res1=" + Util.B2Hex(res1));

		// 取出mac 比较
		boolean include = false;
		byte[] pmac = new byte[8];
		byte[] pbuf = p.GetBuf();
		// 拷贝报文中的mac
		System.arraycopy(pbuf, pbuf.length - 8, pmac, 0, 8);

		// Returns true only when all 8 bytes match; the first difference returns false.
		for (int i = 0; i < 8; i++)
		{
			if (pmac[i] != res1[i])
			{
				include = false;
				return include;
			}
			include = true;
		}
		return include;

	}

	/**
	 * 发起消费请求
	 * 
	 * @param field55
	 */
	public void XiaoFei(byte field55[])
	{
		// Stored in the shared field, which the thread reads later along with the other card
		// fields.
		f55 = field55;

		new Thread()
		{
			@Override
			public void run()
			{
				// 连POSP
				if (!testPOSPConnetion())
				{
					HXPos.logcat("连接POSP失败");
				} else
				{
					// 发送消费
					ISO8583 p = PosPak.posMakePBOCXiaoFei(mainAcctf2, makeF22(),
							desCD2, desCD3, pin, money, f55, f23,
							f14);
					if (p != null)
					{
						ISO8583 rp = new ISO8583();
						HXPos.logcat("发送pos交易请求");
						// The request goes to the security module first. It reaches the host only
						// after Recv8583ReqAck confirms the same MAC.
						HXPos.getObj().SendPak8583(p);// 发送消费请求报到安全模块

						// 等待,接收确认报文
						if (!Recv8583ReqAck(p))
						{
							HXPos.logcat("没有收到8583报文接收确认");
						} else
						{
							if (Tcp.tcpSendAndRecv(p, rp))
							{

								// 验证mac 及请求答应报文
								if (!CheckMac(rp))
								{
									HXPos.logcat("mac错误");
									// On a MAC mismatch the thread ends without notifying the
									// device.
									return;
								} else
								{
									HXPos.logcat("recv data");
								}

								// 跳过2字节长度,13字节包头
								byte[] macbuf = new byte[rp.GetBuf().length - 13- 8];
								// 拷贝mac域前的数据
								System.arraycopy(rp.GetBuf(), 13, macbuf, 0,macbuf.length);
								// These lines recompute the response MAC only to log the values.
								HXPos.logcat("mabuf=" + Util.B2Hex(macbuf));
								HXPos.logcat("xor8=" + Util.B2Hex(DESede.MacBufPad8(macbuf,0, macbuf.length)));

								byte[] res1 = DESede.CalPosMac(macbuf, 0,macbuf.length, TPos.getObj().macKey);
								HXPos.logcat("res1=" + Util.B2Hex(res1));

								// The counter advances only after the response MAC has been
								// checked.
								savef11();// 保存8583流水号
								Map<Integer, byte[]> fmap = new HashMap<Integer, byte[]>();
								rp.Parse(fmap);

								byte[] f39 = fmap.get(39);
								if (f39 != null)
								{
									HXPos.logcat("39=" + Util.B2Hex(f39));
									// IC cards get field 55 together with the response code.
									// Magnetic cards get the whole response.
									if (cardType == CARD_TYPE_IC)
									{
										// This local shadows the f55 field.
										byte[] f55 = fmap.get(55);
										HXPos.getObj().SendPBOCEndDeal(f55, f39);
									} else
										HXPos.getObj().Send8583Result(rp);
									return;
								}
							}

							// Reached when the host exchange fails or field 39 is missing. Only IC
							// cards are notified, with the code "Z3", which Get39Reason2 maps to
							// its last listed entry.
							HXPos.logcat("连接失败");
							if (cardType == CARD_TYPE_IC)
								HXPos.getObj().SendPBOCEndDeal(null,"Z3".getBytes());
						}

					}

				}
			}

		}.start();
	}

	public void YUE(byte field55[])
	{
		f55 = field55;

		new Thread()
		{
			public void run()
			{
				// 发送查询余额
				ISO8583 p = PosPak.posMakeYuE(mainAcctf2, makeF22(), desCD2,
						desCD3, f55, pin, f14, f23);
				// Unlike XiaoFei, there is no echo test and no security-module acknowledgement.
				// The request goes straight to Tcp.
				if (p != null)
				{
					HXPos.getObj().req = p;
					ISO8583 rp = new ISO8583();
					if (Tcp.tcpSendAndRecv(p, rp))
					{
						// 验证mac 及请求答应报文
						if (!CheckMac(rp))
						{
							HXPos.logcat("mac错误");
						} else
						{
							HXPos.logcat("recv data");
							savef11();
							Map<Integer, byte[]> fmap = new HashMap<Integer, byte[]>();
							rp.Parse(fmap);
							HXPos.getObj().ret = rp;
							byte f39[] = fmap.get(39);
							if (f39 != null)
							{
								HXPos.logcat("39=" + Util.B2Hex(f39));
								byte f55[] = fmap.get(55);
								YuEInfo = "";
								// "00" in ASCII (0x30 0x30) selects field 54. Any other code is
								// turned into text by Get39Reason.
								if (f39[0] == 0x30 && f39[1] == 0x30)
								{
									// 成功,解析54域,扔出来
									byte f54[] = fmap.get(54);
									YuEInfo = ISO8583.formatField54(f54);
								} else
								{
									// 非00表示交易错误,需要解释含义
									YuEInfo = Get39Reason(f39);
								}

								if (cardType == CARD_TYPE_IC)
								{
									HXPos.getObj().SendPBOCEndDeal(f55, f39);
								} else
								{
									HXPos.getObj().SendShowInfo((byte) 60, (byte) 1, YuEInfo);
								}
								return;
							}
						}
					}
					// Reached when the exchange fails, when the MAC does not match, or when field
					// 39 is absent.
					if (cardType == CARD_TYPE_IC)
						HXPos.getObj().SendPBOCEndDeal(null,"Z3".getBytes());
					else
						HXPos.getObj().SendShowInfo((byte) 60, (byte) 4, "\n    连接失败");
				}
			}
		}.start();
	}

	private void SaveKey(String keyName, byte[] key)
	{
		SharedPreferences pboc = mCtx.getSharedPreferences("key",
				Context.MODE_PRIVATE); // 私有数据
		SharedPreferences.Editor ed = pboc.edit();
		// Keys are stored as hex text under their name, and ReadKey reverses this.
		ed.putString(keyName, Util.BinToHex(key, 0, key.length));
		ed.commit();
	}

	private byte[] ReadKey(String keyName)
	{
		SharedPreferences pboc = mCtx.getSharedPreferences("key",
				Context.MODE_PRIVATE); // 私有数据
		// 获得密钥
		String skey = pboc.getString(keyName, "");
		// A name with no stored value returns null.
		if (!skey.equals(""))
			return Util.HexToBin(skey);
		else
			return null;
	}

	public void SingIn()
	{

		new Thread()
		{
			Map<Integer, byte[]> fmap = new HashMap<Integer, byte[]>();

			// Decrypts keyLen bytes at startpos with PosPara.tmk. It then encrypts eight zero
			// bytes under the result: triple DES for 16 bytes, single DES for 8. The first 4 bytes
			// of that must equal the 4 bytes at startpos+keyBytes. Any other keyLen, or a
			// mismatch, returns null.
			byte[] checkKey(byte[] keybuf, int keyLen, int keyBytes,
					int startpos)
			{
				// 检查验证码
				byte[] tkey = new byte[keyLen];
				byte[] zero = new byte[8];

				System.arraycopy(keybuf, startpos, tkey, 0, keyLen);
				byte c[];
				if (keyLen == 16)
				{
					c = DESede.decrypt3(tkey, PosPara.tmk);
					byte c4[] = DESede.encrypt3(zero, c);
					byte a[] = new byte[4];
					System.arraycopy(c4, 0, a, 0, 4);
					byte b[] = new byte[4];
					System.arraycopy(keybuf, startpos+keyBytes, b, 0, 4);
					if (Arrays.equals(a, b))
					{
						return c;
					}
				} else if (keyLen == 8)
				{
					c = DESede.decrypt3(tkey, PosPara.tmk);
					byte c4[] = DESede.encrypt(zero, c);
					byte a[] = new byte[4];
					System.arraycopy(c4, 0, a, 0, 4);
					byte b[] = new byte[4];
					System.arraycopy(keybuf, startpos+keyBytes, b, 0, 4);

					if (Arrays.equals(a, b))
					{
						return c;
					}
				}

				return null;
			}

			@Override
			public void run()
			{
				// 发送签到请求
				ISO8583 p = PosPak.posMakeQianDao("01", "004");
				ISO8583 rp = new ISO8583();

				if (Tcp.tcpSendAndRecv(p, rp))
				{
					// The counter advances on any response, before the response is parsed.
					savef11();
					if (rp.Parse(fmap))
					{
						byte f39[] = fmap.get(39);
						if (f39 != null)
						{
							if(f39[0]==0x30&&f39[1]==0x30)
							{
								// 签到成功,保存新密钥
								byte f60[] = fmap.get(60);
								if (f60 == null)
								{
									HXPos.logcat("缺少60域");
									return;
								}

								// 获取批次号
								if (f60.length == 8 && f60[6] == 0)
								{
									// 按全密钥方式
									if (f60[7] == 0x40)
									{
										// Field 60 must be 8 bytes, with byte 6 zero and byte 7
										// equal to 0x40, before field 62 is read.
										byte f62[] = fmap.get(62);
										if (f62 != null)
										{
											// 取密钥缓冲
											byte keys[] = new byte[f62.length - 2];
											System.arraycopy(f62, 2, keys, 0,keys.length);
											// The raw key buffer is sent to the device before the
											// check values below are verified.
											HXPos.getObj().SendUpdateKey(PosPara.QDKeyType,keys, 2, 0x00, 0x01);

											// 3des解密
											int spos = 2;//加密密钥长度2字节

											// After the 2-byte prefix, field 62 holds three
											// 20-byte blocks, each a 16-byte key and a 4-byte
											// check: PIN at 2, MAC at 22, track at 42. Field 62
											// therefore needs at least 62 bytes.
											byte[] newPin = checkKey(f62, 0x10, 0x10, spos);
											
											if (newPin != null)
											{
												spos += 0x10 + 4;// 16+4
												// Only the first 8 of the 16 MAC bytes are
												// decrypted. The check value is still read 16 bytes
												// in.
												byte[] newMac = checkKey(f62, 8, 16,spos);// 取前8字节,作为计算mac密钥
												if (newMac != null)
												{
													spos += 0x10 + 4;// 16+4
													
													byte[] newTrk = checkKey(f62, 16,16, spos);
													if (newTrk != null)
													{
														// The keys are replaced and saved only when all
														// three checks pass.
														pinKey = newPin;
														macKey = newMac;
														trkKey = newTrk;
														SaveKey("pin", pinKey);
														SaveKey("mac", macKey);
														SaveKey("trk", trkKey);
														System.out.println("检查保存签到密钥成功");
														
														// 保存批次号
														if (pici == null)
															pici = new byte[3];
														// The batch is taken from bytes 3 to 5 of field 60.
														System.arraycopy(f60, 3,pici, 0, 3);
														System.out.println("当前签到批次号:"+ Util.B2Hex(pici));	
														SaveKey("pici",pici);
														return;
													}
												}
											}
										}else
											HXPos.logcat("缺少62域");
										HXPos.logcat("保存签到密钥失败");
									} else if (f60[7] == 0x30)
									{
										// 密钥不改变
									} else
									{
										// 不支持的密钥更新方式
									}
								}
							}

						}else
							HXPos.logcat("缺少39域");
					}
				}
				// Every path except a full key update ends here, including the 0x30 case in byte 7
				// of field 60.
				HXPos.logcat("签到失败");
			}

		}.start();
	}

	// 根据应答码判断错误类型
	String Get39Reason(byte[] err)
	{
		// Joins the raw code text and its description on two lines. For example, the code "51"
		// becomes the code, a newline, then the matching description.
		String s = "";
		s += "   错误代码:";
		s += Util.BytesToString(err);
		s += "\n";
		s += Get39Reason2(err);
		return s;
	}

	// 根据应答码判断错误类型
	String Get39Reason2(byte[] err)
	{
		// Compares the first two bytes as ASCII characters, so err needs at least two bytes. 0x35
		// 0x31 is "51".
		if (err[0] == 0x30 && err[1] == 0x30)
			return "交易成功";
		if (err[0] == 0x30 && err[1] == 0x31)
			return "请持卡人与发卡银行联系";
		if (err[0] == 0x30 && err[1] == 0x33)
			return "无效商户 ";
		if (err[0] == 0x30 && err[1] == 0x34)
			return "此卡被没收";
		if (err[0] == 0x30 && err[1] == 0x35)
			return "持卡人认证失败";
		if (err[0] == 0x31 && err[1] == 0x30)
			return "显示部分批准金额,提示操作员";
		if (err[0] == 0x31 && err[1] == 0x31)
			return "成功，VIP客户";
		if (err[0] == 0x31 && err[1] == 0x32)
			return "无效交易";
		if (err[0] == 0x31 && err[1] == 0x33)
			return "无效金额";
		if (err[0] == 0x31 && err[1] == 0x34)
			return "无效卡号";
		if (err[0] == 0x31 && err[1] == 0x35)
			return "此卡无对应发卡方";
		if (err[0] == 0x32 && err[1] == 0x31)
			return "该卡未初始化或睡眠卡 ";
		if (err[0] == 0x32 && err[1] == 0x32)
			return "操作有误,或超出交易允许天数 ";
		if (err[0] == 0x32 && err[1] == 0x35)
			return "没有原始交易,请联系发卡方";
		if (err[0] == 0x33 && err[1] == 0x30)
			return "请重试";
		if (err[0] == 0x33 && err[1] == 0x34)
			return "作弊卡,吞卡 ";
		if (err[0] == 0x33 && err[1] == 0x38)
			return "密码错误次数超限,请与发卡方联系";
		if (err[0] == 0x34 && err[1] == 0x30)
			return "发卡方不支持的交易类型";
		if (err[0] == 0x34 && err[1] == 0x31)
			return "挂失卡,请没收";
		if (err[0] == 0x34 && err[1] == 0x33)
			return "被窃卡,请没收";
		if (err[0] == 0x35 && err[1] == 0x31)
			return "可用余额不足";
		if (err[0] == 0x35 && err[1] == 0x34)
			return "该卡已过期";
		if (err[0] == 0x35 && err[1] == 0x35)
			return "密码错";
		if (err[0] == 0x35 && err[1] == 0x37)
			return "不允许此卡交易";
		if (err[0] == 0x35 && err[1] == 0x38)
			return "发卡方不允许该卡在本终端进行此交易";
		if (err[0] == 0x35 && err[1] == 0x39)
			return "卡片校验错";
		if (err[0] == 0x36 && err[1] == 0x31)
			return "交易金额超限 ";
		if (err[0] == 0x36 && err[1] == 0x32)
			return "受限制的卡";
		if (err[0] == 0x36 && err[1] == 0x34)
			return "交易金额与原交易不匹配";
		if (err[0] == 0x36 && err[1] == 0x35)
			return "超出消费次数限制";
		if (err[0] == 0x36 && err[1] == 0x38)
			return "交易超时，请重试  ";
		if (err[0] == 0x37 && err[1] == 0x35)
			return "密码错误次数超限 ";
		if (err[0] == 0x39 && err[1] == 0x30)
			return "系统日切,请稍后重试";
		if (err[0] == 0x39 && err[1] == 0x31)
			return "发卡方状态不正常,请稍后重试";
		if (err[0] == 0x39 && err[1] == 0x32)
			return "发卡方线路异常,请稍后重试";
		if (err[0] == 0x39 && err[1] == 0x34)
			return "拒绝,重复交易,请稍后重试";
		if (err[0] == 0x39 && err[1] == 0x36)
			return "拒绝,交换中心异常,请稍后重试";
		if (err[0] == 0x39 && err[1] == 0x37)
			return "终端未登记 ";
		if (err[0] == 0x39 && err[1] == 0x38)
			return "发卡方超时 ";
		if (err[0] == 0x39 && err[1] == 0x39)
			return "PIN格式错,请重新签到 ";
		if (err[0] == 0x41 && err[1] == 0x30)
			return "MAC校验错,请重新签到 ";
		if (err[0] == 0x41 && err[1] == 0x31)
			return "转账货币不一致";
		if (err[0] == 0x41 && err[1] == 0x32)
			return "交易成功,请向发卡行确认";
		if (err[0] == 0x41 && err[1] == 0x33)
			return "账户不正确";
		if (err[0] == 0x41 && err[1] == 0x34)
			return "交易成功,请向发卡行确认";
		if (err[0] == 0x41 && err[1] == 0x35)
			return "交易成功,请向发卡行确认";
		if (err[0] == 0x41 && err[1] == 0x36)
			return "交易成功,请向发卡行确认";
		if (err[0] == 0x41 && err[1] == 0x37)
			return "拒绝,交换中心异常,请稍后重试";
		if (err[0] == 0x5A && err[1] == 0x33)
			return "连接中心失败";
		// Returned for any pair not listed above.
		return "未定义代码";
	}
}
