/*
 * Converts between a short and two bytes in little-endian order, low byte first, as used for the
 * codec id of a frame header.
 */
package com.talleto.p2p.tutk.utils;

public class int16_t {

	public static byte[] toByteArray(short iSource) {

		byte[] bLocalArr = new byte[2];

		bLocalArr[0] = (byte) iSource;

		bLocalArr[1] = (byte) (iSource >>> 8);

		return bLocalArr;

	}

	public static short toShort(byte[] bRefArr) {

		return toShort(bRefArr, 0);

	}

	public static short toShort(byte[] bRefArr, int iOff) {

		short iOutcome = 0;

		byte bLoop;

		bLoop = bRefArr[iOff + 1];

		// Each byte is masked with 0xff so its sign does not spill into higher bits; for example,
		// bytes {0x4E, 0x00} give 0x004E = 78.
		iOutcome += (short) bLoop & 0xff;

		iOutcome <<= 8;

		bLoop = bRefArr[iOff + 0];

		iOutcome += (short) bLoop & 0xff;

		return iOutcome;

	}

}
