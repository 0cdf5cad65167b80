/*
 * Pins the byte conventions of Utils, int16_t, int32_t and AVFrameHead with hand-built arrays. The
 * shared constant LE is read forward by the little-endian readers, reversed for the big-endian
 * ones, and produced again by the writers, so one value checks every direction. The frame header
 * tests fill their arrays with Utils.intTobyte, so they also rely on that writer putting the low
 * byte first.
 */
package com.talleto.p2p;

import com.talleto.p2p.tutk.utils.AVFrameHead;
import com.talleto.p2p.tutk.utils.int16_t;
import com.talleto.p2p.tutk.utils.int32_t;
import com.talleto.p2p.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The byte rules the IO-control replies and media frame headers rest on: byte order, sign bytes, offsets, lengths. */
@RunWith(RobolectricTestRunner.class)
public class ByteRulesTest {
    /**
     * 0xF1 and 0x82 are negative as Java bytes, so a reader that widened them without masking
     * would get 0xFFFFFFF1 and set every upper bit; the expected value only comes out when each
     * byte is masked to 0..255.
     */
    private static final byte[] LE = {(byte) 0xF1, (byte) 0x82, 0x03, (byte) 0x94}; // 0x940382F1, every byte but one signed

    @Test
    public void littleEndianReadersKeepLowBytesUnsignedAndTheSignInTheTopByte() {
        int expected = 0x940382F1;
        assertEquals(expected, Utils.vtolh(LE));
        assertEquals(expected, Utils.byte2int(LE));
        assertEquals(expected, int32_t.toInteger(LE, 0));
        // The 0x7F at index 0 and the zero padding make the offset matter: reading from index 0
        // instead of 3 would give 0xF100007F.
        byte[] shifted = {0x7F, 0, 0, 0, 0, 0, 0, 0};
        System.arraycopy(LE, 0, shifted, 3, 4);
        assertEquals(expected, Utils.byteToInt_HL(shifted, 3));
        assertEquals(expected, int32_t.toInteger(shifted, 3));
        // 2-byte fields (record size, 61475 [4..5]) are read unsigned
        assertEquals(0x82F1, Utils.vtolh(new byte[]{(byte) 0xF1, (byte) 0x82}));
        assertEquals(0xF0, Utils.byteToint((byte) 0xF0));
        // a result of -1 in [0..3] stays -1
        assertEquals(-1, Utils.vtolh(new byte[]{-1, -1, -1, -1}));
    }

    @Test
    public void bigEndianReadersOf803AndPpcsDownloadsReadTheOtherOrder() {
        byte[] be = {LE[3], LE[2], LE[1], LE[0]};
        assertEquals(0x940382F1, Utils.byteToint(be));
        assertEquals(0x940382F1, Utils.byteArrayToInt(be));
        assertEquals(3, Utils.byteToint(new byte[]{0, 0, 0, 3})); // 803 level 3 = 640x480
        assertArrayEquals(be, Utils.changeBytes(LE));
        // The two-argument byte2int takes its first byte as the high one (0x82 << 8 | 0xF1), the
        // opposite of the array form asserted above as little-endian.
        assertEquals(0x82F1, Utils.byte2int((byte) 0x82, (byte) 0xF1));
    }

    @Test
    public void writersPutTheLowByteFirstAndRoundTripNegatives() {
        assertArrayEquals(LE, Utils.intTobyte(0x940382F1));
        assertArrayEquals(new byte[]{LE[3], LE[2], LE[1], LE[0]}, Utils.RevintTobyte(0x940382F1));
        // The values straddle each boundary: Integer.MIN_VALUE has only bit 31 set, -2 is
        // 0xFFFFFFFE, and 0x7F and 0x80 sit on either side of a byte's sign bit.
        for (int v : new int[]{Integer.MIN_VALUE, -2, 0x7F, 0x80, Integer.MAX_VALUE}) {
            assertEquals(v, Utils.vtolh(Utils.intTobyte(v)));
        }
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xFF}, Utils.shortTobyte((short) -2));
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFE}, Utils.RevshortTobyte((short) -2));
        // STimeDay of 794/61478: year little-endian when asked for (1), else big-endian; weekday byte 0
        assertArrayEquals(new byte[]{(byte) 0xE8, 0x07, 3, 5, 0, 6, 7, 8}, Utils.getTieBytes("2024-03-05 06:07:08", 1));
        assertArrayEquals(new byte[]{0x07, (byte) 0xE8, 12, 31, 0, 23, 59, 59}, Utils.getTieBytes("2024-12-31 23:59:59", 0));
    }

    @Test
    public void textFieldsEndAtTheirNulAndHexIsTwoDigitsPerByte() {
        assertEquals("IPC-SI01", Utils.toString(new byte[]{'I', 'P', 'C', '-', 'S', 'I', '0', '1', 0, 'x'}));
        assertEquals("", Utils.toString(new byte[]{'a', 'b'})); // no terminator: empty, as the SDK strings demand
        assertEquals("ab", Utils.toStr(new byte[]{'x', 'a', 'b', 'c'}, 1, 2));
        assertEquals("bc", Utils.toStr(new byte[]{'a', 'b', 'c'}, 1, 10)); // stops at the array end
        assertEquals("00010001", Utils.bytesToHexString(Utils.changeBytes(new byte[]{1, 0, 1, 0}))); // pid of 817
        // Each byte is masked first, so -1 prints as FF, not FFFFFFFF, and 0x0A keeps its leading
        // zero; this form is uppercase with no separator, and the next is lowercase with the
        // separator only between bytes.
        assertEquals("0AFF", Utils.bytesToHexString(new byte[]{0x0A, -1}));
        assertEquals("0a ff", Utils.byteToHexString(new byte[]{0x0A, -1}, " "));
        // Each byte is split into its two nibbles, each followed by a dot: 0x12 gives 1.2. and
        // 0x05 gives 0.5.
        assertEquals("1.2.0.5.", Utils.version(new byte[]{0x12, 0x05})); // 817 drops the last dot
        assertEquals("00101", Utils.addZeroForNum("101", 5));
        // record times are formatted in GMT ("UTC+0" is no zone id: Java falls back to GMT)
        assertEquals("2024-03-05 06:07:08", Utils.timeStamp2Date("1709618828", null, TimeZone.getTimeZone("UTC+0")));
        assertEquals("", Utils.timeStamp2Date("null", null, null));
    }

    @Test
    public void int16IsLittleEndianAtAnyOffsetAndSignedOnlyAsAShort() {
        assertArrayEquals(new byte[]{(byte) 0xFE, (byte) 0xFF}, int16_t.toByteArray((short) -2));
        assertEquals(-2, int16_t.toShort(new byte[]{(byte) 0xFE, (byte) 0xFF}));
        // From offset 1, 0x34 is the low byte and 0x12 the high one; the 9 before them is skipped.
        assertEquals(0x1234, int16_t.toShort(new byte[]{9, 0x34, 0x12}, 1));
        // (byte) 137 is -119 as a Java byte; masking the low byte keeps the result at 137.
        assertEquals(137, int16_t.toShort(new byte[]{(byte) 137, 0})); // G.711u codec id: low byte unsigned
    }

    @Test
    public void frameHeaderReadsCodecFlagsAndLittleEndianTimes() {
        // A 16-byte header: codec at [0], flags at [2], viewer count at [4], then little-endian
        // system time at [8..11] and frame time at [12..15].
        byte[] h = new byte[16];
        h[0] = 78;                    // H.264
        h[2] = (byte) 0x81;           // key frame, other flag bits set
        h[4] = 2;                     // viewers
        System.arraycopy(Utils.intTobyte(0x01020304), 0, h, 8, 4);
        System.arraycopy(Utils.intTobyte(0x89ABCDEF), 0, h, 12, 4);
        AVFrameHead video = new AVFrameHead(h);
        assertEquals(78, video.getCodecID());
        assertTrue(video.isIFrame());
        assertEquals(2, video.getOnlineNumber());
        assertEquals(0x01020304, video.getSystemTimeStamp());
        assertEquals(0x89ABCDEF, video.getTimeStamp());
        assertEquals(0, video.getVideoWidth()); // 16-byte header carries no size
        h[2] = 0;
        assertFalse(new AVFrameHead(h).isIFrame());

        // With 24 bytes, width and height follow at [16..19] and [20..23]; the codec byte is 0
        // here, so the size is read whatever the codec.
        byte[] wide = new byte[24];
        System.arraycopy(Utils.intTobyte(1280), 0, wide, 16, 4);
        System.arraycopy(Utils.intTobyte(720), 0, wide, 20, 4);
        assertEquals(1280, new AVFrameHead(wide).getVideoWidth());
        assertEquals(720, new AVFrameHead(wide).getVideoHeight());
    }

    @Test
    public void audioFlagsGiveRateBitsAndChannels() {
        byte[] h = new byte[16];
        h[0] = (byte) 137;
        // For audio, flags byte [2] holds the sample-rate index from bit 2 up, bit 1 for 16-bit
        // samples and bit 0 for stereo; index 3 maps to 16000.
        h[2] = (3 << 2) | (1 << 1);   // 16 kHz, 16 bit, mono
        AVFrameHead a = new AVFrameHead(h);
        assertEquals(137, a.getCodecID());
        assertEquals(16000, a.getSampleRate());
        assertEquals(1, a.getBitConfig());
        assertEquals(0, a.getChannelConfig());
        h[2] = 2;                     // index 0
        assertEquals(8000, new AVFrameHead(h).getSampleRate());
        h[2] = (8 << 2) | 1;          // 48 kHz, 8 bit, stereo
        AVFrameHead b = new AVFrameHead(h);
        assertEquals(48000, b.getSampleRate());
        assertEquals(0, b.getBitConfig());
        assertEquals(1, b.getChannelConfig());
    }
}
