/*
 * Reads four bytes at iOff as a little-endian signed int. For example, bytes 01 00 00 00 give 1.
 */
package com.talleto.p2p.tutk.utils;

public class int32_t {

	public static int toInteger(byte[] bRefArr, int iOff) {
		return (bRefArr[iOff] & 0xff) | (bRefArr[iOff + 1] & 0xff) << 8
				| (bRefArr[iOff + 2] & 0xff) << 16 | (bRefArr[iOff + 3] & 0xff) << 24;
	}

}
