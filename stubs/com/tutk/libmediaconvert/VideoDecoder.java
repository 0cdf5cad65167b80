/*
 * Stand-in for com.tutk.libmediaconvert.VideoDecoder of the TUTK SDK (native software decoder, used by the app
 * for snapshots). It reads the picture size from the H.264 SPS of a key frame and returns a plain RGB565 image
 * of that size; it does not decode the picture itself.
 */
package com.tutk.libmediaconvert;

import java.io.ByteArrayOutputStream;

public class VideoDecoder {

    public enum VideoCodec {
        H264(78), HEVC(80);

        private final int id;

        VideoCodec(int id) {
            this.id = id;
        }

        public static VideoCodec getVideoCodec(int codecId) {
            for (VideoCodec c : values()) if (c.id == codecId) return c;
            return null;
        }
    }

    private VideoCodec codec;

    public void create(VideoCodec codec) {
        this.codec = codec;
    }

    /** size receives {width, height}; out receives width * height RGB565 pixels. */
    public boolean decode(byte[] in, int len, byte[] out, int[] size, int outCap) {
        if (codec != VideoCodec.H264 || in == null) return false;
        byte[] sps = findNal(in, Math.min(len, in.length), 7);
        int[] wh = sps == null ? null : spsSize(sps);
        if (wh == null || wh[0] <= 0 || wh[1] <= 0 || wh[0] * wh[1] * 2 > Math.min(outCap, out.length)) return false;
        for (int i = 0; i < wh[0] * wh[1]; i++) { // mid grey, RGB565 little-endian
            out[2 * i] = 0x10;
            out[2 * i + 1] = (byte) 0x84;
        }
        size[0] = wh[0];
        size[1] = wh[1];
        return true;
    }

    public void release() {
        codec = null;
    }

    /** RBSP (emulation prevention removed) of the first NAL unit of that type after the NAL header, or null. */
    private static byte[] findNal(byte[] b, int len, int type) {
        for (int i = 0; i + 3 < len; i++) {
            if (b[i] == 0 && b[i + 1] == 0 && b[i + 2] == 1 && (b[i + 3] & 0x1F) == type) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                int zeros = 0;
                for (int j = i + 4; j < len; j++) {
                    if (zeros >= 2 && b[j] == 1) break;       // next start code
                    if (zeros >= 2 && b[j] == 3) {            // emulation prevention byte
                        zeros = 0;
                        continue;
                    }
                    out.write(b[j]);
                    zeros = b[j] == 0 ? zeros + 1 : 0;
                }
                return out.toByteArray();
            }
        }
        return null;
    }

    private static int[] spsSize(byte[] sps) {
        Bits r = new Bits(sps);
        try {
            int profile = r.u(8);
            r.u(16);                // constraint flags, level
            r.ue();                 // sps id
            int chroma = 1;
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
                    || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139 || profile == 134) {
                chroma = r.ue();
                if (chroma == 3) r.u(1);
                r.ue();
                r.ue();
                r.u(1);
                if (r.u(1) == 1) return null; // scaling matrices: not supported here
            }
            r.ue();                 // log2_max_frame_num
            int poc = r.ue();
            if (poc == 0) {
                r.ue();
            } else if (poc == 1) {
                r.u(1);
                r.se();
                r.se();
                for (int n = r.ue(); n > 0; n--) r.se();
            }
            r.ue();                 // max ref frames
            r.u(1);
            int w = (r.ue() + 1) * 16, hUnits = r.ue() + 1;
            int frameMbsOnly = r.u(1);
            if (frameMbsOnly == 0) r.u(1);
            r.u(1);
            int h = (2 - frameMbsOnly) * hUnits * 16;
            if (r.u(1) == 1) {      // cropping, 4:2:0 / 4:2:2 units
                int cx = chroma == 0 || chroma == 3 ? 1 : 2, cy = (chroma == 1 ? 2 : 1) * (2 - frameMbsOnly);
                w -= cx * (r.ue() + r.ue());
                h -= cy * (r.ue() + r.ue());
            }
            return new int[]{w, h};
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    /** MSB-first bit reader with Exp-Golomb codes. */
    private static final class Bits {
        private final byte[] b;
        private int pos;

        Bits(byte[] b) {
            this.b = b;
        }

        int u(int n) {
            int v = 0;
            for (int i = 0; i < n; i++, pos++) v = v << 1 | (b[pos >> 3] >> (7 - (pos & 7)) & 1);
            return v;
        }

        int ue() {
            int zeros = 0;
            while (u(1) == 0) zeros++;
            return (1 << zeros) - 1 + u(zeros);
        }

        int se() {
            int v = ue();
            return (v & 1) == 1 ? (v + 1) / 2 : -(v / 2);
        }
    }
}
