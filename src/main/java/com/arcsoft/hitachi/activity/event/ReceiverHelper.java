/*
 * Forwards Android system events to three listener interfaces. Storage and media-scanner
 * broadcasts, plus a custom local-scan broadcast, go to ScanListener, and alarm-clock broadcasts
 * go to AlarmListener. MediaStore content changes and three sort preferences go to
 * MediaChangeListener, but never directly: each one becomes a delayed message on one shared
 * Handler, so a burst of changes produces one callback. Callers choose which register methods to
 * call and then call unRegisterReceiver to release whatever was registered.
 */
package com.arcsoft.hitachi.activity.event;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import com.arcsoft.hitachi.LOG;

@SuppressLint("HandlerLeak")
public class ReceiverHelper {
    private static final String TAG = "MainReceiverHelper";
    /**
     * Message codes for the shared handler. registerMediaChangeReceiver passes the literals 0 to 3
     * as observer types, and onChange matches them against the OBSERVER_* constants to choose one
     * of these codes.
     */
    private static final int MESSAGE_MEDIA_PHOTO_CHANGE = 0;
    private static final int MESSAGE_MEDIA_VIDEO_CHANGE = 1;
    private static final int MESSAGE_MEDIA_AUDIO_CHANGE = 2;
    private static final int MESSAGE_MEDIA_FILE_CHANGE = 3;

    /**
     * Registration and unregistration both go through this one context.
     */
    private Context mContext;

    private SDcardReceiver mSDcardReceiver;
    private ScanReceiver mScanReceiver;
    private AlarmReceiver mAlarmReceiver;
    private AlarmListener mAlarmListener;

    /**
     * Listener fields are read when each event arrives, so a null listener turns that event into a
     * no-op.
     */
    private MediaChangeListener mMediaChangeListener;
    private ScanListener mScanLisener;

    private MediaContentObserver mPhotoObserver;
    private MediaContentObserver mVideoObserver;
    private MediaContentObserver mAudioObserver;
    private MediaContentObserver mFileObserver;

    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly, and
     * unRegisterReceiver needs the same instance to remove it.
     */
    private MyOnSharedPreferenceChangeListener mPreferenceChangeListener;

    /**
     * The no-argument constructor binds the handler to the constructing thread's Looper, so the
     * helper must be created on a thread that has one. The observers are built on this handler
     * too, so onChange and every MediaChangeListener call run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == MESSAGE_MEDIA_PHOTO_CHANGE) {
                if (mMediaChangeListener != null)
                    mMediaChangeListener.onPhotoChanged();
            } else if (msg.what == MESSAGE_MEDIA_VIDEO_CHANGE) {
                if (mMediaChangeListener != null)
                    mMediaChangeListener.onVideoChanged();
            } else if (msg.what == MESSAGE_MEDIA_AUDIO_CHANGE) {
                if (mMediaChangeListener != null)
                    mMediaChangeListener.onAudioChanged();
            } else if (msg.what == MESSAGE_MEDIA_FILE_CHANGE) {
                if (mMediaChangeListener != null)
                    mMediaChangeListener.onFileChanged();
            }
        }
    };

    public ReceiverHelper(Context context) {
        mContext = context;
    }

    /**
     * Uses two filters because a filter with a data scheme only matches intents whose data has
     * that scheme. The custom ACTION_LOCAL_SCAN_FINISH action therefore gets its own filter
     * without one.
     */
    public void registerScanReceiver(ScanListener lisenter) {
        mScanLisener = lisenter;
        IntentFilter sdFilter = new IntentFilter();
        sdFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        sdFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        sdFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        sdFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        sdFilter.addAction("android.intent.action.MEDIA_EJECT");
        sdFilter.addDataScheme("file");
        mSDcardReceiver = new SDcardReceiver();
        mContext.registerReceiver(mSDcardReceiver, sdFilter);

        IntentFilter scanFilter = new IntentFilter();
        scanFilter.addAction("ACTION_LOCAL_SCAN_FINISH");
        mScanReceiver = new ScanReceiver();
        mContext.registerReceiver(mScanReceiver, scanFilter);
    }

    /**
     * The image, video and audio observers watch only their exact URI. All registration sits in
     * one try, so a failure partway leaves the earlier observers registered and the later fields
     * null. unRegisterReceiver handles that by checking each field.
     */
    public void registerMediaChangeReceiver(MediaChangeListener listener) {
        mMediaChangeListener = listener;

        try {
            mPhotoObserver = new MediaContentObserver(mHandler, 0);
            mVideoObserver = new MediaContentObserver(mHandler, 1);
            mAudioObserver = new MediaContentObserver(mHandler, 2);
            ContentResolver resolver = mContext.getContentResolver();
            Uri PHOTO_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            resolver.registerContentObserver(PHOTO_URI, false, mPhotoObserver);
            Uri VIDEO_URI = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            resolver.registerContentObserver(VIDEO_URI, false, mVideoObserver);
            Uri AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            resolver.registerContentObserver(AUDIO_URI, false, mAudioObserver);

            // Throws ClassNotFoundException where MediaStore.Files is absent, which jumps to the
            // catch before the file observer and the preference listener are created.
            Class.forName("android.provider.MediaStore$Files");
            mFileObserver = new MediaContentObserver(mHandler, 3);
            Uri EXTERNAL_CONTENT_URI = MediaStore.Files.getContentUri("external");
            // true also reports changes to URIs below the external files URI.
            resolver.registerContentObserver(EXTERNAL_CONTENT_URI, true, mFileObserver);

            mPreferenceChangeListener = new MyOnSharedPreferenceChangeListener();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            preferences.registerOnSharedPreferenceChangeListener(mPreferenceChangeListener);

            LOG.d(TAG, "EXTERNAL_CONTENT_URI = " + EXTERNAL_CONTENT_URI);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(TAG, "registerContentObserver Exception");
        }
    }

    public void registerAlarmReceiver(AlarmListener lisenter) {
        mAlarmListener = lisenter;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.alarmclock.ALARM_ALERT");
        filter.addAction("com.android.deskclock.ALARM_ALERT");
        mAlarmReceiver = new AlarmReceiver();
        mContext.registerReceiver(mAlarmReceiver, filter);
    }

    /**
     * Each field is checked and then nulled, so a second call, or a call after only some register
     * methods, skips whatever is already released or was never registered. Of the three listeners,
     * only the scan listener is cleared here.
     */
    public void unRegisterReceiver() {
        mScanLisener = null;
        ContentResolver resolver = mContext.getContentResolver();
        if (mPhotoObserver != null) {
            resolver.unregisterContentObserver(mPhotoObserver);
            mPhotoObserver = null;
        }
        if (mVideoObserver != null) {
            resolver.unregisterContentObserver(mVideoObserver);
            mVideoObserver = null;
        }
        if (mAudioObserver != null) {
            resolver.unregisterContentObserver(mAudioObserver);
            mAudioObserver = null;
        }
        if (mFileObserver != null) {
            resolver.unregisterContentObserver(mFileObserver);
            mFileObserver = null;
        }
        if (mSDcardReceiver != null) {
            mContext.unregisterReceiver(mSDcardReceiver);
            mSDcardReceiver = null;
        }
        if (mScanReceiver != null) {
            mContext.unregisterReceiver(mScanReceiver);
            mScanReceiver = null;
        }
        if (mAlarmReceiver != null) {
            mContext.unregisterReceiver(mAlarmReceiver);
            mAlarmReceiver = null;
        }
        if (mPreferenceChangeListener != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            preferences.unregisterOnSharedPreferenceChangeListener(mPreferenceChangeListener);
            mPreferenceChangeListener = null;
        }
    }

    private class SDcardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.d(TAG, "action =" + action);
            if (action == null)
                return;

            // Scanner start and scanner finish both report onSystemMediaScaned. Removal, eject,
            // unmount and bad removal all report onSdcardUnMounted. MEDIA_MOUNTED is in the filter
            // but matches no branch, so it is only logged.
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)
                    || action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                if (mScanLisener != null)
                    mScanLisener.onSystemMediaScaned();
            } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals("android.intent.action.MEDIA_EJECT")
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                if (mScanLisener != null)
                    mScanLisener.onSdcardUnMounted();
            }

        }
    }

    private class ScanReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.d(TAG, "action =" + action);
            if (action == null)
                return;
            if (action.equals("ACTION_LOCAL_SCAN_FINISH")) {
                if (mScanLisener != null)
                    mScanLisener.onLocalMediaScaned();
            }
        }
    }

    private class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LOG.d(TAG, "action =" + action);
            if (action == null)
                return;
            // Both clock apps' alert actions lead to the same callback.
            if (action.equals("com.android.alarmclock.ALARM_ALERT") || action.equals("com.android.deskclock.ALARM_ALERT")) {
                if (mAlarmListener != null)
                    mAlarmListener.onAlarmAlert();
            }
        }
    }

    /**
     * Reports content changes for one media category. The type given at construction decides which
     * handler message gets posted.
     */
    public class MediaContentObserver extends ContentObserver {

        public final static int OBSERVER_PHOTO = 0;
        public final static int OBSERVER_VIDEO = 1;
        public final static int OBSERVER_AUDIO = 2;
        public final static int OBSERVER_FILE = 3;

        /**
         * A type outside 0 to 3 makes onChange only log.
         */
        private int observerType = -1;

        public MediaContentObserver(Handler handler, int observerType) {
            super(handler);
            this.observerType = observerType;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            LOG.d(TAG, "onChange observerType = " + observerType);
            // Debounces by removing any pending message with the same code before posting a new
            // one 1000 ms later. Changes at 0, 300 and 800 ms therefore give one onPhotoChanged at
            // about 1800 ms.
            if (observerType == OBSERVER_PHOTO) {
                mHandler.removeMessages(MESSAGE_MEDIA_PHOTO_CHANGE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_PHOTO_CHANGE, 1000);
            } else if (observerType == OBSERVER_VIDEO) {
                mHandler.removeMessages(MESSAGE_MEDIA_VIDEO_CHANGE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_VIDEO_CHANGE, 1000);
            } else if (observerType == OBSERVER_AUDIO) {
                mHandler.removeMessages(MESSAGE_MEDIA_AUDIO_CHANGE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_AUDIO_CHANGE, 1000);
            } else if (observerType == OBSERVER_FILE) {
                mHandler.removeMessages(MESSAGE_MEDIA_FILE_CHANGE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_FILE_CHANGE, 1000);
            }
        }
    }

    /**
     * Sort-order changes reuse the debounced content messages, so listeners reload a category just
     * as they would after a content change. Documents map to the file message, video to video and
     * music to audio. Other keys are ignored.
     */
    public class MyOnSharedPreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

            if (key.equals("settings_sort_doc")) {
                mHandler.removeMessages(MESSAGE_MEDIA_FILE_CHANGE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_FILE_CHANGE, 1000);
            } else if (key.equals("settings_sort_video")) {
                mHandler.removeMessages(MESSAGE_MEDIA_VIDEO_CHANGE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_VIDEO_CHANGE, 1000);
            } else if (key.equals("settings_sort_music")) {
                mHandler.removeMessages(MESSAGE_MEDIA_AUDIO_CHANGE);
                mHandler.sendEmptyMessageDelayed(MESSAGE_MEDIA_AUDIO_CHANGE, 1000);
            }
        }
    }

    /**
     * Each call arrives on the handler's thread about 1000 ms after the last change in a burst.
     */
    public interface MediaChangeListener {
        void onPhotoChanged();

        void onVideoChanged();

        void onAudioChanged();

        void onFileChanged();
    }

    /**
     * Called from broadcast receivers that were registered without a scheduler handler, so calls
     * arrive on the main thread.
     */
    public interface ScanListener {
        void onSystemMediaScaned();

        void onLocalMediaScaned();

        void onSdcardUnMounted();
    }

    public interface AlarmListener {
        void onAlarmAlert();
    }
}
