/*
 * Maps transaction kinds to their one-byte type codes, with a reverse lookup from an int.
 */
package com.torsarel.mpos.model;

/**
 * 交易类型，值为 IC 卡交易类型（9C）：查询 0x31，消费 0x00
 */
public enum TrxType {
	QUERY((byte) 0x31),
	PURCHASE((byte) 0x00);

	private final byte value;

	TrxType(byte value) {
		this.value = value;
	}

	public byte getValue() {
		return value;
	}

	/**
	 * Compares after narrowing to a byte, so 0x131 also matches QUERY. Returns null when nothing
	 * matches.
	 */
	public static TrxType convert(int value) {
		for (TrxType type : values()) {
			if (type.value == (byte) value) {
				return type;
			}
		}
		return null;
	}
}
