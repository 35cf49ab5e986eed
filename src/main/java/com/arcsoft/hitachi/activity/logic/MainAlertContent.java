/*
 * Controls two status views in the hosting Activity: a text alert that reports a missing SD card
 * or an empty media list, and a loading progress bar. updateMediaAlert chooses the text, and
 * updateLoadingAlert switches the bar, hiding the text while loading. Both read the SD-card mount
 * state on every call, so the views match the state at the moment of the call.
 */
package com.arcsoft.hitachi.activity.logic;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.liveviewer.R;

public class MainAlertContent {
    private TextView mMediaAlertText;
    private ProgressBar mProgressBar;

    /**
     * The context is cast to Activity, so any other Context type throws here. A view id missing
     * from the current layout leaves its field null, and both update methods check for that.
     */
    public MainAlertContent(Context context) {
        mMediaAlertText = (TextView) ((Activity) context).findViewById(R.id.media_alert);
        mProgressBar = (ProgressBar) ((Activity) context).findViewById(R.id.media_progressbar);
    }

    /**
     * An unmounted card takes priority over the count. With a mounted card, count 0 shows the
     * no-media text for modes 0 to 3, and any other mode leaves the text unchanged (for example,
     * mode 6 with count 0 changes nothing). A nonzero count hides the text.
     */
    public void updateMediaAlert(int displayMode, int mediaCount) {
        if (mMediaAlertText != null) {
            boolean sdcardMounted = IsSdCardMounted();
            if (!sdcardMounted) {
                mMediaAlertText.setText(R.string.common_no_sd_card);
                mMediaAlertText.setVisibility(View.VISIBLE);
            } else if (mediaCount == 0) {
                if (displayMode == 1) {
                    mMediaAlertText.setText(R.string.common_no_media);
                    mMediaAlertText.setVisibility(View.VISIBLE);
                } else if (displayMode == 3) {
                    mMediaAlertText.setText(R.string.common_no_media);
                    mMediaAlertText.setVisibility(View.VISIBLE);
                } else if (displayMode == 2) {
                    mMediaAlertText.setText(R.string.common_no_media);
                    mMediaAlertText.setVisibility(View.VISIBLE);
                } else if (displayMode == 0) {
                    mMediaAlertText.setText(R.string.common_no_media);
                    mMediaAlertText.setVisibility(View.VISIBLE);
                }
            } else {
                mMediaAlertText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Without a card the bar is hidden whatever loading says, and the text is left alone so the
     * no-card message stays. On a mounted card, loading also hides the text so that only the bar
     * shows.
     */
    public void updateLoadingAlert(boolean loading) {
        boolean sdcardMounted = IsSdCardMounted();
        if (!sdcardMounted) {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            if (mProgressBar != null) {
                mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
            if (mMediaAlertText != null && loading) {
                mMediaAlertText.setVisibility(View.GONE);
            }
        }
    }

    public boolean IsSdCardMounted() {
        return SystemUtils.IsSdCardMounted();
    }
}
