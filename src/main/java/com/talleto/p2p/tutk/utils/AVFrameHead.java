/*
 * Wraps a copy of a frame header buffer and decodes fields at fixed byte offsets. These are a
 * 16-bit codec id at 0 and a flags byte at 2 whose bits give the I-frame, bit, channel and
 * sample-rate values. Single bytes at 3 and 4 and 32-bit values at 8 and 12 follow. For buffers
 * longer than 16 bytes, a width and height are read at 16 and 20.
 */
package com.talleto.p2p.tutk.utils;

import java.util.Arrays;

public class AVFrameHead {
	
	private byte[] mData;

	public AVFrameHead(byte[] aVFrameHeadBuffer) {

		// The copy keeps later changes to the caller's buffer from changing the decoded fields.
		mData = Arrays.copyOf(aVFrameHeadBuffer, aVFrameHeadBuffer.length);

	}

	public int getCodecID() {

		return int16_t.toShort(mData);

	}

	private int getFlags() {

		return mData[2];

	}

	public boolean isIFrame() {

		return (getFlags() & (0x01)) == 0x01;

	}

	public int getBitConfig() {

		return (getFlags() & (0x02)) == 0x02 ? 1 : 0;

	}

	public int getChannelConfig() {

		return getFlags() & (0x01);

	}

	public int getSampleRate() {

		int ret = 8000;  //默认8000

		// The rate index is the flags byte shifted right by two; for example, flags 0x0D gives 3
		// and so 16000. A negative flags byte is sign-extended, so the shift gives a large value
		// that keeps the 8000 default.
		switch (getFlags() >>> 2) {

			case 0:

				ret = 8000;

				break;

			case 1:

				ret = 11025;

				break;
			case 2:

				ret = 12000;

				break;

			case 3:

				ret = 16000;

				break;
			case 4:

				ret = 22050;

				break;

			case 5:

				ret = 24000;

				break;

			case 6:

				ret = 32000;

				break;

			case 7:

				ret = 44100;

				break;

			case 8:

				ret = 48000;

				break;

		}

		return ret;

	}

	public int getIndex() {

		return mData[3];

	}

	public int getOnlineNumber() {

		return mData[4];

	}

	public int getSystemTimeStamp() {

		return int32_t.toInteger(mData, 8);

	}

	public int getTimeStamp() {

		return int32_t.toInteger(mData, 12);

	}

	public int getVideoWidth() {

		// Headers of 16 bytes or fewer report 0 here instead of reading past the end.
		return mData.length > 16 ? int32_t.toInteger(mData, 16) : 0;

	}

	public int getVideoHeight() {

		return mData.length > 16 ? int32_t.toInteger(mData, 20) : 0;

	}

}
