/*
 * Encodes mono PCM to AAC-LC with Android's MediaCodec and returns the result as ADTS frames.
 * start creates, configures and starts the encoder and caches its buffer arrays and BufferInfo.
 * encode then waits for a free input buffer and queues one chunk with a computed timestamp. It
 * drains all ready output, puts a 7-byte ADTS header in front of each frame, and returns
 * everything drained in that call as one array. close stops and releases the codec. encode can
 * return an empty array while the encoder has not yet produced output.
 */
package com.talleto.p2p.audio;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioEncodeUtil {
	private static final int KEY_CHANNEL_COUNT = 1;
	private int KEY_SAMPLE_RATE;
	/**
	 * The bit rate is twice the sample rate; for example, 8000 Hz gives 16000.
	 */
	private int KEY_BIT_RATE;
	private MediaCodec mediaCodec;
	ByteBuffer[] inputBuffers = null;
	ByteBuffer[] outputBuffers = null;
	MediaCodec.BufferInfo bufferInfo;
	long presentationTimeUs = 0;
	/**
	 * Reused across encode calls: frames are written here while draining, then copied out and
	 * reset, so frames never carry over from one call to the next.
	 */
	ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

	public AudioEncodeUtil(int sampleRate) {
		this.KEY_SAMPLE_RATE = sampleRate;
		this.KEY_BIT_RATE = KEY_SAMPLE_RATE *2;
	}

	public void start() {
		try {
			mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
		} catch (IOException e) {
			e.printStackTrace();
		}
		MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, KEY_SAMPLE_RATE, KEY_CHANNEL_COUNT);
		format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
		format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
		format.setInteger(MediaFormat.KEY_BIT_RATE, KEY_BIT_RATE);
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
		mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mediaCodec.start();
		inputBuffers = mediaCodec.getInputBuffers();
		outputBuffers = mediaCodec.getOutputBuffers();
		bufferInfo = new MediaCodec.BufferInfo();
	}

	public void close() {
		try {
			mediaCodec.stop();
			mediaCodec.release();

			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public byte[] encode(byte[] input, int srcOffset, int length) throws Exception {
		byte[] chunkAudio = input;
		// Timeout -1 waits without limit for a free input buffer, so this call can block the
		// calling thread.
		int inputBufferIndex = mediaCodec.dequeueInputBuffer(-1);
		if (inputBufferIndex >= 0) {
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			((Buffer) inputBuffer).clear();
			//往inputBuffer中存入待编码的点pcm数据
			inputBuffer.put(chunkAudio);
			//告诉编码器，我们输入了多少数据
			((Buffer) inputBuffer).limit(chunkAudio.length);
			// Frame index 0 gives 0, 1 gives 92160000/44100 = 2089, and 2 gives 4179 after integer
			// division; the counter advances by one per queued chunk, whatever its length.
			long time = computePresentationTime(presentationTimeUs);
			//加入pts信息（采样统计）
			mediaCodec.queueInputBuffer(inputBufferIndex, srcOffset, length, time, 0);
			presentationTimeUs += 1;
		}

		int outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
		while (outputBufferIndex >= 0) {
			int outBitsSize = bufferInfo.size;
			// A 200-byte encoded frame becomes a 207-byte packet, with the header in bytes 0 to 6
			// and the payload copied in from offset 7.
			int outPacketSize = outBitsSize + 7;        //每帧 ADTS 头部的字节数为7
			byte[] outData;
			ByteBuffer outputBuffer;
			outputBuffer = outputBuffers[outputBufferIndex];
			((Buffer) outputBuffer).position(bufferInfo.offset);
			((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
			outData = new byte[outPacketSize];
			addADTStoPacket(outData, outPacketSize);     //添加数据包的头部
			//将编码得到的AAC数据 取出到byte[]中
			outputBuffer.get(outData, 7, outBitsSize);
			((Buffer) outputBuffer).position(bufferInfo.offset);
			outputStream.write(outData);


			mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
			outputBufferIndex = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
		}
		byte[] outByteArrays = outputStream.toByteArray();
		outputStream.flush();
		outputStream.reset();
		return outByteArrays;
	}

	//给编码出的aac裸流添加adts头字段
	private void addADTStoPacket(byte[] packet, int packetLen) {
		int profile = 2; // AAC LC
		int freqIdx = 11; // 8KHz
		int chanCfg = 1; // mono
		// Only 8000 and 16000 change freqIdx; any other rate keeps 11.
		switch (KEY_SAMPLE_RATE) {
			case 8000: {
				freqIdx = 11;
				break;
			}
			case 16000: {
				freqIdx = 8;
				break;
			}
		}


		packet[0] = (byte) 0xFF;
		packet[1] = (byte) 0xF1;
		// For 8000 Hz this is (1<<6)+(11<<2)+0 = 108; for 16000 it is 64+32 = 96.
		packet[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
		// The packet length is split across bytes 3 to 5 as 2, 8 and 3 bits; for 207 the bytes
		// come to 64, 25 and 255 (the low bits 7 shifted to 224, plus 0x1F).
		packet[3] = (byte) (((chanCfg & 3) << 6) + (packetLen >> 11));
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte) 0xFC;

	}

	/**
	 * Generates a PTS for a given {@code frameIndex}.
	 */
	private long computePresentationTime(long frameIndex) {
		// Long arithmetic multiplies before dividing, so the product is exact before the integer
		// division truncates it.
		return frameIndex * 90000 * 1024 / 44100;
	}
}
