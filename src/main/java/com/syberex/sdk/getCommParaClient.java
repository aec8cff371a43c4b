/*
 * Runs as a thread that opens a TCP connection to a fixed web host on port 80 with a one-second
 * connect timeout. It sends the raw bytes of phoneType, then waits up to one second for at most
 * 1000 bytes of reply and discards them.
 */
package com.syberex.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class getCommParaClient extends Thread {
	public String phoneType = "";

	@Override
	public void run() {
		Socket sock = null;
		try {
			sock = new Socket(); 
	        // Lingering on with a zero timeout makes close reset the connection at once rather
	        // than shut it down gracefully.
	        sock.setSoLinger(true, 0);
	        InetSocketAddress sip = new InetSocketAddress("www.sina.com.cn", 80); 
			sock.connect(sip, 1000);
			DataInputStream is = new DataInputStream(sock.getInputStream());
			DataOutputStream os = new DataOutputStream(sock.getOutputStream());

			String line1 = phoneType;
			// The byte count comes from line1, so the whole phone type is written.
			os.write(line1.getBytes(), 0, line1.getBytes().length);
			os.flush();
			sock.setSoTimeout(1000);
			byte[] output = new byte[1000];
			is.read(output);
			sock.close();
		} catch (Exception e) {
		    e.printStackTrace();
		} finally {
			if (sock != null) {
				try {
					sock.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
