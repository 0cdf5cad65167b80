/*
 * Wraps an Android MediaCodec decoder for mono AAC or G.711 mu-law audio. The constructor picks a
 * MIME type and a two-byte csd-0 from the format code and sample rate, and start configures and
 * starts the codec. decode then feeds one encoded chunk in and drains every ready PCM buffer to a
 * queue and an optional listener, and stop releases the codec. decode assumes start has already
 * run, because it reads mDecoder before its try block.
 */
package com.talleto.p2p.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.talleto.p2p.listener.PlayVideoListener;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

public class AudioDecoderUtil {
	/**
	 * Mono only; this value is passed as the channel count for both formats.
	 */
	private static final int KEY_CHANNEL_COUNT = 1;
	private static final String TAG =AudioDecoderUtil.class.getSimpleName() ;
	private MediaCodec mDecoder;
	private int KEY_SAMPLE_RATE = 0;
	private String type;
	/**
	 * These default csd-0 bytes match the 8000 case and stay in use for any sample rate the
	 * constructor's switch does not match; they are applied only to the AAC type.
	 */
	private byte[] data = new byte[]{(byte) 21, (byte) 136} ;
	private boolean isStart;
	private int count = 0;

	public AudioDecoderUtil(int format, int sampleRate) {
		this.KEY_SAMPLE_RATE = sampleRate;
		// Only format codes 135 and 137 set type; any other code leaves it null.
		switch (format) {
			case 135: {
				type = "audio/mp4a-latm";
				break;
			}
			case 137: {
				type = "audio/g711-mlaw";
				break;
			}
			default:
				break;
		}

		// Rates other than 8000 and 16000 keep the default csd-0 bytes.
		switch (KEY_SAMPLE_RATE) {
			case 8000: {
				data = new byte[]{(byte) 21, (byte) 136} ;
				break;
			}
			case 16000: {
				data = new byte[]{(byte) 20, (byte) 8} ;
				break;
			}
			default:
				break;
		}
	}

	public void start() {
		prepare();
		isStart = true;
	}

	// 初始化解码器
	public boolean prepare() {
		// Configuration happens only while mDecoder is null, so a repeated call skips it but still
		// calls start on the existing codec; false is returned only when createDecoderByType
		// throws IOException.
		try {
			if (mDecoder == null) {
				mDecoder = MediaCodec.createDecoderByType(type);
				MediaFormat mediaFormat = new MediaFormat();
				mediaFormat.setString(MediaFormat.KEY_MIME, type);
				mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, KEY_CHANNEL_COUNT);
				mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, KEY_SAMPLE_RATE);
				// The ADTS flag, profile 2 and csd-0 are set only for AAC; mu-law gets just MIME
				// type, channel count and rate.
				if ("audio/mp4a-latm".equals(type)) {
					mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
					mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 2);
					mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(data));
				}
				mDecoder.configure(mediaFormat, null, null, 0);
			}

		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (mDecoder == null) {
			return false;
		}
		mDecoder.start();
		return true;
	}

	public void decode(byte[] data, int srcOffset, int length, BlockingQueue<byte[]> linkedBlockingQueue, PlayVideoListener listener) {
		ByteBuffer[] inputBuffers = mDecoder.getInputBuffers();
		ByteBuffer[] outputBuffers = mDecoder.getOutputBuffers();
		try {
			int inputIndex = -1;
			// With timeout 0, if no input buffer is free the chunk is dropped silently rather than
			// retried.
			inputIndex = mDecoder.dequeueInputBuffer(0);
			if (inputIndex >= 0) {
				// 设置数据
				ByteBuffer inputBuffer = inputBuffers[inputIndex];
				((Buffer) inputBuffer).clear();
				inputBuffer.put(data, srcOffset, length);
				mDecoder.queueInputBuffer(inputIndex, 0, length, 0, 0);
			}
			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			int outputIndex = -1;
			outputIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 0);
			// count goes up once for each call that finds no decoded output ready right after
			// queuing; getCount exposes the total.
			if (outputIndex < 0) {
				count++;
			}
			// 获取解码后的数据
			while (outputIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputIndex];
				// Each output buffer is copied into a new array sized bufferInfo.size, and the
				// listener receives a separate copy, so it cannot alter the array placed in the
				// queue.
				byte[] pcmData = new byte[bufferInfo.size];
				outputBuffer.get(pcmData);
				if (listener != null) {
					byte[] byteData = new byte[pcmData.length];
					System.arraycopy(pcmData, 0, byteData, 0, byteData.length);
					listener.playAudio(byteData);
				}
				// put blocks while a bounded queue is full, which stalls decoding; an
				// InterruptedException here, like any other failure in the loop, is only logged.
				linkedBlockingQueue.put(pcmData);
				((Buffer) outputBuffer).clear();
				mDecoder.releaseOutputBuffer(outputIndex, false);
				outputIndex = mDecoder.dequeueOutputBuffer(bufferInfo, 0);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	public int getCount() {
		return count;
	}

	public int getSampleRate() {
		return KEY_SAMPLE_RATE;
	}

	public boolean isStart() {
		return isStart;
	}

	/**
	 * mDecoder is nulled after release, so a later start builds a fresh codec through prepare.
	 */
	public void stop() {
		try {
			if (mDecoder != null) {
				mDecoder.stop();
				mDecoder.release();
				mDecoder = null;
			}
			isStart = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
