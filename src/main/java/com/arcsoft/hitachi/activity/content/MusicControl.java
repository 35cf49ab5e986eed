/*
 * Adapts the video playback controls for music. On each layout refresh it resizes the track info
 * area for the orientation and shows the side blank areas only in landscape. It also sizes the
 * cover art frame as a square that fits the space left by the status, title and bottom bars. A
 * missing cover bitmap falls back to the default music image.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.liveviewer.R;

public class MusicControl extends VideoControl {

    private RelativeLayout mThumbLayout;
    private ImageView mThumbView;

    public MusicControl(View root) {
        super(root);

        mThumbLayout = (RelativeLayout) root.findViewById(R.id.music_thumb_layout);
        mThumbView = (ImageView) root.findViewById(R.id.music_thumb_img);
    }

    @Override
    public void updateVideoInfoLayout(Configuration newConfig) {
        // Replaces the base layout update without calling it, so only these music-specific
        // adjustments run.
        updateMusicPlayLayout(newConfig);
        updateMusicCoverLayout(newConfig);
    }

    public void showMusicDirector(String director) {
        // Setting the director text also makes the view visible.
        if (mTextVideoDirector != null) {
            mTextVideoDirector.setVisibility(View.VISIBLE);
            mTextVideoDirector.setText(director);
        }
    }

    private void updateMusicPlayLayout(Configuration newConfig) {
        // Landscape uses the landscape info height and shows the side blanks; portrait uses the
        // regular height and removes them from layout with GONE.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mVideoInfoArea != null) {
                RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mVideoInfoArea.getLayoutParams();
                layoutParams.height = (int) getContext().getResources().
                    getDimension(R.dimen.play_video_info_height_landscape);
                mVideoInfoArea.setLayoutParams(layoutParams);
            }

            mLeftBlankArea.setVisibility(View.VISIBLE);
            mRightBlankArea.setVisibility(View.VISIBLE);

        } else {
            if (mVideoInfoArea != null) {
                RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mVideoInfoArea.getLayoutParams();
                layoutParams.height = (int) getContext().getResources().
                    getDimension(R.dimen.play_video_info_height);
                mVideoInfoArea.setLayoutParams(layoutParams);
            }

            mLeftBlankArea.setVisibility(View.GONE);
            mRightBlankArea.setVisibility(View.GONE);

        }
    }

    private void updateMusicCoverLayout(Configuration newConfig) {
        // All bar heights are pixel values from getDimension, truncated to int.
        int statusBar = SystemUtils.getStatusBarHeight(getContext());
        int titleBar = (int) getContext().getResources().
            getDimension(R.dimen.title_layout_height);
        int bottomBar = (int) getContext().getResources().
            getDimension(R.dimen.play_video_bottom_height);
        int videoInfoLayoutHeight = (int) getContext().getResources().
            getDimension(R.dimen.play_video_info_height);

        if (mThumbLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                mThumbLayout.getLayoutParams();

            Resolution screenSize = new Resolution((Activity)getContext());
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // In landscape the info area is not subtracted and the full square is used.
                int height =
                    screenSize.getScreenHeight() - statusBar - titleBar - bottomBar;
                int width = screenSize.getScreenWidth();
                int squareEdge = Math.min(height, width);
                layoutParams.width = squareEdge;
                layoutParams.height = squareEdge;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                // Portrait also subtracts the info area and uses 4/5 of the square; e.g. a
                // 1920x1080 screen with bars of 60, 150 and 200 and an info area of 300 leaves
                // 1210, the min with 1080 is 1080, giving 864.
                int height =
                    screenSize.getScreenHeight() - statusBar - titleBar - bottomBar -
                        videoInfoLayoutHeight;
                int width = screenSize.getScreenWidth();
                int squareEdge = Math.min(height, width);
                // Multiplying before dividing keeps integer precision, e.g. 1084*4/5 gives 867
                // where dividing first would give 864.
                layoutParams.width = squareEdge * 4 / 5;
                layoutParams.height = squareEdge * 4 / 5;
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            mThumbLayout.setLayoutParams(layoutParams);
        }
    }

    public void showMusicCover(Bitmap bmp) {
        if (mThumbView != null) {
            mThumbView.setImageBitmap(bmp);
            // A null bitmap is set first and then replaced with the default music drawable.
            if(bmp == null) {
                mThumbView.setImageResource(R.drawable.common_default_music);
            }
        }
    }
}
