/*
 * Stand-in for com.tutk.IOTC.AudioProcess of the TUTK SDK (native audio codecs): the encoder object mEncode turns
 * 16-bit PCM into G.711 u-law when initialised with codec 137 (MEDIA_CODEC_AUDIO_G711U); other codecs pass through.
 */
package com.tutk.IOTC;

public class AudioProcess {
    public static final int MEDIA_CODEC_AUDIO_G711U = 137;

    public final Encode mEncode = new Encode();

    public static class Encode {
        private int codec = -1;

        public void setAudioSizePCM(int inSize, int outSize) {
        }

        public boolean init(int codec, int sampleRate, int channels, int bitsFlag) {
            this.codec = codec;
            return true;
        }

        /** Encodes len bytes of 16-bit little-endian PCM into out; returns the encoded length. */
        public int encode(byte[] pcm, int len, byte[] out) {
            if (codec < 0) return -1;
            if (codec != MEDIA_CODEC_AUDIO_G711U) {
                int n = Math.min(len, out.length);
                System.arraycopy(pcm, 0, out, 0, n);
                return n;
            }
            int n = Math.min(len / 2, out.length);
            for (int i = 0; i < n; i++) {
                out[i] = linearToUlaw((short) ((pcm[2 * i] & 0xFF) | pcm[2 * i + 1] << 8));
            }
            return n;
        }

        public void UnInit() {
            codec = -1;
        }
    }

    /** G.711 u-law encoding of one 16-bit sample. */
    static byte linearToUlaw(int pcm) {
        int sign = pcm < 0 ? 0x80 : 0;
        if (sign != 0) pcm = -pcm;
        pcm = Math.min(pcm, 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (pcm & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
        int mantissa = (pcm >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | exponent << 4 | mantissa);
    }
}
