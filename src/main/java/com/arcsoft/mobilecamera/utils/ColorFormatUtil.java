/*
 * Converts between Android ImageFormat codes, camera-parameter pixel-format strings and MediaCodec
 * color formats, and rearranges raw preview frames for an encoder. getCodecFormat and
 * getCameraFormat both ask getSupportedCodecFormats for the color formats of the first encoder
 * that handles a MIME type. getCodecFormat then looks for the preview format among them, using
 * getCodecFormatByMediaCodec to translate it. getCameraFormat instead picks the preview format the
 * camera should produce. The class keeps no state between calls, apart from its log tag.
 */
package com.arcsoft.mobilecamera.utils;

import android.graphics.ImageFormat;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import com.obderia.jni.TransferJNI;

public class ColorFormatUtil {

    private static final String TAG = ColorFormatUtil.class.getSimpleName();

    /**
     * These strings are matched with case-sensitive equals in pixelFormatForCameraFormat;
     * PIXEL_FORMAT_BAYER_RGGB has no mapping in either conversion method.
     */
    public static final String PIXEL_FORMAT_YUV422SP = "yuv422sp";
    public static final String PIXEL_FORMAT_YUV420SP = "yuv420sp";
    public static final String PIXEL_FORMAT_YUV422I = "yuv422i-yuyv";
    public static final String PIXEL_FORMAT_RGB565 = "rgb565";
    public static final String PIXEL_FORMAT_YUV420P = "yuv420p";
    public static final String PIXEL_FORMAT_JPEG = "jpeg";
    public static final String PIXEL_FORMAT_BAYER_RGGB = "bayer-rggb";

    // PIXEL_FORMAT_YUV420SP vs COLOR_FormatYUV420SemiPlanar  NV21 Android
    // PIXEL_FORMAT_YUV420P vs COLOR_FormatYUV420Planar  I420  Android YV12

    /**
     * Gets the Camera color format for a given pixel format.
     *
     * @param pixelFormat
     *            The pixel format specified in PixelFormat.java.
     * @return The Camera color format (from CameraParameter.java), or null if
     *         not found.
     */
    public static String cameraFormatForPixelFormat(int pixelFormat) {
        String retVal = null;

        // ImageFormat.UNKNOWN and any unlisted code, such as a Bayer format, both yield null, so
        // callers must null-check.
        switch (pixelFormat) {
        case ImageFormat.YV12:
            retVal = PIXEL_FORMAT_YUV420P;
            break;

        case ImageFormat.NV21:
            retVal = PIXEL_FORMAT_YUV420SP;
            break;

        case ImageFormat.YUY2:
            retVal = PIXEL_FORMAT_YUV422I;
            break;

        case ImageFormat.NV16:
            retVal = PIXEL_FORMAT_YUV422SP;
            break;

        case ImageFormat.RGB_565:
            retVal = PIXEL_FORMAT_RGB565;
            break;

        case ImageFormat.JPEG:
            retVal = PIXEL_FORMAT_JPEG;
            break;

        case ImageFormat.UNKNOWN:
            retVal = null;
            break;

        default:
            retVal = null;
            break;
        }
        return retVal;
    }

    /**
     * Gets the pixel format for a given Camera color format.
     *
     * @param cameraFormat
     *            The pixel format from CameraParameters.java.
     * @return The Camera color format specified in PixelFormat.java, or 0 if
     *         not found.
     */
    public static int pixelFormatForCameraFormat(String cameraFormat) {
        int retVal = 0;

        // A null or unrecognised string yields 0, which is also the value of ImageFormat.UNKNOWN.
        if (cameraFormat == null) {
            retVal = 0;
        } else if (cameraFormat.equals(PIXEL_FORMAT_YUV422SP)) {
            retVal = ImageFormat.NV16;
        } else if (cameraFormat.equals(PIXEL_FORMAT_YUV420SP)) {
            retVal = ImageFormat.NV21;
        } else if (cameraFormat.equals(PIXEL_FORMAT_YUV422I)) {
            retVal = ImageFormat.YUY2;
        } else if (cameraFormat.equals(PIXEL_FORMAT_YUV420P)) {
            retVal = ImageFormat.YV12;
        } else if (cameraFormat.equals(PIXEL_FORMAT_RGB565)) {
            retVal = ImageFormat.RGB_565;
        } else if (cameraFormat.equals(PIXEL_FORMAT_JPEG)) {
            retVal = ImageFormat.JPEG;
        } else {
            retVal = 0;
        }

        return retVal;
    }

    /**
     * Returns -1 for preview formats without a MediaCodec equivalent, for example NV16 or JPEG;
     * getCodecFormat treats -1 as "fall back to the default".
     */
    private static int getCodecFormatByMediaCodec(int previewFormat) {
        int codecFormat = -1;
        switch (previewFormat) {
        case ImageFormat.YV12:
            codecFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
            break;

        case ImageFormat.NV21:
            codecFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
            break;

        case ImageFormat.YUY2:
            codecFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr;
            break;

        case ImageFormat.RGB_565:
            codecFormat = MediaCodecInfo.CodecCapabilities.COLOR_Format16bitRGB565;
            break;

        default:
            break;
        }
        return codecFormat;
    }

    /**
     * Walks MediaCodecList in index order, skipping decoders. It returns the color formats of the
     * first encoder whose type matches mimeType ignoring case, so later encoders are never
     * consulted. Returns null when no encoder matches.
     */
    private static int[] getSupportedCodecFormats(String mimeType) {
        LogUtil.LogV(TAG, "getSupportedCodecFormats   <---");
        int codecFormats[] = null;

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfo.getCapabilitiesForType(types[j]);
                    codecFormats = codecCapabilities.colorFormats;
                    // The early return skips the closing verbose log, which is written only when
                    // nothing matched.
                    return codecFormats;
                }
            }
        }
        LogUtil.LogV(TAG, "getSupportedCodecFormats   --->");
        return null;
    }

    /**
     * Choice order: the preview's own codec format if the encoder lists it; otherwise YUV420Planar
     * if listed; otherwise the first listed format. Returns -1 when no encoder exists. Example:
     * preview NV21 with an encoder listing [SemiPlanar, Planar] returns SemiPlanar; preview NV16
     * maps to -1 and so returns Planar.
     */
    public static int getCodecFormat(int previewFormat, String mimetype) {
        LogUtil.LogD(TAG, "getCodecFormat   <---");
        int codecSuppotedFormats[] = getSupportedCodecFormats(mimetype);

        if (null != codecSuppotedFormats) {
            // Reading index 0 requires the encoder to list at least one color format.
            int defaultCodecFormat = codecSuppotedFormats[0];
            int codecSupportedFormat = -1;

            // first assign defaultCodecFormat
            for (int i = 0; i < codecSuppotedFormats.length; i++) {
                if (codecSuppotedFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    defaultCodecFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
                    break;
                }
            }

            codecSupportedFormat = getCodecFormatByMediaCodec(previewFormat);

            // An unmappable preview format returns the default without searching the list a second
            // time.
            if (-1 == codecSupportedFormat) {
                LogUtil.LogD(TAG, "getCodecFormat   codecFormat = " + defaultCodecFormat);
                LogUtil.LogD(TAG, "getCodecFormat   --->");
                return defaultCodecFormat;
            }

            // second, use the preview's codec format if the codec supports it
            for (int i = 0; i < codecSuppotedFormats.length; i++) {
                if (codecSuppotedFormats[i] == codecSupportedFormat) {
                    LogUtil.LogD(TAG, "getCodecFormat supported  codecFormat = "
                            + codecSupportedFormat);
                    return codecSupportedFormat;
                }
            }

            LogUtil.LogD(TAG, "getCodecFormat   codecFormat = " + codecSupportedFormat);
            LogUtil.LogD(TAG, "getCodecFormat   --->");
            return defaultCodecFormat;
        } else {
            LogUtil.LogE(TAG, "do not supported hardware codec");
            return -1;
        }
    }

    /**
     * Scans the encoder's formats in their listed order and returns NV21 for the first SemiPlanar
     * entry or YV12 for the first Planar entry, whichever comes first. Example: [Planar,
     * SemiPlanar] gives YV12. Returns 0 when neither is listed or no encoder handles the type.
     */
    public static int getCameraFormat(String mimetype) {
        int cameraformat = 0;

        LogUtil.LogD(TAG, "getCameraFormat   <---");

        int codecSuppotedFormats[] = getSupportedCodecFormats(mimetype);

        if (null != codecSuppotedFormats) {
            for (int i = 0; i < codecSuppotedFormats.length; i++) {

                if (codecSuppotedFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                    return ImageFormat.NV21;
                }

                if (codecSuppotedFormats[i] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                    return ImageFormat.YV12;
                }
            }
            return cameraformat;
        } else {
            LogUtil.LogE(TAG, "do not supported hardware codec");
            return cameraformat;
        }
    }

    /**
     * swap u and v.
     */
    public static void NV21toNV12(byte[] nv21, byte[] nv12, int width, int height) {
        // The elapsed time of the native conversion is logged at verbose level, which LogUtil
        // drops at its default debug level.
        long startTime = System.currentTimeMillis();

        TransferJNI.nv21ToNv12(nv21, nv12, width, height);

        LogUtil.LogV(TAG, "NV21 COST:" + (System.currentTimeMillis() - startTime));

    }

    /**
     * YV12 and I420 both store a full Y plane followed by two quarter-size chroma planes; YV12
     * puts V before U, while I420 puts U first. The three copies move Y unchanged and swap the two
     * chroma planes. Example at 640x480: Y is 307200 bytes and each chroma plane 76800. Source
     * bytes 384000..460799 go to 307200, and source bytes 307200..383999 go to 384000. Both arrays
     * need width*height*3/2 bytes, with no row padding.
     */
    public static void YV12toI420(final byte[] yv12, final byte[] i420, final int width,
            final int height) {

        System.arraycopy(yv12, 0, i420, 0, width * height);
        System.arraycopy(yv12, width * height + width * height / 4, i420, width * height,
                width * height / 4);
        System.arraycopy(yv12, width * height, i420, width * height + width * height / 4,
                width * height / 4);
    }
}
