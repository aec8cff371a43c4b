package com.syberex.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;

/**
 * 与银行后台(POSP)的TCP收发, 地址见PosPara.BankIP/BankPort
 */
public class Tcp {
	private static final int MAX_RECV_LEN = 2048;

	/**
	 * 发送8583请求报文, 接收应答报文到rsp
	 * @return 收到应答返回true
	 */
	public static boolean tcpSendAndRecv(ISO8583 req, ISO8583 rsp) {
		Socket sock = new Socket();
		try {
			HXPos.logcat(String.format("连接银行后台%s:%d", PosPara.BankIP, PosPara.BankPort));
			sock.connect(new InetSocketAddress(PosPara.BankIP, PosPara.BankPort), 30000);
			DataOutputStream os = new DataOutputStream(sock.getOutputStream());
			DataInputStream is = new DataInputStream(sock.getInputStream());
			byte[] sbuf = req.GetBuf();
			HXPos.logcat("tcpsend:" + Util.BinToHex(sbuf, 0, sbuf.length));
			os.write(sbuf, 0, sbuf.length);
			os.flush();

			sock.setSoTimeout(9000);
			byte[] rbuf = new byte[MAX_RECV_LEN];
			// The reply starts with its 2-byte big-endian length and may come in several TCP
			// segments, so the length is read first and then the rest of the message.
			is.readFully(rbuf, 0, 2);
			int rlen = 2 + Util.UnB(rbuf[0]) * 256 + Util.UnB(rbuf[1]);
			if (rlen > rbuf.length) {
				rbuf = Arrays.copyOf(rbuf, rlen);
			}
			is.readFully(rbuf, 2, rlen - 2);
			if (rlen <= 0) {
				return false;
			}
			HXPos.logcat("tcprecv:" + Util.BinToHex(rbuf, 0, rlen));
			byte[] rdata = new byte[rlen];
			System.arraycopy(rbuf, 0, rdata, 0, rlen);
			rsp.CopyData(rdata, 0);
			return true;
		} catch (IOException e) {
			HXPos.logcat("连接POSP失败:" + e.getMessage());
			return false;
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
	}
}
