/*
 * Stand-in for the native audio codec library behind com.arcsoft.audiocodec.jni.AudioCodecJNI,
 * which cannot be had: a Robolectric shadow of AudioCodecJNI (the host's way to give its native
 * methods a body), registered in src/test/resources/robolectric.properties. It lives outside
 * com.arcsoft.audiocodec.jni, whose classes Robolectric instruments. It encodes nothing: each
 * PCM frame passes through as its own packet. decodeFrame has no caller and keeps the default.
 */
package com.arcsoft.audiocodec.standin;

import com.arcsoft.audiocodec.jni.AudioCodecJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioCodecJNI.class)
public class ShadowAudioCodecJNI {
	@Implementation
	protected int init() {
		return 0;
	}

	/**
	 * The recorder passes one frame of frameSamples samples per channel (16-bit stereo) and the
	 * room in output; returns the packet length.
	 */
	@Implementation
	protected int encodeFrame(byte[] input, int frameSamples, byte[] output, int capacity) {
		int n = Math.min(Math.min(frameSamples * 4, input.length), Math.min(capacity, output.length));
		System.arraycopy(input, 0, output, 0, n);
		return n;
	}

	@Implementation
	protected int uninit() {
		return 0;
	}
}
