/*
 * Base for a content screen that shows media, lets the user draw over a capture of it, and pushes
 * the visible frame to a remote renderer through the RemotePlayManager and PushProcess singletons.
 * The layout constructor inflates the view, wires the title bar buttons and registers listener
 * objects with both singletons; finish() removes those same objects and tears everything down. A
 * push runs from the push button through doActionPush and PushProcess, whose allow callback calls
 * startPush, which posts MESSAGE_START_PUSH so that connectToDMR(true) calls preparePlayToRender.
 * A Handler debounces renders and, in push mode, calls playNext once per slideshow interval.
 * Subclasses fill in hooks such as playNext, onGesture, onStartPush and onStopPushBySelf.
 */
package com.arcsoft.hitachi.activity.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.common.PushProcess;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.content.view.DrawLayer;
import com.arcsoft.hitachi.activity.content.view.ImageViewTouch;
import com.arcsoft.hitachi.activity.content.view.PlayLinearLayout;
import com.arcsoft.hitachi.activity.content.view.TitleActionBar;
import com.arcsoft.hitachi.activity.content.view.WhiteBoardLayout;
import com.arcsoft.hitachi.activity.manager.CacheHelper;
import com.arcsoft.hitachi.activity.manager.PlayStatusHelper;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemoteCommandHelper;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.activity.manager.socket.GestureController;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.paint.view.PaintListener;
import com.arcsoft.hitachi.paint.view.PaintView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Subclasses get empty hooks to override, while this class owns the push state, the draw layer and
 * the render scheduling.
 */
public abstract class BasePlayContent {

    public static final int AUTHENSTATE_FAIL = 1;
    public static final int AUTHENSTATE_SUCCESS = 2;
    public static final int AUTHENSTATE_WAIT = 0;

    /**
     * Appended to the external storage root by createFilePath to form the folder that onSaveClick
     * writes JPEG files into.
     */
    private static final String DIR_SCREEN_SAVE = "/LiveViewerPro";

    public static final boolean PUSH_ORIGENAL_PICTRUE = true;

    private static final String PICTURE_TYPE = ".jpg";

    private static final String TAG = "BasePlayContent";

    /**
     * Codes for mHandler messages; each send is normally preceded by removeMessages of the same
     * code, so at most one of each kind is pending.
     */
    private static final int MESSAGE_PLAY_TO_REDNER = 0;
    private static final int MESSAGE_START_PUSH = 1;
    private static final int MESSAGE_STOP_PUSH = 2;
    private static final int MESSAGE_PLAY_NEXT = 3;

    /**
     * Delays in milliseconds: 200 after zoom, scroll or a panel switch, 800 after a stroke is
     * finished, cleared or cancelled.
     */
    public static final int DELAY_PLAY_TO_REDNER = 200;
    public static final int DELAY_PLAY_TO_REDNER_USER_ACTION = 800;

    private View mRootView;
    protected Context mContext;
    private PlayLinearLayout mPlayLinearLayout;
    private TitleActionBar mTitleActionBar;
    private View mScreenShotView;

    private GestureController mGestureController;

    private DrawLayer mDrawLayer;

    /**
     * Stays -1 until setDisplyMode is called; the value picks the direct-file branch of
     * preparePlayToRender (1), gates updatePushButton (2 or 3) and allows gesture control (0, 1 or
     * 4).
     */
    private int mDisplayMode = -1;

    /**
     * Path last sent to the renderer, so an unchanged file is not sent again through the direct
     * branch; cleared on configuration change and on disconnect so the next render always sends.
     */
    private String mlastPlayPath = null;

    /**
     * When true, each render and each slideshow step schedules MESSAGE_PLAY_NEXT, and a stop
     * request is handed to onStopPushBySelf instead of stopPush.
     */
    protected boolean mbPushMode = false;

    public void setDisplyMode(int mode) {
        mDisplayMode = mode;
    }

    public void setPushMode(boolean mode) {
        mbPushMode = mode;
    }

    /**
     * Without a layout, mRootView, the title bar and the play layout stay null, so getView,
     * getTitleView and getTitleActionBar return null; only the remote callbacks are registered.
     */
    public BasePlayContent(Context context) {
        mContext = context;
        initCallBack();
    }

    /**
     * The context must be an Activity whose current layout already holds play_linear_layout,
     * because both are cast or looked up directly.
     */
    public BasePlayContent(Context context, int resourceId) {
        mContext = context;
        mRootView = LayoutInflater.from(context).inflate(resourceId, null);

        mPlayLinearLayout = (PlayLinearLayout) ((Activity) context).findViewById(R.id.play_linear_layout);
        // Returning false lets every touch continue to the children; the listener only closes any
        // open draw popups.
        mPlayLinearLayout.setInterceptTouchListener(new PlayLinearLayout.InterceptTouchListener() {

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                if (mDrawLayer != null) {
                    mDrawLayer.dismissAllPopupWindow();
                }
                return false;
            }
        });
        PushProcess.getInstance().setPushProcessContext(mContext);
        initTitleActionBar();
        initCallBack();
    }

    public void setScreenShotView(View view) {
        mScreenShotView = view;
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mRootView;
    }

    public View getTitleView() {
        return mTitleActionBar != null ? mTitleActionBar.getView() : null;
    }

    public TitleActionBar getTitleActionBar() {
        return mTitleActionBar != null ? mTitleActionBar : null;
    }

    public View findViewById(int id) {
        return (getView() != null) ? getView().findViewById(id) : null;
    }

    public void setTitle(String name) {
        if (mTitleActionBar != null) {
            mTitleActionBar.setTitleName(name);
        }
    }

    /**
     * Each draw button first calls the onTitleActionButtonClick hook and then its own handler, so
     * subclasses see every title action before it runs.
     */
    private void initTitleActionBar() {
        mTitleActionBar = new TitleActionBar(mContext);

        mTitleActionBar.getView().findViewById(R.id.title_draw).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleActionButtonClick();
                onDrawClick(v);
            }
        });

        mTitleActionBar.getView().findViewById(R.id.title_draw_undo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleActionButtonClick();
                onUndoClick(v);
            }
        });

        mTitleActionBar.getView().findViewById(R.id.title_draw_redo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleActionButtonClick();
                onRedoClick(v);
            }
        });

        mTitleActionBar.getView().findViewById(R.id.title_draw_save).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onTitleActionButtonClick();
                onSaveClick(v);
            }
        });

        // The push button gets a delay of 3000 ms when remote play is already on (this press stops
        // it) and 5000 ms when it is off, then doActionPush toggles the push.
        mClickListener = new TitleActionBar.ClickListener() {

            @Override
            public void onPushButtonClick(View view) {
                if (mTitleActionBar != null) {
                    mTitleActionBar.setPushEnableDelay(RemotePlayManager.getInstance().isRemotePlayEnabled()?3000L:5000L);
                }
                doActionPush();
            }

            @Override
            public void onBackButtonClick(View view) {
                onTitleActionButtonClick();
                onBackClick(view);
            }

            @Override
            public void onMoreButtonClick(View view) {
                onTitleActionButtonClick();
            }

            @Override
            public void onRemoteButtonClick(View view) {
                onTitleActionButtonClick();
            }

            @Override
            public void onSwitchButtonClick(View view) {
            	// Both projection modes reset the push. Only PROJECTION_MODE_DLNA also gives up the
            	// moderator role when this device holds it.
            	if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_DLNA)
				{
					resetPushState(true);
					
					if (RemotePlayManager.getInstance().isLocalModerator())
					{
						RemotePlayManager.getInstance().changeToModeRator(false, "");
					}
				}
				else 
				{
					resetPushState(true);
				}
            }
        };
        mTitleActionBar.setClickListener(mClickListener);
        mTitleActionBar.setPushButtonVisible(true);
    }

    private TitleActionBar.ClickListener mClickListener;

    /**
     * Does nothing unless remote play is enabled. It turns the flag off, restores the push icon,
     * stops rendering with the given force flag, cancels the slideshow and calls
     * connectToDMR(false), which clears mlastPlayPath and drops gesture control. Unlike stopPush
     * it calls no subclass hook and does not go through the handler.
     */
    private void resetPushState(boolean force) {
        if (RemotePlayManager.getInstance().isRemotePlayEnabled()) {
            RemotePlayManager.getInstance().setRemotePlayEnabled(false);
            if (mTitleActionBar != null) {
                mTitleActionBar.setPushButtonResource(R.drawable.title_push_drawable);
            }
            RemotePlayManager.getInstance().stopToRender(force);
            mHandler.removeMessages(MESSAGE_PLAY_NEXT);
            connectToDMR(false);
        }
    }

    /**
     * Called by both constructors. The listeners are kept in fields so finish() can hand the very
     * same instances back to the remove methods.
     */
    private void initCallBack() {
        mDmrPushCallBack = new RemotePlayListener.DmrPushCallBack() {

            @Override
            public void onPushAllowed(boolean isAllowed, int nErrorCode) {
                if (!isAllowed) {
                    resetPushState(false);
                    MainApp.makeToast(R.string.push_error_not_allowed);
                }
            }

            @Override
            public void onDmrOccupiedByOthers(boolean isAllowedForce) {
                // In push mode the subclass decides how to stop; otherwise the push is reset
                // without force.
                if (mbPushMode) {
                    onStopPushBySelf();
                } else {
                    resetPushState(false);
                }
            }

            @Override
            public void onPushInterrupted(boolean isForce) {
                resetPushState(isForce);
            }

            @Override
            public void onModeratorPushOff(String serverUUID, String clientUUID, String userIP) {
                // Goes through stopPush, so onStopPush runs and the forced stop and disconnect are
                // posted to the handler.
                if (RemotePlayManager.getInstance().isRemotePlayEnabled()) {
                    stopPush();
                }
            }
        };

        mStateChangeCallBack = new RemotePlayListener.StateChangeCallBack() {

            @Override
            public void onWifiStateChanged(boolean isConnected) {
                if (!isConnected) {
                    resetPushState(true);
                }
            }

            @Override
            public void onDmrStateChanged(boolean isConnected) {
                if (!isConnected) {
                    resetPushState(true);
                }
            }

            @Override
            public void onProcessStageChanged(int nStage) {
                // Only stage PROCESS_STAGE_ONMEDIAPLAY turns gesture control on. Disabling is done
                // elsewhere.
                if (nStage == RemotePlayManager.PROCESS_STAGE_ONMEDIAPLAY) {
                    setGestureControllerEnabled(true);
                }
            }
        };

        mDmrOptionCallBack = new RemotePlayListener.DmrOptionCallBack() {

            @Override
            public void onSetDisplayModeResult(boolean result) {
            }

            @Override
            public void onSetModeRatorResult(int type, int nResult) {

            }

            @Override
            public void onPresenterModeChanged(boolean isPresenterServering) {

            }

            @Override
            public void onScreenModeChanged(int nScreenMode) {
                // Any screen mode other than 0 disconnects the gesture controller.
                if (nScreenMode != 0) {
                    setGestureControllerEnabled(false);
                }

                // Restore the slideshow background music while pushing images
                if (nScreenMode == 0) {
                    int type = PlayStatusHelper.getInstance().getType();
                    // Music is restored only when the play-status type is 1, push mode is on and
                    // remote play is enabled.
                    if (type == 1 && mbPushMode && RemotePlayManager.getInstance().isRemotePlayEnabled()) {
                        RemotePlayManager.getInstance().setBackgroundMusic(ConfigInit.getSlideshowMusic(), PlayStatusHelper.getInstance().getMusicList());
                    }
                }
            }
            
            @Override
            public void onModeratorSetScreenMode(String serverUUId, int nScreenMode) {
            }
            
            @Override
            public void onModeratorScreenToFull(boolean isEnble, int nResult, int nID) {
            }
            
            @Override
            public void onModeratorSetOutput(int index,  int nID, int nResult) {
            }
            
            @Override
            public void onGetDmcListInfo(List<RemoteCommandHelper.DmcInfo> list) {
            }
            
            @Override
            public void onDmcListChanged(RemoteCommandHelper.DmcInfo dmcInfo,  int nType){
            }
            
        };

        mDmrModeratorChangeCallBack = new RemotePlayListener.DmrModeratorChangeCallBack() {

            @Override
            public void onModeRatorUserChanged(String moderatorUUID, String localUUID) {
                // A moderator change stops the push only in moderator mode MODERATORMODE_OTHER.
                if (ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_OTHER)
				{
					// The PushProcess dialog is closed on every moderator change in this mode,
					// even when no push is running.
					PushProcess.getInstance().dismissDlg();
					if (RemotePlayManager.getInstance().isRemotePlayEnabled())
					{
						stopPush();
					}
				}
            }
        };

        mPushAllowCallBack = new PushProcess.PushAllowCallBack() {

            @Override
            public void onPushAllow(boolean bAllow) {
                // A refusal calls resetPushState(false), which does nothing if remote play was
                // never switched on.
                if (bAllow) {
                    startPush();
                } else {
                    resetPushState(false);
                }
            }

			@Override
			public void onSetPushEnabled() {
				if (mTitleActionBar != null) {
					mTitleActionBar.setPushEnabled();
                }
			}
        };

        RemotePlayManager.getInstance().setDmrPushCallBack(mDmrPushCallBack);
        RemotePlayManager.getInstance().setStateChangeCallBack(mStateChangeCallBack);
        RemotePlayManager.getInstance().setDmrOptionCallBack(mDmrOptionCallBack);
        RemotePlayManager.getInstance().setDmrModeratorChangeCallBack(mDmrModeratorChangeCallBack);
        // The field was assigned just above, so this check always passes here.
        if (mPushAllowCallBack != null)
            PushProcess.getInstance().setPushAllowCallBack(mPushAllowCallBack);
    }

    /**
     * Creates the draw layer at most once, attaches it to the root view (which must be a
     * ViewGroup) and leaves it hidden until showDrawLayer(true).
     */
    protected void enableDrawOpration() {
        if (mTitleActionBar != null) {
            mTitleActionBar.setDrawButtonVisible(true);
        }

        if (mDrawLayer == null) {
            mDrawLayer = initDrawLayout();
            mDrawLayer.addDrawLayerToParent((ViewGroup) mRootView);
            showDrawLayer(false);
        }
    }

    /**
     * Builds a new draw layer whose listeners hide the screenshot view while the paint view shows,
     * schedule a render after zoom or scroll, and refresh undo and redo after each completed
     * stroke action.
     */
    private DrawLayer initDrawLayout() {

        DrawLayer drawLayer = new DrawLayer(mContext);

        drawLayer.setDrawLayerListener(new DrawLayer.DrawLayerListener() {

            @Override
            public void onPaintViewShow(boolean isShow) {
                if (mScreenShotView != null)
                    mScreenShotView.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
            }
        });

        drawLayer.setWhiteBoardListener(new WhiteBoardLayout.WhiteBoardListener() {

            @Override
            public void onZoom(int nWidth, int nHeight) {
                preparePlayToRenderDelay();
            }

            @Override
            public void onScroll(int nDistanceX, int nDistanceY) {
                preparePlayToRenderDelay();
            }
        });

        drawLayer.setPaintListener(new PaintListener() {

            @Override
            public void onDrawEvent(PaintView paintview, DrawEvent drawEvent) {
                switch (drawEvent) {
                // A stroke that has only started schedules nothing; the render waits until it is
                // finished, cleared or cancelled.
                case STRAT:

                    break;
                case FINISH:
                case CLEAR:
                case CANCEL:
                    // The longer 800 ms delay lets quick successive strokes merge into one render,
                    // since each call cancels the pending one.
                    preparePlayToRenderDelay(DELAY_PLAY_TO_REDNER_USER_ACTION);
                    if (mTitleActionBar != null)
                        mTitleActionBar.setRedoEnabled(paintview.canRedo());
                    if (mTitleActionBar != null)
                        mTitleActionBar.setUndoEnabled(paintview.canUndo());
                    break;
                }
            }

            @Override
            public void onPaintConfigChange(int type, int nValue1, int nValue2) {

            }

			@Override
			public void onTouchEvent(MotionEvent event, int startPos, int screenW, int screenH) {
				
			}
        });
        return drawLayer;
    }

    /**
     * Tool placement: tablets always use the left side; phones use the left in landscape and the
     * top in portrait, so a phone held upright calls show(true, true, false). Hiding never creates
     * the layer.
     */
    public void showDrawLayer(boolean show) {
        if (show) {
            if (mDrawLayer == null) {
                mDrawLayer = initDrawLayout();
                mDrawLayer.addDrawLayerToParent((ViewGroup) mRootView);
            }

            boolean topShow =false, leftShow = false;
            
            if (SystemUtils.isTablet(getContext()))
            	leftShow = true;
            else
            {
            	Configuration config = getContext().getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE)
               	 	leftShow = true;
                else
                	topShow = true;
            }

            mDrawLayer.show(true, topShow, leftShow);
        } else if (mDrawLayer != null) {
            mDrawLayer.show(false, false, false);
        }
    }
    
    
    /**
     * Draw mode means a layer exists and is visible; back handling, screenshots, gestures and the
     * render path all branch on this.
     */
    public boolean isDrawDealing() {
        return mDrawLayer != null && mDrawLayer.isVisible();
    }

    /**
     * Showing the layer again recomputes the tool placement from the current orientation, for use
     * after a rotation.
     */
    public void resetDrawPanel() {
        boolean isDrawDealing = isDrawDealing();
        if (isDrawDealing) {
            showDrawLayer(true);
            if (mDrawLayer != null)
                mDrawLayer.dismissAllPopupWindow();
        }
    }

    /**
     * Toggles the title bar and the layer together, gives the layer its background bitmap (null
     * when leaving), then schedules a render so the remote side sees the switch.
     */
    public void switchToDrawPanel(boolean isDraw, final Bitmap bitmap) {
        if (mTitleActionBar != null) {
            mTitleActionBar.switchToDrawPanel(isDraw);
        }
        showDrawLayer(isDraw);

        if (mDrawLayer != null) {
            mDrawLayer.setDrawBitmap(bitmap);
        }
        preparePlayToRenderDelay();
    }

    public View getDrawContentView() {
        if (mDrawLayer != null)
            return mDrawLayer.getDrawContentView();
        return null;
    }

    /**
     * Pending messages are removed first so no render or slideshow step runs after teardown. The
     * render is stopped with force only if a push is active. After this call the title getters
     * return null and the draw layer is gone.
     */
    public void finish() {
        LOG.d(TAG, "finish()");
        mHandler.removeMessages(MESSAGE_PLAY_TO_REDNER);
        mHandler.removeMessages(MESSAGE_PLAY_NEXT);

        RemotePlayManager.getInstance().removeDmrPushCallBack(mDmrPushCallBack);
        RemotePlayManager.getInstance().removeStateChangeCallBack(mStateChangeCallBack);
        RemotePlayManager.getInstance().removeDmrOptionCallBack(mDmrOptionCallBack);
        RemotePlayManager.getInstance().removeDmrModeratorChangeCallBack(mDmrModeratorChangeCallBack);
        PushProcess.getInstance().setPushAllowCallBack(null);

        RemotePlayManager.getInstance().stopToRender(RemotePlayManager.getInstance().isRemotePlayEnabled());
        RemotePlayManager.getInstance().setRemotePlayEnabled(false);
        mbPushMode = false;

        CacheHelper.doDeleteCacheFile();
        setGestureControllerEnabled(false);

        if (mDrawLayer != null) {
            mDrawLayer.setDrawLayerListener(null);
            mDrawLayer.dispose();
            mDrawLayer = null;
        }

        if (mTitleActionBar != null) {
            mTitleActionBar.setClickListener(null);
            mClickListener = null;
            mTitleActionBar = null;
        }
    }

    /**
     * The path argument is not read; in push mode a new push is started so the new content gets
     * rendered through MESSAGE_START_PUSH.
     */
    public void setFilepath(String filepath) {
        if (mbPushMode) {
            startPush();
        }
    }

    protected void playNext() {
    };

    protected void playPrev() {
    };

    public void onConfigurationChanged(Configuration newConfig) {
        // Clearing the last path makes the next render send again, even for the same file.
        mlastPlayPath = null;
    };

    public void onResume() {

    };

    public void onStopPushBySelf() {

    };

    /**
     * Acts only in display modes 2 and 3. While idle, the button is enabled only if full screen is
     * enabled; while pushing it is always enabled so the push can be stopped.
     */
    private void updatePushButton() {
        if (mDisplayMode == 3 || mDisplayMode == 2) {
            if (!RemotePlayManager.getInstance().isRemotePlayEnabled()) {
                if (mTitleActionBar != null)
                    mTitleActionBar.setPushEnabled(ConfigInit.isFullScreenEnabled() ? true : false);
            } else {
                if (mTitleActionBar != null)
                    mTitleActionBar.setPushEnabled(true);
            }
        }
    }

    public void onStop() {
        LOG.d(TAG, "onStop()");
    };

    public void dispose() {
        LOG.d(TAG, "dispose()");
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public void onGesture(GestureController.DIRECTION direction) {

    }

    /**
     * Returns true when back was consumed: the first press closes open popups, the next one leaves
     * draw mode. Outside draw mode it returns false so the caller handles back.
     */
    public boolean onBackDealed() {
        LOG.d(TAG, "onBackDealed()");
        boolean isDrawDealing = isDrawDealing();

        if (isDrawDealing) {
            if (mDrawLayer != null && mDrawLayer.isPopupWindowShowing()) {

                mDrawLayer.dismissAllPopupWindow();
                return true;
            }

            switchToDrawPanel(false, null);
            return true;
        }

        return false;
    }

    /**
     * Connecting renders at once; disconnecting clears the last path so a later connection resends
     * the current file.
     */
    public void onConnectToDMR(boolean isConnected) {
        if (mTitleActionBar != null && !mbPushMode) {

        }

        if (isConnected) {
            preparePlayToRender();
        } else {

            if (isDrawDealing()) {

            }

            mlastPlayPath = null;
        }
    }

    /**
     * In draw mode the result is the cropped and maybe scaled drawing, otherwise a capture of the
     * screenshot view; it can be null.
     */
    public Bitmap getScreenShot() {
        Bitmap screenShotBitmap = isDrawDealing() ? getDrawBitmap() : getViewBitmap();
        if(screenShotBitmap!=null){
            LOG.d(TAG, "TimeDectect getScreenShot " + screenShotBitmap.getWidth() +", "+screenShotBitmap.getHeight() );
        }
        return screenShotBitmap;
    }

    public Bitmap getViewBitmap() {
        Bitmap bitmap = null;
        if (mScreenShotView != null) {
              bitmap = CacheHelper.convertViewToBitmap(mScreenShotView);            
        }
        return bitmap;
    }
    
    /**
     * Returns null outside draw mode.
     */
    public Rect getDrawRect() {
        Rect rect = isDrawDealing() ? mDrawLayer.getDrawRect() : null;
        return rect;
    }
    
    /**
     * True when the screen height is 1600 or the width is 1600 or 2560; getDrawBitmap then halves
     * the drawing.
     */
    public boolean needScaleDraw() {
    	boolean mNeedScale = false;
    	Resolution resolution = new Resolution((Activity) mContext);
        if (resolution.getScreenHeight() == 1600 
            || resolution.getScreenWidth() == 1600 
            || resolution.getScreenWidth() == 2560) {
        	mNeedScale = true;
        }
        return mNeedScale;
    }

	/**
	 * Width and height are multiplied by scale and truncated, so 0.5 on 2560x1600 gives 1280x800.
	 * On success the source is recycled and must not be used again; if scaling throws, null is
	 * returned.
	 */
	protected Bitmap createScaleBitmap(Bitmap sourceBitmap, float scale) {
		Bitmap bitmap = null;
		if (sourceBitmap != null) {
			try {
			    bitmap = Bitmap.createScaledBitmap(sourceBitmap,
			            (int) (sourceBitmap.getWidth() * scale),
			            (int) (sourceBitmap.getHeight() * scale), false);
			    sourceBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}
	
	/**
	 * Cuts the region (x, y, width, height) from the source and scales it by the matrix, so a
	 * 1000x600 region at 0.5 gives 500x300. A region outside the source makes createBitmap throw,
	 * and the catch then returns null. The source is recycled on success.
	 */
	protected Bitmap createScaleBitmap(Bitmap sourceBitmap, float scale, int x, int y, int width, int height) {
		Bitmap bitmap = null;
		if (sourceBitmap != null) {
			try{
				Matrix matrix = new Matrix();
	            matrix.reset();
	            matrix.postScale(scale, scale);
				bitmap = Bitmap.createBitmap(sourceBitmap, x, y, width, height, matrix, false);
				sourceBitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

    /**
     * Captures the draw content view and compares it with the draw rect. If the rect covers the
     * whole capture, the capture is returned as is or halved; otherwise the rect is cut out at
     * scale 1 or 0.5. A null rect or a failed capture gives null.
     */
    public Bitmap getDrawBitmap() {
        Bitmap bitmap = null;
        if (mDrawLayer != null) {
            LOG.d(TAG, "getDrawBitmap convertViewToBitmap");
            Bitmap sourceBitmap = CacheHelper.convertViewToBitmap(mDrawLayer.getDrawContentView());
            if (sourceBitmap == null) {
                return null;
            }
            Rect rect = mDrawLayer.getDrawRect();
            boolean mNeedScale = needScaleDraw();
            LOG.d(TAG, "getDrawBitmap convertViewToBitmap end");

			if (rect != null) {
				try {
					// Crop to the draw rect only when it is smaller than the captured view
					if (rect.right - rect.left >= sourceBitmap.getWidth()
							&& rect.bottom - rect.top >= sourceBitmap.getHeight()) {
						if (!mNeedScale) {
							bitmap = sourceBitmap;
						} else {
							bitmap = createScaleBitmap(sourceBitmap, 0.5f);
							LOG.d(TAG, "getDrawBitmap bitmap = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
						}
					} else if (!mNeedScale) {
						// Scale 1 only crops, e.g. rect (100,50)-(1100,650) yields a 1000x600
						// bitmap.
						bitmap = createScaleBitmap(sourceBitmap, 1, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
					} else {
						bitmap = createScaleBitmap(sourceBitmap, 0.5f, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top);
						LOG.d(TAG, "getDrawBitmap bitmap = " + bitmap.getWidth() + ", height = " + bitmap.getHeight());
					}
				} catch (Exception e) {
					e.printStackTrace();
					LOG.e(TAG, "getDrawBitmap error rect" + rect);
				}
			}
            LOG.d(TAG, "getDrawBitmap createBitmap end");
        }

        return bitmap;
    }
    
    /**
     * Outside draw mode this finishes the host Activity and returns false; in draw mode it only
     * leaves draw mode.
     */
    public boolean onBackClick(View v) {

        boolean isDrawDealing = isDrawDealing();

        if (isDrawDealing) {
            switchToDrawPanel(false, null);
            return true;
        } else {
            ((Activity) getContext()).finish();
            return false;
        }
    }

    public void onDrawClick(View v) {
        // The draw layer starts from a capture of the screenshot view, which is null when none was
        // set.
        switchToDrawPanel(true, getViewBitmap());
    }

    private void onUndoClick(View v) {

        if (mDrawLayer != null) {
            mDrawLayer.undo();
        }
    }

    private void onRedoClick(View v) {
        if (mDrawLayer != null) {
            mDrawLayer.redo();
        }
    }

    /**
     * Writes the drawing as a JPEG at quality 100 into the save folder and asks the media scanner
     * to index it. Only a null bitmap shows the failure toast; a failed open or compress shows
     * nothing.
     */
    private void onSaveClick(View v) {
        Bitmap bitmap = getDrawBitmap();
        if (bitmap == null) {
            MainApp.makeToast(R.string.common_save_picture_fail);
            return;
        }

        boolean isOK = false;
        File dir = createFilePath();
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = createFile(dir);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            isOK = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (isOK) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            mContext.sendBroadcast(intent);

            MainApp.makeToast(mContext.getString(R.string.common_save_picture_success) + "->" + file.getPath());
        }
    }

    private File createFile(File dir) {
        // Dashes replace colons in the time so the name is valid on common file systems; the name
        // has seconds resolution and ends in .jpg.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        String dateStr = sdf.format(new Date());

        File file = new File(dir.getAbsolutePath() + File.separator + dateStr + PICTURE_TYPE);

        return file;
    }

    private File createFilePath() {
        File file = new File(Environment.getExternalStorageDirectory() + DIR_SCREEN_SAVE);

        return file;
    }

    public void onTitleActionButtonClick() {

    };

    /**
     * Does nothing unless remote play is enabled. The file path is sent directly only in display
     * mode 1, outside draw mode, for a new non-GIF path, and when the screenshot view is an
     * ImageViewTouch at scale 1 or less. In all other cases the screen is captured into a temp
     * file under .temp/ and that file is sent.
     */
    public void preparePlayToRender() {
        boolean isRemotePlayEnabled = RemotePlayManager.getInstance().isRemotePlayEnabled();

        if (isRemotePlayEnabled) {
            int currentPositon = PlayStatusHelper.getInstance().getCurrentPosition();
            String playfilepath = PlayStatusHelper.getInstance().getMediaPlayPath(currentPositon);

            if (mDisplayMode == 1 && !isDrawDealing() && (mlastPlayPath == null || !mlastPlayPath.equals(playfilepath))
                    && !playfilepath.toLowerCase().endsWith(".gif") && mScreenShotView != null && mScreenShotView instanceof ImageViewTouch && !(((ImageViewTouch) mScreenShotView).getScale() > 1)) {

                // The path is recorded in both branches, so the direct branch skips a file already
                // shown even if it was last sent as a capture.
                mlastPlayPath = playfilepath;
                RemotePlayManager.getInstance().playPhotoToRender(playfilepath);
            } else {
                mlastPlayPath = playfilepath;
                Bitmap bitmap = getScreenShot();
                playfilepath = CacheHelper.convertBitmapToFile(bitmap, ".temp/");

                RemotePlayManager.getInstance().playPhotoToRender(playfilepath);
            }

            // The slideshow interval is in seconds, so an interval of 5 schedules the next item
            // after 5000 ms; removing first keeps one pending step.
            if (mbPushMode) {
                int nTime = ConfigInit.getSlideshowInterval();
                mHandler.removeMessages(MESSAGE_PLAY_NEXT);
                mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_NEXT, nTime * 1000);
            }
        }
    }

    /**
     * Each call cancels the pending render, so a burst of zoom or scroll events yields one render
     * 200 ms after the last event.
     */
    public void preparePlayToRenderDelay() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_PLAY_TO_REDNER);
            mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_TO_REDNER, DELAY_PLAY_TO_REDNER);
        }
    }

    public void preparePlayToRenderDelay(long millionSecond) {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_PLAY_TO_REDNER);
            mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_TO_REDNER, millionSecond);
        }
    }

    public void removePlayToRenderMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(MESSAGE_PLAY_TO_REDNER);
        }
    }

    /**
     * Connecting does not turn gesture control on here; that happens when the stage callback
     * reports PROCESS_STAGE_ONMEDIAPLAY.
     */
    public void connectToDMR(boolean isConnected) {
        onConnectToDMR(isConnected);

        if (!isConnected) {
            setGestureControllerEnabled(false);
        }
    }

    /**
     * Enabling requires remote play on, full screen on, no active controller, display mode 0, 1 or
     * 4 and no moderator device; any failed check returns quietly. Disabling disconnects and drops
     * the controller.
     */
    private void setGestureControllerEnabled(boolean isEnabled) {
        if (isEnabled) {
            if (!RemotePlayManager.getInstance().isRemotePlayEnabled()) {
                LOG.d(TAG, "setGestureControllerEnabled Remote not enabled");
                return;
            }

            if (!ConfigInit.isFullScreenEnabled()) {
                LOG.d(TAG, "setGestureControllerEnabled Full Screen not enabled");
                return;
            }

            if (mGestureController != null && mGestureController.isActive()) {
                LOG.d(TAG, "setGestureControllerEnabled Remote already Active");
                return;
            }

            if (!((mDisplayMode == 0 || mDisplayMode == 1 || mDisplayMode == 4) && !RemotePlayManager.getInstance().hasModeratorDevice())) {
                return;
            }

            LOG.d(TAG, "setGestureControllerEnabled true");
            mGestureController = new GestureController();
            mGestureController.connect(RemotePlayManager.getInstance().getIp(), new GestureController.GestureListener() {

                @Override
                public void onGestureMonitor(GestureController.DIRECTION direction) {
                    // The conditions are checked again for each gesture because draw mode, display
                    // mode or full screen can change after connecting.
                    if (ConfigInit.isFullScreenEnabled() && !isDrawDealing() && (mDisplayMode == 0 || mDisplayMode == 1 || mDisplayMode == 4)) {
                        onGesture(direction);
                    }
                }
            });
        } else {
            if (mGestureController != null) {
                mGestureController.disConnect();
                mGestureController = null;
                LOG.d(TAG, "setGestureControllerEnabled false");
            }
        }
    }

    private RemotePlayListener.DmrPushCallBack mDmrPushCallBack;// 推送、停止推送 消息回调
    private RemotePlayListener.StateChangeCallBack mStateChangeCallBack;
    private RemotePlayListener.DmrOptionCallBack mDmrOptionCallBack;// 显示模式改变 消息回调
    private RemotePlayListener.DmrModeratorChangeCallBack mDmrModeratorChangeCallBack;// 主持人改变 消息回调
    private PushProcess.PushAllowCallBack mPushAllowCallBack; // 设备允许推送回调

    /**
     * When idle, PushProcess is asked to push and its answer arrives through mPushAllowCallBack.
     * When pushing, push mode defers to onStopPushBySelf, else stopPush runs.
     */
    protected void doActionPush() {
        onTitleActionButtonClick();
        if (!RemotePlayManager.getInstance().isRemotePlayEnabled()) {
            PushProcess.getInstance().push(false);
        } else {
            if (mbPushMode) {
                onStopPushBySelf();
            } else {
                stopPush();
            }
        }
    }

    /**
     * The flag is set before MESSAGE_START_PUSH is posted so that preparePlayToRender passes its
     * enabled check when the handler runs it after this call returns.
     */
    protected void startPush() {
        RemotePlayManager.getInstance().setRemotePlayEnabled(true);
        if (mTitleActionBar != null) {
            mTitleActionBar.setPushButtonResource(R.drawable.title_stop_drawable);
            mTitleActionBar.setPushEnableDelay(3000L);
        }
        onStartPush();
        mHandler.sendEmptyMessage(MESSAGE_START_PUSH);
    }

    /**
     * The slideshow is cancelled before the hook, and the forced render stop and disconnect are
     * posted so they run after the hook has finished.
     */
    protected void stopPush() {
        RemotePlayManager.getInstance().setRemotePlayEnabled(false);

        if (mTitleActionBar != null) {
            mTitleActionBar.setPushButtonResource(R.drawable.title_push_drawable);
        }

        mHandler.removeMessages(MESSAGE_PLAY_NEXT);

        onStopPush();
        mHandler.sendEmptyMessage(MESSAGE_STOP_PUSH);
    }

    protected void onStartPush() {

    };

    protected void onStopPush() {

    };

    /**
     * Unlike resetPushState, this runs even when remote play is off, sets a 3000 ms button delay
     * and never calls stopToRender.
     */
    protected void resetPushStateForMulticast() {
        RemotePlayManager.getInstance().setRemotePlayEnabled(false);
        if (mTitleActionBar != null) {
            mTitleActionBar.setPushButtonResource(R.drawable.title_push_drawable);
        }

        if (mTitleActionBar != null) {
            mTitleActionBar.setPushEnableDelay(3000L);
        }

        connectToDMR(false);
        LOG.d("devlog", "onReceivedMessage -- resetPushStateForMulticast");
    }

    /**
     * Created without a Looper argument, the handler runs on the looper of the thread that builds
     * this object, so render, connect and slideshow steps run there in posting order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_PLAY_TO_REDNER:
                preparePlayToRender();
                break;
            case MESSAGE_START_PUSH:
                connectToDMR(true);
                break;
            case MESSAGE_STOP_PUSH:
                RemotePlayManager.getInstance().stopToRender(true);
                connectToDMR(false);
                break;
            // The subclass advances the content; while push mode is on the next step is scheduled
            // one slideshow interval later. preparePlayToRender also reschedules, and both remove
            // the pending step first.
            case MESSAGE_PLAY_NEXT:
                playNext();
                if (mbPushMode) {
                    int nTime = ConfigInit.getSlideshowInterval();
                    mHandler.removeMessages(MESSAGE_PLAY_NEXT);
                    mHandler.sendEmptyMessageDelayed(MESSAGE_PLAY_NEXT, nTime * 1000);
                }
                break;
            default:
                break;
            }
        }
    };
    
}
