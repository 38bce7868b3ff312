/*
 * Packs an int into four big-endian bytes and back, so byte2int(int2byte(x)) == x for every int;
 * 0x01020304 becomes {1, 2, 3, 4}.
 */
package com.nortemex.des;

/**
 * int与4个字节(高位在前)互相转换
 */
public class IntByte {

	public static byte[] int2byte(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) ((value >>> 24) & 0xFF);
		bytes[1] = (byte) ((value >>> 16) & 0xFF);
		bytes[2] = (byte) ((value >>> 8) & 0xFF);
		bytes[3] = (byte) (value & 0xFF);
		return bytes;
	}

	public static int byte2int(byte[] bytes) {
		// The & 0xFF masks stop negative bytes from sign-extending over the higher bits; only the
		// first four elements are read.
		return ((bytes[0] & 0xFF) << 24)
				| ((bytes[1] & 0xFF) << 16)
				| ((bytes[2] & 0xFF) << 8)
				| (bytes[3] & 0xFF);
	}

}
