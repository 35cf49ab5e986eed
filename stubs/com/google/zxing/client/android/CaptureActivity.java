// Stand-in for the QR scanner screen of the zxing Android app (com.google.zxing.client.android.
// CaptureActivity), which no registry serves as a library. The camera is a device, so the frame
// it would see is taken from a picture file named by a setting: the system property
// "qrcapture.picture", else the default shared preference "qrcapture_picture". The picture is
// shown in preview_view and decoded with zxing core on a thread; the QR code's text goes to
// QRCodeTunnelManager.handleQRCodeData. No picture, or no code in it: a toast says so and the
// screen stays open. restartDecode() decodes the picture again.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.arcsoft.hitachi.liveviewer.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.client.android.tunnel.QRCodeTunnelManager;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";

    public static final String PICTURE_PROPERTY = "qrcapture.picture";
    public static final String PICTURE_PREFERENCE = "qrcapture_picture";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView mPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcapture);
        mPreview = (ImageView) findViewById(R.id.preview_view);
        restartDecode();
    }

    /** Takes the frame again and decodes it. */
    public void restartDecode() {
        String property = System.getProperty(PICTURE_PROPERTY);
        final String path = (property != null) ? property
                : PreferenceManager.getDefaultSharedPreferences(this).getString(PICTURE_PREFERENCE, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap frame = takeFrame(path);
                final String text = (frame == null) ? null : decode(frame);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleDecode(frame, text);
                    }
                });
            }
        }, "QRDecode").start();
    }

    /** Reads the picture the camera would see; null when there is none. */
    private static Bitmap takeFrame(String path) {
        return (path == null) ? null : BitmapFactory.decodeFile(path);
    }

    private static String decode(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints).getText();
        } catch (ReaderException e) {
            Log.d(TAG, "no QR code in the frame: " + e);
            return null;
        }
    }

    private void handleDecode(Bitmap frame, String text) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        mPreview.setImageBitmap(frame);
        if (frame == null) {
            Toast.makeText(this, R.string.qrcapture_no_picture, Toast.LENGTH_LONG).show();
        } else if (text == null) {
            Toast.makeText(this, R.string.qrcapture_no_code, Toast.LENGTH_LONG).show();
        } else {
            new QRCodeTunnelManager(this).handleQRCodeData(this, text);
        }
    }
}
