// Stand-in for the YF (Yifeng) mPOS SDK's packet (vendor device SDK core, absent): one packet on the reader link, frame = type, index, command (2), body length (2), body.
package com.torsarel.mpos;

public class DevicePackage {

	/** The kind of a packet: a request or report (SYN), or the answer to one. */
	public enum PackageType {
		SYN(0x01), ACK_SUCC(0x02), ACK_ERROR(0x03);

		private final int type;

		PackageType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}
	}

	/** What a waiting receiver expects: a command with a packet index; also the lock it waits on. */
	public static class DevicePackageSequence {
		private final int cmd;
		private final byte index;

		public DevicePackageSequence(int cmd, byte index) {
			this.cmd = cmd;
			this.index = index;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof DevicePackageSequence && ((DevicePackageSequence) o).cmd == cmd
					&& ((DevicePackageSequence) o).index == index;
		}

		@Override
		public int hashCode() {
			return cmd * 256 + (index & 0xFF);
		}

		@Override
		public String toString() {
			return String.format("cmd=%04X index=%d", cmd, index & 0xFF);
		}
	}

	private final int packType;
	private final byte index;
	private final int cmd;
	private final byte[] body;

	public DevicePackage(int packType, byte index, int cmd, byte[] body) {
		this.packType = packType;
		this.index = index;
		this.cmd = cmd;
		this.body = body != null && body.length == 0 ? null : body;
	}

	public int getPackType() {
		return packType;
	}

	public byte getIndex() {
		return index;
	}

	public int getCmd() {
		return cmd;
	}

	/** The body, null when the packet carries none. */
	public byte[] getBody() {
		return body;
	}

	public byte[] getPackData() {
		int len = body == null ? 0 : body.length;
		byte[] data = new byte[6 + len];
		data[0] = (byte) packType;
		data[1] = index;
		data[2] = (byte) (cmd >> 8);
		data[3] = (byte) cmd;
		data[4] = (byte) (len >> 8);
		data[5] = (byte) len;
		if (len > 0) {
			System.arraycopy(body, 0, data, 6, len);
		}
		return data;
	}

	/** Length of the frame that starts at data[offset], or -1 while it is incomplete. */
	static int frameLength(byte[] data, int offset, int end) {
		if (end - offset < 6) {
			return -1;
		}
		int len = 6 + (((data[offset + 4] & 0xFF) << 8) | (data[offset + 5] & 0xFF));
		return end - offset < len ? -1 : len;
	}

	/** The packet in the complete frame at data[offset], or null when the frame is incomplete. */
	public static DevicePackage unpack(byte[] data, int offset, int end) {
		int len = frameLength(data, offset, end);
		if (len < 0) {
			return null;
		}
		byte[] body = new byte[len - 6];
		System.arraycopy(data, offset + 6, body, 0, body.length);
		return new DevicePackage(data[offset] & 0xFF, data[offset + 1],
				((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF), body);
	}
}
