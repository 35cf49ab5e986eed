/*
 * Records camera preview frames and microphone audio and delivers the encoded streams to a
 * callback and, optionally, to an MP4 file. Each video frame is colour-converted into a buffer
 * taken from a fixed pool. It is timestamped and queued for a background thread. That thread feeds
 * an H.264 MediaCodec encoder, drains its output into VideoHeader-prefixed packets and muxer
 * samples, and returns the buffer to the pool. A second thread reads mono 16-bit PCM, duplicates
 * it to stereo, cuts it into 1920-byte chunks and encodes them natively into AudioHeader-prefixed
 * packets. Callers run the setters, then prepare(), start(), addVideoFrame() per preview frame,
 * and stop().
 */
package com.arcsoft.mobilecamera.engine;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;

import com.arcsoft.audiocodec.jni.AudioCodecJNI;
import com.arcsoft.mobilecamera.data.AudioHeader;
import com.arcsoft.mobilecamera.data.VideoHeader;
import com.arcsoft.mobilecamera.define.AppGlobalDef;
import com.arcsoft.mobilecamera.define.IEncodedCallback;
import com.arcsoft.mobilecamera.utils.ColorFormatUtil;
import com.arcsoft.mobilecamera.utils.FileUtil;
import com.arcsoft.mobilecamera.utils.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Owns the encoders, the AudioRecord, the muxer and both worker threads. Fields set by the setters
 * are only read in prepare() or by the threads, so configuration must come before prepare().
 */
@SuppressLint("NewApi")
public class ArcRecorder {
	
	private static final String TAG = ArcRecorder.class.getSimpleName();

	// parameters for the encoder
	public static final String VIDEO_MIME_TYPE = "video/avc";
	public static final String AUDIO_MIME_TYPE = "audio/opus";

	/**
	 * These preset tables each hold two entries: index 0 lists 1920x1080, 30 fps, 6000000 bps and
	 * 48000 Hz; index 1 lists 1280x720, 30 fps, 3000000 bps and 44100 Hz.
	 */
	public static final int[][] VIDEO_RESOLUTION = new int[][] { {1920, 1080}, 
																	   {1280, 720} };
	public static final int[] VIDEO_FPS = new int[] { 30,
													 30 };

	public static final int[] VIDEO_BITRATE = new int[] { 6000000,
												  3000000 };

	public static final int[] AUDIO_SAMPLE_RATE = new int[] { 48000,
													  44100 };

	private static final int CHANNEL_NUM = 2;
	/**
	 * One PCM chunk is FRAME_SIZE samples times 2 bytes times CHANNEL_NUM channels, 480 * 2 * 2 =
	 * 1920 bytes; at 48000 Hz, 480 samples last 10 ms.
	 */
	private static final int FRAME_SIZE = 480;
	private static final int IFRAME_INTERVAL = 5; // 5 seconds between I-frames

	/**
	 * Number of frame buffers circulating between addVideoFrame() and the encoder thread; when all
	 * six are in use, further preview frames are dropped.
	 */
	private static final int MAX_CACHE_SIZE = 6;

	/**
	 * Record Type defines which type of the data will be generate by Recorder, more than one type can be supported at same time.
	 * 	setOutputContentType() rejects values outside the supported range.
	 */
	// RECORD type defination, support an OR of one or more of the following: 
	//		RECORD_TYPE_MUXER_ENABLE,        
	//		RECORD_TYPE_VIDEO_ENABLE,         
	//		RECORD_TYPE_AUDIO_ENABLE,         
	private static final int RECORD_TYPE_BASE = (1 << 4);
	/**
	 * Equals 16 + 8 = 24, so setOutputContentType() accepts only values 17 through 23.
	 */
	private static final int RECORD_TYPE_BASE_MAX = (RECORD_TYPE_BASE + (1 << 3));

	/**
	 * Every flag carries the base bit 16 plus one low bit, so the test (mContentType & flag) ==
	 * flag effectively checks the low bit; for AUDIO|VIDEO = 17|18 = 19, 19 & 17 = 17 and 19 & 18
	 * = 18 match, while 19 & 20 = 16 does not, so the muxer is off.
	 */
	public static final int RECORD_TYPE_AUDIO_ENABLE = RECORD_TYPE_BASE + (1 << 0);
	public static final int RECORD_TYPE_VIDEO_ENABLE = RECORD_TYPE_BASE + (1 << 1);
	public static final int RECORD_TYPE_MUXER_ENABLE = RECORD_TYPE_BASE + (1 << 2);

	// Return frame type defination
	private static final int DATA_TAYPE_BASE = 0;

	public static final int DATA_TYPE_VIDEO = DATA_TAYPE_BASE + 1; // encoded video frame, passed to onEncodedFrame(DATA_TYPE_VIDEO, data, dataSize);
	public static final int DATA_TYPE_AUDIO = DATA_TAYPE_BASE + 2; // encoded audio frame, passed to onEncodedFrame(DATA_TYPE_AUDIO, data, dataSize);
	public static final int DATA_TYPE_AVMUXED = DATA_TAYPE_BASE + 3;

	/**
	 * Default is 23: audio, video and muxer all enabled.
	 */
	private int mContentType = (RECORD_TYPE_MUXER_ENABLE | RECORD_TYPE_VIDEO_ENABLE | RECORD_TYPE_AUDIO_ENABLE); // record content type defination

	/**
	 * Free pool of frame buffers; a concurrent queue because addVideoFrame() polls it on the
	 * caller's thread while the encoder thread adds buffers back.
	 */
	private ConcurrentLinkedQueue<VideoFrame> mCacheQueue;
	/**
	 * Filled frames waiting for the encoder thread; every access synchronizes on this list, which
	 * also serves as the wait/notify monitor.
	 */
	private LinkedList<VideoFrame> mDataQueue = new LinkedList<VideoFrame>();
	
	private AudioCodecJNI mAudioCodec = null;
	
	private AudioRecord mAudioRecord;

	private MediaCodec mVideoEncoder;
	private MediaCodec mAudioEncoder;
	private ArcRecorder.AudioEncodeThread mAudioEncodeThread;
	private VideoEncodeThread mVideoEncodeThread;

	private int mVideoWidth;
	private int mVideoHeight;

	private int mVideoBitRate = 6000000; // 6Mbps
	private int mVideoFps;
	private int mVideoColorFormat;
	/**
	 * Counts non-config video outputs since start(); addVideoHeader() reads it through
	 * getVideoFrameCount(), so the first packet carries index 1.
	 */
	private int mVideoFrameIndex = 0;
	private int mVideoTrackIndex = -1;

	private int mAudioTrackIndex = -1;
	private int mAudioFrameIndex = 0;
	/**
	 * Holds stereo PCM bytes left over between reads until a full 1920-byte chunk can be encoded;
	 * mAudioRemainSize is how many bytes of it are filled.
	 */
	private byte[] mAudioRemainBuffer = null;
	private int mAudioRemainSize = 0;
	private int mAudioSource = MediaRecorder.AudioSource.MIC;
	private int mAudioSampleRate = 48000; // 48kHz
	/**
	 * Capture is mono; the stereo buffer is sized at twice the capture buffer to hold the
	 * duplicated samples.
	 */
	private int mAudioChannelConfig = AudioFormat.CHANNEL_IN_MONO;
	private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private MediaCodec.BufferInfo mVideoBufferInfo;
	private MediaCodec.BufferInfo mAudioBufferInfo;

	private int mAudioBufferSize;
	private byte[] mAudioBuffer;
	private byte[] mAudioBufferOrigMono;

	/**
	 * Volatile because stop() clears it on the caller's thread while both worker loops poll it.
	 */
	private volatile boolean mEncodingStarted = false;

	private long mRecordStartTimeStamp;

	private String mOutputFile;
	private MediaMuxer mFileMuxer;
	private boolean mMuxerStarted;

	private int mEncodedVideoHeader = 0; // size of codec config data cached in front of the next video frame
	/**
	 * Scratch buffer sized width * height * 4 on first use; holds cached codec config at offset 0
	 * followed by the current encoded frame.
	 */
	private byte[] mEncodedDataBuf = null; // cache buffer for encoded data.
	private byte[] mEncodedAudioBuf = null;
	private IEncodedCallback mEncodedCallback = null;

	/**
	 * Written into the MP4 header by prepareFileMuxer(); curOrientation, by contrast, goes into
	 * every VideoHeader.
	 */
	private int mOrientation = 0;
	private int mFrameCount = 0;
	/**
	 * State for calTimeStamp(): start of the current averaging window, frames counted in it,
	 * running timestamp in nanoseconds and the last measured frame period.
	 */
	private long mFirstT = 0;
	private long mLastT = 0;
	private long mAvgTime = 0;
	private int curOrientation = 270;
	/**
	 * Serializes muxer sample writes against the muxer stop/release in stop().
	 */
	private Object mLock = new Object();
	
	public void setPreviewFormat(int pixelformat) {
		LogUtil.LogD(TAG, "setPreviewFormat" + "   <---" + ColorFormatUtil.cameraFormatForPixelFormat(pixelformat));
		// The mapped codec colour format is used both when configuring the encoder and, in
		// addVideoFrame(), to pick the pixel conversion, so this must run before prepare().
		mVideoColorFormat = ColorFormatUtil.getCodecFormat(pixelformat, VIDEO_MIME_TYPE);
		LogUtil.LogD(TAG, "setPreviewFormat" + "   --->");
	}

	public void setVideoSize(int w, int h) {
		mVideoWidth = w;
		mVideoHeight = h;
	}
	
	/**
	 * set video bitrate, range (1Mbps ~ 8Mbps), defaulted as 6Mbps
	 * call before prepare()
	 * 
	 * @param bitrate
	 * @return bitrate actual set
	 */
	public int setVideoBitRate(int bitrate) {
		// Bounds are exclusive: 1000000 and 8000000 themselves are rejected and the previous value
		// is kept and returned.
		if (bitrate > 1000000 && bitrate < 8000000) {
			mVideoBitRate = bitrate;
		}

		return mVideoBitRate;
	}
	
	/**
	 * set video frame rate
	 * @param rate
	 */
	public void setVideoFrameRate(int rate) {
		mVideoFps = rate;
	}

	public void setAudioSource(int audiosource) {
		mAudioSource = audiosource;
	}
	
	/**
	 * set audio samplerate, supporting 44100Hz, 48000Hz, 22000Hz, 88200Hz, 96000Hz
	 * call before prepare()
	 * 
	 * @param samplerate
	 * @return sample rate actual set
	 */
	public int setAudioSampleRate(int samplerate) {
		// Any other rate leaves the previous value in place, which is returned so the caller sees
		// what will be used.
		if (samplerate == 44100 || samplerate == 48000 || samplerate == 22000 || samplerate == 88200 || samplerate == 96000) {
			mAudioSampleRate = samplerate;
		}
		return mAudioSampleRate;
	}
	
	/**
	 * set output file path used by the file muxer
	 * @param path
	 */
	public void setOutputFile(String path)  {
		mOutputFile = path;
	}
	
	/**
	 * set mContentTpye to configure record type
	 * @param contenttype
	 * @return true if success
	 */
	public boolean setOutputContentType(int contenttype) {
		boolean res = false;

		// Example: 16 fails the strict lower bound and 24 the upper, so both leave mContentType
		// unchanged and return false.
		if (contenttype > RECORD_TYPE_BASE && contenttype < RECORD_TYPE_BASE_MAX) {
			// Keeps only the flag bits; because each flag includes bit 16, the stored value always
			// keeps the base bit.
			mContentType = ((contenttype & RECORD_TYPE_AUDIO_ENABLE)
					        |(contenttype & RECORD_TYPE_VIDEO_ENABLE)
					        |(contenttype & RECORD_TYPE_MUXER_ENABLE));
			res = true;
		}

		return res;
	}

	/**
	 * set encoded data callback, null is ignored
	 * @param callback
	 */
	public void setEncodedCallback(IEncodedCallback callback) {
		// Because null is ignored, a callback once set cannot be cleared through this method.
		if (null != callback) {
			mEncodedCallback = callback;
		}
	}
	
	/**
	 * set orientation hint to be written into file header, only in setOutputFile mode
	 * @param orientation
	 */
	public void setOrientationHint(int orientation) {
		// Read only in prepareFileMuxer(), so changes after prepare() do not reach the file.
		mOrientation = orientation;
	}

	/**
	 * return encoder's bitrate setted
	 * @return bitrate setted by setVideoBitRate()
	 */
	public int getVideoBitRate() {
		return mVideoBitRate;
	}
	
	/**
	 * return encoder's samplerate setted
	 * @return samplerate setted by setAudioSampleRate()
	 */
	public int getAudioSampleRate() {
		return mAudioSampleRate;
	}
	
	public void prepare() {
		LogUtil.LogD(TAG, "prepare" + "   <---");
		// AudioRecord capture begins here, before start(), so the first reads may return audio
		// captured since prepare().
		if ((mContentType & (RECORD_TYPE_AUDIO_ENABLE)) == RECORD_TYPE_AUDIO_ENABLE) {
			prepareAudioEncoder();
		}

		if ((mContentType & (RECORD_TYPE_VIDEO_ENABLE)) == RECORD_TYPE_VIDEO_ENABLE) {
			prepareVideoEncoder(mVideoWidth, mVideoHeight, mVideoBitRate);
			// The pool is built only when video is enabled; addVideoFrame() polls it
			// unconditionally.
			mCacheQueue = new ConcurrentLinkedQueue<ArcRecorder.VideoFrame>();
			for (int i = 0; i < MAX_CACHE_SIZE; ++i) {
				VideoFrame frame = new VideoFrame();
				// One YUV 4:2:0 frame is width * height * 3 / 2 bytes; for 1280x720 that is
				// 1382400.
				frame.data = new byte[mVideoWidth * mVideoHeight * 3 / 2];
				mCacheQueue.add(frame);
			}
		}

		// The file muxer needs both the content flag and the global switch; without it mFileMuxer
		// stays null and only the callback receives data.
		if (((mContentType & (RECORD_TYPE_MUXER_ENABLE)) == RECORD_TYPE_MUXER_ENABLE) && AppGlobalDef.SUPPORTED_FILE_MUXER) {
			prepareFileMuxer();
		}
		LogUtil.LogD(TAG, "prepare" + "   --->");
	}
	
	public boolean getStatus(){
		return mEncodingStarted;
	}
	
	public void start() {
		LogUtil.LogD(TAG, "start" + "   <---");
		// Set before the threads start so their loops do not exit at once.
		mEncodingStarted = true;
		
		if ((mContentType & (RECORD_TYPE_VIDEO_ENABLE)) == RECORD_TYPE_VIDEO_ENABLE) {
			mVideoEncodeThread = new VideoEncodeThread("VideoEncodeThread");
			mVideoEncodeThread.start();
			LogUtil.LogD(TAG, mVideoEncodeThread.getName() + " started");
		}
		// With video enabled, the audio thread is started instead from drainVideoEncoder(), once
		// the encoder produces its first output.
		if ((mContentType & (RECORD_TYPE_AUDIO_ENABLE)) == RECORD_TYPE_AUDIO_ENABLE && 
				(mContentType & (RECORD_TYPE_VIDEO_ENABLE)) != RECORD_TYPE_VIDEO_ENABLE) {
			LogUtil.LogD(TAG, "start audio encoder because no video");
			if (mAudioEncodeThread == null) {
				mAudioEncodeThread = new AudioEncodeThread("AudioEncodeThread-no-video");
				mAudioEncodeThread.start();
			}
		}
		// Resetting mFirstT to 0 makes the next calTimeStamp() call return 0, so each recording's
		// timestamps start from zero.
		mVideoFrameIndex = 0;
		mAudioFrameIndex = 0;
		mFrameCount = 0;
		mFirstT = 0;
		mLastT = 0;
		mAvgTime = 0;
		mRecordStartTimeStamp = System.nanoTime();
		LogUtil.LogD(TAG, "start" + "   --->");
	}
	
	public void addVideoFrame(byte[] frameData, int width, int height) {
		long timeMs1 = System.currentTimeMillis();
		mVideoWidth = width;
		mVideoHeight = height;
		// Non-blocking: if all pooled buffers are still queued or encoding, this preview frame is
		// dropped.
		VideoFrame frame = mCacheQueue.poll();
		if (frame == null) {
			LogUtil.LogV(TAG, "mCacheQueue is empty, wait encoder.");
			return;
		}
		// Converts the camera layout into the layout the encoder was configured for, writing into
		// the pooled buffer so the caller's array can be reused right away.
		if (mVideoColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
			ColorFormatUtil.YV12toI420(frameData, frame.data, mVideoWidth, mVideoHeight);
		} else if (mVideoColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
			ColorFormatUtil.NV21toNV12(frameData, frame.data, mVideoWidth, mVideoHeight);
		}
		if (frame.timeStamp > 0) {
			LogUtil.LogV(TAG, "CACHE FULL!!! " + frame.timeStamp);
		}
		frame.timeStamp = calTimeStamp();
		// notifyAll() wakes the encoder thread if it is waiting on the empty queue.
		synchronized (mDataQueue) {
			mDataQueue.add(frame);
			mDataQueue.notifyAll();
		}

		long timeMs2 = System.currentTimeMillis();
		LogUtil.LogV(TAG, "addVideoFrame COST:" + (timeMs2 - timeMs1));
	}

	/**
	 * Returns a smoothed timestamp in nanoseconds: the first call returns 0, and each later call
	 * adds one frame period to mLastT, using the measured average when available, else 1e9 / fps.
	 * At 30 fps the second and third frames get 33333333 and 66666666.
	 */
	private long calTimeStamp() {
		long interval = 0, curT = 0;
		curT = System.nanoTime();
		if (mFirstT == 0) {
			mFirstT = curT;
			interval = 0;
		} else {
			mFrameCount++;
			// The average is recomputed every fps * 3 frames: at 30 fps, after 90 frames spanning
			// 3.6 s the period becomes 40000000 ns and the window restarts.
			if (mFrameCount >= mVideoFps * 3) {
				mAvgTime = (curT - mFirstT) / mFrameCount;
				mFirstT = curT;
				mFrameCount = 0;
			}
			LogUtil.LogV(TAG, "FPS[" + mFrameCount + "], avgTime = " + (mAvgTime/1000000));

			interval = ((mAvgTime != 0) ? mAvgTime : (1000000000 / mVideoFps));

			mLastT += interval;
			interval = mLastT;
		}

		return interval;
	}

	public void setCurOrientation(int orientation) {
		curOrientation = orientation;
	}
	
	public void stop() {
		LogUtil.LogD(TAG, "stop" + "   <---");
		// The encoder thread may be blocked in mDataQueue.wait(); the interrupt makes it continue,
		// recheck the cleared flag and leave its loop.
		mEncodingStarted = false;
		if (mVideoEncodeThread != null) {
			mVideoEncodeThread.interrupt();
		}
		// Both threads are joined before the encoders, muxer and codec below are released, so
		// neither thread touches them after release. The video thread goes first because it may
		// still start the audio thread.
		try {
			if (mVideoEncodeThread != null) {
				mVideoEncodeThread.join();
			}
			if (mAudioEncodeThread != null) {
				mAudioEncodeThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Pooled and queued buffers are dropped; prepare() builds a new pool.
		if (mCacheQueue != null) {
			mCacheQueue.clear();
		}
		if (mDataQueue != null) {
			mDataQueue.clear();
		}
		mAudioEncodeThread = null;
		mVideoEncodeThread = null;

		// The audio thread stops and releases the AudioRecord itself when it exits; this covers
		// the case where it was never started.
		if (mAudioRecord != null) {
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
		}
		
		if (mAudioEncoder != null) {
			mAudioEncoder.stop();
			mAudioEncoder.release();
			mAudioEncoder = null;
		}

		if (mVideoEncoder != null) {
			mVideoEncoder.stop();
			mVideoEncoder.release();
			mVideoEncoder = null;
		}

		// The muxer may only be stopped once it has been started, which happens on the encoder's
		// first format change.
		if (mFileMuxer != null) {
			synchronized (mLock) {
				if (mMuxerStarted) {
					mFileMuxer.stop();
				}
				mFileMuxer.release();
			}
			mFileMuxer = null;
			mMuxerStarted = false;
		}

		// Releases the native audio codec created in prepareAudioEncoder(); a later prepare()
		// creates a new one.
		if (mAudioCodec != null) {
			mAudioCodec.uninit();
			mAudioCodec = null;
		}
		LogUtil.LogD(TAG, "stop" + "   --->");
	}

	/**
	 * Copies one frame into a free encoder input buffer; output is collected separately by
	 * drainVideoEncoder().
	 */
	private void encode(VideoFrame frame) {

		long timeMs1 = System.currentTimeMillis();

		ByteBuffer[] inputBuffers = mVideoEncoder.getInputBuffers();
		// A timeout of 0 means no waiting: if no input buffer is free, this frame is skipped,
		// though the caller still drains and recycles it.
		int inputBufferIndex = mVideoEncoder.dequeueInputBuffer(0);
		if (inputBufferIndex >= 0) {
			// The queued presentation time is frame.timeStamp / 1000, converting nanoseconds to
			// microseconds, so 33333333 becomes 33333.
			ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
			inputBuffer.clear();
			// Copy data to current buffer
			inputBuffer.put(frame.data);
			// Queue data buffer to MediaCodec
			mVideoEncoder.queueInputBuffer(inputBufferIndex, 0, 
					frame.data.length, (frame.timeStamp / 1000), 0);
			long timeMs2 = System.currentTimeMillis();
			LogUtil.LogV(TAG, "queueInputBuffer() COST:" + (timeMs2 - timeMs1));
		}
	}

	private void drainAudioEncoder(boolean endOfStream) {
		if (endOfStream) {
			LogUtil.LogD(TAG, "sending EOS to encoder");
			mAudioEncoder.signalEndOfInputStream();
		}
		int encoderStatus = MediaCodec.INFO_TRY_AGAIN_LATER;
		ByteBuffer[] encoderOutputBuffers = mAudioEncoder.getOutputBuffers();
		while (true) {
			encoderStatus = mAudioEncoder.dequeueOutputBuffer(mAudioBufferInfo, 10000);
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream) {
					break; // out of while
				} else {
					LogUtil.LogD(TAG, "no output available, spinning to await EOS");
				}
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				encoderOutputBuffers = mAudioEncoder.getOutputBuffers();
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				// should happen before receiving buffers, and should only
				// happen once
				if (mMuxerStarted) {
					LogUtil.LogD(TAG, "audio format changed twice");
				}
				if (!mMuxerStarted && (mContentType & (RECORD_TYPE_MUXER_ENABLE)) == RECORD_TYPE_MUXER_ENABLE && (mContentType & (RECORD_TYPE_VIDEO_ENABLE)) != RECORD_TYPE_VIDEO_ENABLE && AppGlobalDef.SUPPORTED_FILE_MUXER) {
					if (mAudioEncoder != null && (mContentType & (RECORD_TYPE_AUDIO_ENABLE)) == RECORD_TYPE_AUDIO_ENABLE) {
						MediaFormat newAudioFormat = mAudioEncoder.getOutputFormat();
						mAudioTrackIndex = mFileMuxer.addTrack(newAudioFormat);
						LogUtil.LogD(TAG, "mFileMuxer addTrack audio");
					}
					mFileMuxer.start();
					mMuxerStarted = true;
				}
			} else if (encoderStatus < 0) {
				LogUtil.LogW(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
				// let's ignore it
			} else {
				ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
				if (encoderOutputBuffer == null) {
					LogUtil.LogW(TAG, "encoderOutputBuffer audio " + encoderStatus + " was null");
				}
				if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
					// The codec config data is fed to the muxer when we see
					// the INFO_OUTPUT_FORMAT_CHANGED status, so here it only
					// goes to the callback.
					LogUtil.LogD(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
					if (mEncodedCallback != null && mAudioBufferInfo.size > 0) {
						encoderOutputBuffer.position(mAudioBufferInfo.offset);
						encoderOutputBuffer.limit(mAudioBufferInfo.offset + mAudioBufferInfo.size);
						if (mEncodedDataBuf == null) {
							mEncodedDataBuf = new byte[mVideoWidth * mVideoHeight * 4];
						}
						encoderOutputBuffer.get(mEncodedDataBuf, 0, mAudioBufferInfo.size);
						byte[] dataToSent = addAudioHeader(mEncodedDataBuf, mAudioBufferInfo.size);
						if (dataToSent != null) {
							mEncodedCallback.onEncodedFrame(DATA_TYPE_AUDIO, dataToSent, dataToSent.length);
						}
					}
					mAudioBufferInfo.size = 0;
				}
				if (mAudioBufferInfo.size != 0) {
					// Adjust the ByteBuffer values to match BufferInfo
					encoderOutputBuffer.position(mAudioBufferInfo.offset);
					encoderOutputBuffer.limit(mAudioBufferInfo.offset + mAudioBufferInfo.size);

					if (mEncodedCallback != null) {
						if (mEncodedDataBuf == null) {
							mEncodedDataBuf = new byte[mVideoWidth * mVideoHeight * 4];
						}
						
						encoderOutputBuffer.mark();
						encoderOutputBuffer.get(mEncodedDataBuf, 0, mAudioBufferInfo.size);
						byte[] dataToSent = addAudioHeader(mEncodedDataBuf, mAudioBufferInfo.size);
						if (dataToSent != null) {
							mEncodedCallback.onEncodedFrame(DATA_TYPE_AUDIO, dataToSent, dataToSent.length);
						}
						encoderOutputBuffer.reset();
					}

					if (mMuxerStarted && (mContentType & (RECORD_TYPE_MUXER_ENABLE)) == RECORD_TYPE_MUXER_ENABLE) {
						synchronized (mLock) {
							mFileMuxer.writeSampleData(mAudioTrackIndex, encoderOutputBuffer, mAudioBufferInfo);
						}
						LogUtil.LogD(TAG, "sent audio sample to muxer, sample size =" + mAudioBufferInfo.size
								+ " bytes ts=" + mAudioBufferInfo.presentationTimeUs	);
					}
				}
				mAudioEncoder.releaseOutputBuffer(encoderStatus, false);
				if ((mAudioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					if (!endOfStream) {
						LogUtil.LogW(TAG, "reached end of stream unexpectedly");
					} else {
						LogUtil.LogD(TAG, "end of stream reached");
					}
					break; // out of while
				}
			}
		}
	}

	/**
	 * Pulls every output buffer currently available from the video encoder. It handles format
	 * changes, caching of codec config, the callback and muxer writes, and stops on the first
	 * empty poll unless end of stream was requested.
	 */
	private void drainVideoEncoder(VideoFrame frame, boolean endOfStream) {
		if (endOfStream) {
			LogUtil.LogD(TAG, "sending EOS to encoder");
			mVideoEncoder.signalEndOfInputStream();
		}
		int encoderStatus = MediaCodec.INFO_TRY_AGAIN_LATER;
		ByteBuffer[] encoderOutputBuffers = mVideoEncoder.getOutputBuffers();
		// A fresh BufferInfo per call, filled by each dequeue below.
		mVideoBufferInfo = new MediaCodec.BufferInfo();
		while (true) {
			long timeMs1 = System.currentTimeMillis();
			// Waits at most 1000 microseconds for output.
			encoderStatus = mVideoEncoder.dequeueOutputBuffer(mVideoBufferInfo, 1000);
			if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				if (!endOfStream) {
					break; // out of while
				} else {
					LogUtil.LogD(TAG, "no output available, spinning to await EOS");
				}
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				LogUtil.LogD(TAG,"drainVideoEncoder() INFO_OUTPUT_BUFFERS_CHANGED");
				encoderOutputBuffers = mVideoEncoder.getOutputBuffers();
			} else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				LogUtil.LogD(TAG, "drainVideoEncoder() INFO_OUTPUT_FORMAT_CHANGED");
				// should happen before receiving buffers, and should only
				// happen once
				if (mMuxerStarted) {
					LogUtil.LogD(TAG, "video format changed twice");
				}
				// The audio thread starts once video output exists, so audio capture begins
				// alongside encoded video; the null check prevents a second thread.
				if (!mMuxerStarted && (mContentType & (RECORD_TYPE_AUDIO_ENABLE)) == RECORD_TYPE_AUDIO_ENABLE) {
					LogUtil.LogD(TAG, "start audio encoder");
					if (mAudioEncodeThread == null) {
						mAudioEncodeThread = new ArcRecorder.AudioEncodeThread("AudioEncodeThread-2");
						mAudioEncodeThread.start();
					}
				}
				// Tracks can only be added before MediaMuxer.start(), so both are added here from
				// the encoders' output formats before starting it; the audio track is added only
				// when an audio MediaCodec exists.
				if (!mMuxerStarted && (mContentType & (RECORD_TYPE_MUXER_ENABLE)) == RECORD_TYPE_MUXER_ENABLE && AppGlobalDef.SUPPORTED_FILE_MUXER) {
					if (mVideoEncoder != null && (mContentType & (RECORD_TYPE_VIDEO_ENABLE)) == RECORD_TYPE_VIDEO_ENABLE) {
						MediaFormat newFormat = mVideoEncoder.getOutputFormat();
						LogUtil.LogD(TAG, "encoder output format changed: " + newFormat);
						mVideoTrackIndex = mFileMuxer.addTrack(newFormat);
						LogUtil.LogD(TAG, "mMuxer addTrack video");
					}
					if (mAudioEncoder != null && (mContentType & (RECORD_TYPE_AUDIO_ENABLE)) == RECORD_TYPE_AUDIO_ENABLE) {
						MediaFormat newAudioFormat = mAudioEncoder.getOutputFormat();
						mAudioTrackIndex = mFileMuxer.addTrack(newAudioFormat);
						LogUtil.LogD(TAG, "mFileMuxer addTrack audio");
					}
					
					mFileMuxer.start();
					mMuxerStarted = true;
				}
			} else {
				
					ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
					if (encoderOutputBuffer == null) {
						LogUtil.LogW(TAG, "encoderOutputBuffer video " + encoderStatus + " was null");
					}

					// Starts the audio thread on the first real output buffer if the format-change
					// path did not.
					if (!mMuxerStarted && (mContentType & (RECORD_TYPE_AUDIO_ENABLE)) == RECORD_TYPE_AUDIO_ENABLE
							&& mAudioEncodeThread == null) {
						LogUtil.LogD(TAG, "start audio encoder when got decoded video because");
						mAudioEncodeThread = new ArcRecorder.AudioEncodeThread("AudioEncodeThread-new-in");
						mAudioEncodeThread.start();
					}

					// Config data is not written to the muxer; for the callback it is stored at
					// offset 0 of mEncodedDataBuf and its length kept in mEncodedVideoHeader, so
					// it prefixes the next frame's packet.
					if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
						// The codec config data is fed to the muxer when we
						// see the INFO_OUTPUT_FORMAT_CHANGED status, so here
						// it is only cached in front of the next frame for
						// the callback.
						LogUtil.LogD(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
						if (mEncodedCallback != null && mVideoBufferInfo.size > 0) {
							encoderOutputBuffer.position(mVideoBufferInfo.offset);
							encoderOutputBuffer.limit(mVideoBufferInfo.offset + mVideoBufferInfo.size);
							if (mEncodedDataBuf == null) {
								mEncodedDataBuf = new byte[mVideoWidth * mVideoHeight * 4];
							}
							encoderOutputBuffer.get(mEncodedDataBuf, 0, mVideoBufferInfo.size);
							mEncodedVideoHeader = mVideoBufferInfo.size;
						}
						mVideoBufferInfo.size = 0;
					}
					if (mVideoBufferInfo.size != 0) {

						// Counted before building the header, so the packet carries the updated
						// index.
						mVideoFrameIndex++;

						// Adjust the ByteBuffer values to match BufferInfo
						encoderOutputBuffer.position(mVideoBufferInfo.offset);
						encoderOutputBuffer.limit(mVideoBufferInfo.offset + mVideoBufferInfo.size);

						if (mEncodedCallback != null) {
							if (mEncodedDataBuf == null) {
								mEncodedDataBuf = new byte[mVideoWidth * mVideoHeight * 4];
							}
							
							// get() advances the buffer position; mark() and reset() restore it to
							// the sample's offset so the muxer write below reads the same bytes.
							encoderOutputBuffer.mark();
							// The frame lands after any cached config: with 30 config bytes and a
							// 5000-byte frame, the packet body spans 5030 bytes.
							encoderOutputBuffer.get(mEncodedDataBuf, mEncodedVideoHeader, mVideoBufferInfo.size);
							byte[] dataToSent = addVideoHeader(mEncodedDataBuf, (mEncodedVideoHeader + mVideoBufferInfo.size), 
									mVideoBufferInfo.presentationTimeUs, (mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME), curOrientation);
							if (dataToSent != null) {
								mEncodedCallback.onEncodedFrame(DATA_TYPE_VIDEO, dataToSent, dataToSent.length);
							}
							encoderOutputBuffer.reset();
							// The config prefix is sent only once, with the first frame after it
							// arrived.
							if (mEncodedVideoHeader != 0) {
								mEncodedVideoHeader = 0;
							}
						}

						// Writes under mLock so stop() cannot release the muxer mid-write.
						if (mMuxerStarted && mFileMuxer != null && (mContentType & (RECORD_TYPE_MUXER_ENABLE)) == RECORD_TYPE_MUXER_ENABLE) {
							synchronized (mLock) {
								mFileMuxer.writeSampleData(mVideoTrackIndex, encoderOutputBuffer, mVideoBufferInfo);
							}

							LogUtil.LogD(TAG, "sent video sample to muxer, sample size =" + mVideoBufferInfo.size
									+ " bytes ts=" + mVideoBufferInfo.presentationTimeUs);
						}
					}
					// The output buffer must be returned to the codec after both consumers have
					// read it.
					mVideoEncoder.releaseOutputBuffer(encoderStatus, false);
					if ((mVideoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
						if (!endOfStream) {
							LogUtil.LogW(TAG, "reached end of stream unexpectedly");
						} else {
							LogUtil.LogD(TAG, "end of stream reached");
						}
						break; // out of while
					}

			}
			long timeMs2 = System.currentTimeMillis();
			LogUtil.LogV(TAG, "dequeueOutputBuffer() COST:" + (timeMs2 - timeMs1));
		}
	}

	/**
	 * Builds a packet of AudioHeader bytes followed by length bytes from data; the header carries
	 * the current mAudioFrameIndex.
	 */
	private byte[] addAudioHeader(byte[] data, int length) {
		AudioHeader frameHeader = new AudioHeader();
		frameHeader.index = mAudioFrameIndex;
		frameHeader.size = length;

		byte[] dataWithHeader = new byte[AudioHeader.getObjectSize() + length];
		byte[] header = null;

		try {
			header = frameHeader.writeBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If serialization failed or produced an unexpected size, null is returned and callers
		// skip the callback.
		if (header != null && (header.length == AudioHeader.getObjectSize())) {
			LogUtil.LogV(TAG, frameHeader.toString());
			System.arraycopy(header, 0, dataWithHeader, 0, header.length);
			System.arraycopy(data, 0, dataWithHeader, header.length, length);
		} else {
			dataWithHeader = null;
		}
		return dataWithHeader;
	}

	/**
	 * Builds a packet of VideoHeader bytes followed by length bytes of data; length includes any
	 * config prefix.
	 */
	private byte[] addVideoHeader(byte[] data, int length, long timestamp, int keyframe, int orientation) {
		VideoHeader frameHeader = new VideoHeader();
		frameHeader.index = getVideoFrameCount();
		frameHeader.size = length;
		// The presentation time arrives in microseconds and is stored in milliseconds: 33333
		// becomes 33.
		frameHeader.timestamp = (int)(timestamp / 1000);
		frameHeader.fps = (short) mVideoFps;
		frameHeader.imgW = (short) mVideoWidth;
		frameHeader.imgH = (short) mVideoHeight;
		frameHeader.orgW = (short) mVideoWidth;
		frameHeader.orgH = (short) mVideoHeight;
		frameHeader.bKeyFrame = (char) keyframe;
		frameHeader.orientation = orientation;

		byte[] dataWithHeader = new byte[VideoHeader.getObjectSize() + length];
		byte[] header = null;

		try {
			header = frameHeader.writeBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (header != null && (header.length == VideoHeader.getObjectSize())) {
			LogUtil.LogV(TAG, frameHeader.toString());
			System.arraycopy(header, 0, dataWithHeader, 0, header.length);
			System.arraycopy(data, 0, dataWithHeader, header.length, length);
		} else {
			dataWithHeader = null;
		}
		return dataWithHeader;
	}
	
	private void prepareAudioEncoder() {
		LogUtil.LogD(TAG, "prepareAudioEncoder" + "   <---");
		// The platform minimum buffer for the chosen rate, mono and 16-bit PCM; each read fills at
		// most this many bytes.
		mAudioBufferSize = AudioRecord.getMinBufferSize(mAudioSampleRate, mAudioChannelConfig, mAudioFormat);
		
		// mono input is duplicated into a stereo buffer
		mAudioBuffer = new byte[mAudioBufferSize * 2];
		mAudioBufferOrigMono = new byte[mAudioBufferSize];
		mAudioRecord = new AudioRecord(mAudioSource, mAudioSampleRate,	mAudioChannelConfig, mAudioFormat, mAudioBufferSize);
		// Recording starts now so the AudioRecord already has data when the audio thread begins
		// reading.
		mAudioRecord.startRecording();
		
		mAudioBufferInfo = new MediaCodec.BufferInfo();
		MediaFormat mediaFormat =  MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, mAudioSampleRate, 1);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
		
		// The native codec is created and initialized once and kept until stop() uninitializes it.
		if (mAudioCodec == null) {
			mAudioCodec = new AudioCodecJNI();
			mAudioCodec.init();
		}
		LogUtil.LogD(TAG, "prepareAudioEncoder" + "   --->");
	}
	
	private void prepareVideoEncoder(int width, int height, int bitRate) {
		LogUtil.LogD(TAG, "prepareVideoEncoder" + "   <---");
		// Create a MediaFormat with the following properties:
		//  - Video encoding at Advanced Video MIME type
		//  - Video encoder color format: mVideoColorFormat
		//  - the given width and height
		//  - A frame rate of mVideoFps,
		//  - an IFRAME_INTERVAL, which is the frequency of I-frames
		final MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, width, height);
		// Uses the format chosen by setPreviewFormat(), which must match the conversion in
		// addVideoFrame().
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mVideoColorFormat);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, mVideoFps);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

		try {
			mVideoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtil.LogD(TAG,"mVideoEncoder" + 
								" format" +
								" mVideoColorFormat=" + mVideoColorFormat + 		// @see COLOR_FormatYUV420Planar | COLOR_FormatYUV420SemiPlanar
								" bitRate=" + bitRate +
								" mVideoFps=" + mVideoFps +
								" IFRAME_INTERVAL=" + IFRAME_INTERVAL
								);
		// The encoder is configured and started here, so it is already running when start()
		// launches the encoder thread.
		mVideoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mVideoEncoder.start();
		LogUtil.LogD(TAG, "prepareVideoEncoder" + "   --->");
	}
	
	private void prepareFileMuxer() {
		LogUtil.LogD(TAG, "prepareFileMuxer" + "   <---");
		// Without an output path no muxer is created and mFileMuxer stays null.
		if (mOutputFile != null) {
			try {
				// The file is created empty first; MediaMuxer then opens the path, and failure is
				// rethrown as an unchecked exception.
				FileUtil.createEmptyFile(mOutputFile);
				mFileMuxer = new MediaMuxer(mOutputFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				mFileMuxer.setOrientationHint(mOrientation);
				LogUtil.LogD(TAG, "mMuxer new MediaMuxer");
			} catch (IOException ioe) {
				throw new RuntimeException("MediaMuxer creation failed", ioe);
			}
			// Tracks are added and the muxer started later, when the encoder reports its output
			// format.
			mMuxerStarted = false;
			mVideoTrackIndex = -1;
			mAudioTrackIndex = -1;
			LogUtil.LogD(TAG, "prepareFileMuxer" + "   --->");
		}

	}
	/**
	 * Number of encoded video frames produced since start().
	 */
	public int getVideoFrameCount() {
		return mVideoFrameIndex;
	}

	// Video encode thread: takes frames queued by addVideoFrame(), encodes
	// them and returns the frame buffers to the cache queue
	private class VideoEncodeThread extends Thread {

		public VideoEncodeThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			LogUtil.LogD(TAG, this.getName() + " in");
			// Each pass takes one queued frame, encodes it, drains available output, then returns
			// the buffer to the pool.
			while (mEncodingStarted) {
				VideoFrame frame;
				synchronized (mDataQueue) {
					// Waits only when the queue is empty; addVideoFrame() notifies after each add.
					if (mDataQueue.isEmpty()) {
						try {
							mDataQueue.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt from stop() skips this pass and rechecks
							// mEncodingStarted.
							continue;
						}
					}
					frame = mDataQueue.poll();
				}
				encode(frame);
				drainVideoEncoder(frame, false);
				// Marking -1 and returning the buffer is safe because encode() already copied its
				// pixels into the codec's input buffer.
				frame.timeStamp = -1;
				mCacheQueue.add(frame);
			}
			LogUtil.LogD(TAG, this.getName() + " out");
		}
	}
	
	// Audio encode thread
	// Audio is read from AudioRecord and encoded in an independent thread
	// to avoid interrupted recording
	class AudioEncodeThread extends Thread {
		public AudioEncodeThread(String name) {
			super(name);
		}

		/**
		 * Loops until stop() clears mEncodingStarted, turning each read into zero or more
		 * 1920-byte encoded chunks, then releases the AudioRecord itself.
		 */
		public void run() {

			int bytesReaded = 0;
			int bytesReadedMono = 0;

			while (mEncodingStarted) {

				long timeMs1 = System.currentTimeMillis();

				// Returns the byte count read, or a negative error code.
				bytesReadedMono = mAudioRecord.read(mAudioBufferOrigMono, 0, mAudioBufferOrigMono.length);
				// Stereo size is twice the mono count; a negative error code stays negative and
				// falls through to the error log below.
				bytesReaded = bytesReadedMono * 2;
				// duplicate each 16-bit mono sample into both stereo channels
				for (int loop = 0; loop < bytesReadedMono; loop+=2) {
					// Each 2-byte sample is written twice: mono bytes a0 a1 b0 b1 become a0 a1 a0
					// a1 b0 b1 b0 b1.
					mAudioBuffer[loop * 2 + 0] = mAudioBufferOrigMono[loop];
					mAudioBuffer[loop * 2 + 1] = mAudioBufferOrigMono[loop + 1];
					mAudioBuffer[loop * 2 + 2] = mAudioBufferOrigMono[loop];
					mAudioBuffer[loop * 2 + 3] = mAudioBufferOrigMono[loop + 1];
				}

				long timeMs2 = System.currentTimeMillis();
				LogUtil.LogV(TAG, "AudioEncodeThread() READ: " + bytesReaded + " COST: " + (timeMs2 - timeMs1));

				if (bytesReaded > 0) {
					// Incremented once per read, so every chunk encoded from the same read carries
					// the same header index.
					mAudioFrameIndex++;
					int totalBufferSize = FRAME_SIZE * 2 * CHANNEL_NUM;
					if (mEncodedAudioBuf == null) {
						mEncodedAudioBuf = new byte[totalBufferSize];
						if (mEncodedAudioBuf == null) {
							break;
						}
					}

					if (mAudioRemainBuffer == null) {
						mAudioRemainBuffer = new byte[totalBufferSize];
						if (mAudioRemainBuffer == null) {
							break;
						}
						mAudioRemainSize = 0;
					}

					int iEncodedSize = 0;
					int iOffset = 0;
					// Not enough for a full chunk yet: append to the leftover buffer and wait for
					// the next read.
					if ((mAudioRemainSize + bytesReaded) < totalBufferSize) {// saving

						System.arraycopy(mAudioBuffer, 0, mAudioRemainBuffer, mAudioRemainSize, bytesReaded);
						mAudioRemainSize += bytesReaded;
					} else {// mix
						int iNeedCopy = 0;
						// Tops up the leftover to 1920 bytes, encodes it, then repeats on the
						// rest. Example: leftover 1000, read 3000: copy 920 and encode; copy 1920
						// and encode; save the last 160 as leftover, since 920 + 1920 + 160 =
						// 3000.
						do {
							iNeedCopy = totalBufferSize - mAudioRemainSize;
							if (iNeedCopy > 0) {
								System.arraycopy(mAudioBuffer, iOffset, mAudioRemainBuffer, mAudioRemainSize, iNeedCopy);
							}
							
							long timeMs3 = System.currentTimeMillis();
							// Encodes one full 1920-byte chunk into mEncodedAudioBuf; only a
							// positive result is sent to the callback.
							iEncodedSize = mAudioCodec.encodeFrame(mAudioRemainBuffer, FRAME_SIZE, mEncodedAudioBuf, mEncodedAudioBuf.length);
							long timeMs4 = System.currentTimeMillis();
							LogUtil.LogV(TAG, "AudioEncodeThread() ENCODE: " + iEncodedSize + ", COST: " + (timeMs4 - timeMs3));
							if (iEncodedSize > 0) {
								byte[] dataToSent = addAudioHeader(mEncodedAudioBuf, iEncodedSize);
								if (dataToSent != null && mEncodedCallback != null) {
									mEncodedCallback.onEncodedFrame(DATA_TYPE_AUDIO, dataToSent, dataToSent.length);
								}
							}

							// Consumed bytes move the read offset forward, and the leftover buffer
							// is now empty.
							bytesReaded -= iNeedCopy;
							iOffset += iNeedCopy;
							mAudioRemainSize = 0;
							if (bytesReaded > 0) {
								// A tail shorter than a chunk is saved for the next read and ends
								// this loop; an exact multiple leaves nothing saved.
								if ((mAudioRemainSize + bytesReaded) < totalBufferSize) {// saving
									System.arraycopy(mAudioBuffer, iOffset, mAudioRemainBuffer, mAudioRemainSize, bytesReaded);
									mAudioRemainSize += bytesReaded;
									break;
								}
							}
						} while (bytesReaded > 0);
					}

				} else {
					LogUtil.LogE(TAG, "bytesReaded <=0");
				}
			}

			// The thread releases the AudioRecord on exit, which is why stop() joins it before
			// checking mAudioRecord.
			mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;

			mAudioRemainSize = 0;

		}
	}
	
	/**
	 * A pooled frame buffer: data holds converted pixels, and timeStamp holds calTimeStamp()
	 * nanoseconds, or -1 once returned to the pool.
	 */
	public class VideoFrame {
		public byte[] data;
		public long timeStamp;
	}

}
