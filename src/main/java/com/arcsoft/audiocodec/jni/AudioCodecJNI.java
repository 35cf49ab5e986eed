/*
 * Declares native methods to set up an audio codec, encode and decode frames, and release it.
 */
package com.arcsoft.audiocodec.jni;

public class AudioCodecJNI {
	public native int init();
	public native int encodeFrame(byte[] input,int frameSamples,byte[] output,int capacity);
	public native int decodeFrame(byte[] input,int formatType,byte[] output,int sampleRate);
	public native int uninit();
}
