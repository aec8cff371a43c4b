// Stand-in for the YF (Yifeng) mPOS SDK's PIN request (vendor device SDK core, absent): body = timeout (s), random.
package com.torsarel.mpos.model.syn;

public class ReadPin {
	private int timeout;
	private byte[] random;

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setRandom(byte[] random) {
		this.random = random;
	}

	public byte[] encode() {
		int randomLength = random == null ? 0 : random.length;
		byte[] data = new byte[1 + randomLength];
		data[0] = (byte) timeout;
		if (randomLength > 0) {
			System.arraycopy(random, 0, data, 1, randomLength);
		}
		return data;
	}
}
