/*
 * Shows a camera preview on a full-screen SurfaceView and, while the camera engine reports
 * CAMERA_STATE_RECORDING, feeds each preview frame to an ArcRecorder encoder. The encoder's video
 * and audio chunks are sent out through TransferJNI. The host calls onCreate first, since
 * onResume, onPause and onDestroy use the engine, config, listeners and transfer object that
 * onCreate builds; onResume then starts the preview and sets up zoom. A push starts at the record
 * button and goes through PushProcess; on onPushAllow the view connects the target IPs and
 * doRecord starts the encoder, camera recording and the start command. Receiver commands arrive on
 * CmdReceiver and are posted to mHandler, which stops mirroring, pauses encoding (setting
 * mbNoData) or restarts it. Orientation events rotate the overlay buttons and the recorder hint,
 * pinch and the zoom bar drive a smooth-zoom state machine, and popups change preview size and
 * focus mode.
 */
package com.arcsoft.mobilecamera.manager;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.PushProcess;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.mobilecamera.config.ConfigMgr;
import com.arcsoft.mobilecamera.data.ActionItem;
import com.arcsoft.mobilecamera.define.AppGlobalDef;
import com.arcsoft.mobilecamera.define.CameraState;
import com.arcsoft.mobilecamera.define.CameraType;
import com.arcsoft.mobilecamera.define.IEncodedCallback;
import com.arcsoft.mobilecamera.define.IPreviewCallback;
import com.arcsoft.mobilecamera.define.MSize;
import com.arcsoft.mobilecamera.define.NotifyListener;
import com.arcsoft.mobilecamera.define.OnConfigChangedListener;
import com.arcsoft.mobilecamera.define.UiCmdListener;
import com.arcsoft.mobilecamera.engine.ArcRecorder;
import com.arcsoft.mobilecamera.engine.CamEngine;
import com.arcsoft.mobilecamera.engine.CameraUtil;
import com.arcsoft.mobilecamera.ui.SeekControl;
import com.arcsoft.mobilecamera.ui.TitlePopup;
import com.arcsoft.mobilecamera.ui.TouchEventDetector;
import com.arcsoft.mobilecamera.ui.UIGlobalDef;
import com.arcsoft.mobilecamera.ui.VerticalSeekBar;
import com.arcsoft.mobilecamera.utils.ColorFormatUtil;
import com.arcsoft.mobilecamera.utils.FileUtil;
import com.arcsoft.mobilecamera.utils.LogUtil;
import com.arcsoft.mobilecamera.utils.MSizeUtil;
import com.arcsoft.mobilecamera.utils.MathUtil;
import com.arcsoft.mobilecamera.utils.ResourceUtil;
import com.arcsoft.mobilecamera.utils.ScaleUtils;
import com.obderia.jni.CBInterface;
import com.obderia.jni.TransferJNI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera preview view that encodes frames and pushes them through TransferJNI to the selected
 * render IPs. Camera state CAMERA_STATE_RECORDING is what this class treats as recording or
 * pushing.
 */
public class Manager extends RelativeLayout implements IPreviewCallback, UiCmdListener, NotifyListener,
		OnConfigChangedListener, Handler.Callback, SurfaceHolder.Callback, IEncodedCallback, Camera.OnZoomChangeListener,
		TouchEventDetector.TouchEventCallback, View.OnClickListener,PushProcess.PushAllowCallBack,RemotePlayListener.DmrModeratorChangeCallBack {

	private final String TAG = this.getClass().getSimpleName();
	
	private Context mContext = null;
	private Activity mActivity = null;

	private ConfigMgr mConfigMgr = null;
	private Handler mHandler = new Handler(this);

	private CamEngine mCamEngine = null;
	
	private SurfaceView mRenderView = null;
	private SurfaceHolder mRenderHolder = null;
	private ImageView mSwitchCameraBtn = null;
	private ImageView mBtnRecord = null;
	private ImageView mBtnResolution = null;
	private ImageView mBtnFocusMode = null;
	private ImageView mBtnMute = null;
	/**
	 * True after stopRecordData stopped only the encoder while the camera stayed in
	 * CAMERA_STATE_RECORDING; startRecord resets it. Stop paths read it to choose stopRecordStatus
	 * (encoder already stopped) over stopRecord.
	 */
	private boolean mbNoData = false;

	/**
	 * When true, startRecord opens a raw stream on external storage, onEncodedFrame appends each
	 * video chunk to it, and the stop paths close it.
	 */
	private boolean ENABLE_DEBUG_SAVE_ENCODED_DATA = false;
	
	/**
	 * Holds the current preview size when the resolution popup opens, then the size picked from
	 * it.
	 */
	private MSize mTmpSize = null;
	
	/**
	 * Created lazily inside startRecord under mLock and reused for later sessions; preview frames
	 * are dropped while it is null.
	 */
	private ArcRecorder mArcRecorder = null;
	private FileOutputStream mRawFOS = null;
	/**
	 * Target render IPs from setConfig; the record button does nothing while this is null, and
	 * connect iterates it to open each link.
	 */
	private ArrayList<String> mIP = null;
	private String mUUID = null;
	/**
	 * The UUID and screen index go with every start and stop command sent through mTransfer.
	 */
	private int mScreenIndex = 0;

	/**
	 * Tag values kept on mBtnMute; startRecord reads the tag to pick the output content type.
	 */
	private final int MUTE = 0;
	private final int UNMUTE = 1;

	private final long MIN_TIME_INTERVAL_START_TO_STOP = 1200;
	private final long MIN_TIME_INTERVAL_STOP_TO_START = 1200;

	/**
	 * Built and initialised in onCreate and destroyed in onDestroy; every send, connect and
	 * disconnect in this class goes through it.
	 */
	private TransferJNI mTransfer = null;


	/**
	 * Only stores the context and activity; everything else waits for onCreate. mLock is created
	 * here because startRecord and the debug-file methods synchronise on it. The context is later
	 * cast to Activity, so it must be one.
	 */
	public Manager(Context context, Activity activity) {
		super(context);

		mContext = context;
		mActivity = activity;
		
		mLock = new Object();
	}

	/**
	 * May be called before or after onCreate; a null ip list makes onResume show a toast and makes
	 * the record button do nothing.
	 */
	public void setConfig(ArrayList<String> ip, String uuid, int index) {
		mIP = ip;
		mUUID = uuid;
		mScreenIndex = index;
	}

	public void onCreate() {
		LogUtil.LogD(TAG, "onCreate11   <---");
		mCamEngine = new CamEngine(this);
		PushProcess.getInstance().setPushProcessContext(mContext);
		mCamEngine.setCameraId(ConfigInit.getCameraPreviewCamera());

		mConfigMgr = new ConfigMgr(mContext, this);
		mConfigMgr.loadSerializedConfig();

		// Zero heights mean no size was chosen for that camera yet, so setupParameters falls back
		// to the stored KEY_PREVIEW_SIZE.
		mCam0CurSize = new MSize(0, 0 );
		mCam1CurSize = new MSize(0, 0 );

		// Create UI
		createUI();

		// Only built here; onResume enables it and onPause disables it, so events arrive only
		// while resumed.
		orientationEventListener = new OrientationEventListener(mContext) {
			@Override
			public void onOrientationChanged(int orientation) {
				Manager.this.onOrientationChanged(orientation);
			}

		};

		initCallback();

		// CMD
		regWifiBroadCastReceiver();
		mTransfer = new TransferJNI();
		// The init result is only logged; the command callback and push-allow callback are set
		// whatever it returns.
		boolean res = mTransfer.init();
		mTransfer.setCmdCallback(CmdReceiver);
		PushProcess.getInstance().setPushAllowCallBack(Manager.this);
		
		LogUtil.LogD("Trans", "init() ---> " + res);
		LogUtil.LogD(TAG, "onCreate11  --->");

		// re-enables the push button and refreshes the bar after a delay
		runnable =  new Runnable() {
			@Override
			public void run() {
				if (mBtnRecord != null) {
					mBtnRecord.setEnabled(true);
					
					boolean bRecording = RemotePlayManager.getInstance().isRemotePlayEnabled();
					mBtnRecord.setImageResource(bRecording ? R.drawable.rightbar_recording : R.drawable.rightbar_record);
					mSwitchCameraBtn.setClickable(!bRecording);
					mSwitchCameraBtn.setVisibility(bRecording ? View.GONE : View.VISIBLE);
					// the top bar buttons are hidden while recording
					mBtnResolution.setVisibility(bRecording?View.GONE:View.VISIBLE);
					mBtnFocusMode.setVisibility(bRecording?View.GONE:View.VISIBLE);
					mBtnMute.setVisibility(bRecording?View.GONE:View.VISIBLE);
				}
				
			}
		};
	}

	/**
	 * Child order sets stacking: the render surface first, then a full-size blank view over it,
	 * then the top bar, the record button and the zoom bar on top.
	 */
	private void createUI() {
		setBackgroundColor(ResourceUtil.getColor(mContext, R.color.bg_preview));

		// Render
		mRenderView = new SurfaceView(mContext);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(mRenderView, param);
		// The render surface gets FAKE_VIEW_ID, not the blank view added below.
		mRenderView.setId(FAKE_VIEW_ID);
		mRenderHolder = mRenderView.getHolder();
		if (mRenderHolder != null) {
			// With this callback registered, surfaceChanged re-applies parameters and restarts the
			// preview each time the surface changes.
			mRenderHolder.addCallback(this);
		}

		// Fake view

		param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		View fakeview = new View(mContext);
		addView(fakeview, param);

		// Top bar
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.preview_top_bar, null);
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.preview_bar);
		param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		// 45 is a raw pixel value, not scaled by density.
		param.topMargin=45;
		addView(layout, param);
		
		
		mBtnMute  = (ImageView) convertView.findViewById(R.id.image_preview_mute);
		mBtnFocusMode = (ImageView) convertView.findViewById(R.id.image_preview_focus_mode);
		mBtnResolution = (ImageView) convertView.findViewById(R.id.image_preview_resolution);
		mSwitchCameraBtn = (ImageView) convertView.findViewById(R.id.image_switch_camera);

		mBtnMute.setOnClickListener(this);
		mBtnFocusMode.setOnClickListener(this);
		mBtnResolution.setOnClickListener(this);
		mSwitchCameraBtn.setOnClickListener(this);
		// Stored mute s gives status 1-s, and setMuteBtnStatus turns status 0 into tag UNMUTE (1)
		// and 1 into tag MUTE (0), so the tag ends equal to s; for example stored 1 gives status 0
		// and tag 1.
		setMuteBtnStatus(1-ConfigInit.getCameraPreviewMute());
		
		focusModePopup = new TitlePopup(mContext, ResourceUtil.dip2px(mContext, 80), LayoutParams.WRAP_CONTENT, getResources().getDrawable(R.drawable.fousc_list_bg), true);
		resolutionPopup = new TitlePopup(mContext, ResourceUtil.dip2px(mContext, 140), LayoutParams.WRAP_CONTENT, getResources().getDrawable(R.drawable.setting_list_bg), false);	
		
		int nBottomMargin=0;
		
		// With a virtual key bar of height h the record button sits h/2+60 px above the bottom,
		// e.g. h=96 gives 108; without one it sits 80 px up.
		if(ResourceUtil.getVirtualKeyHeight((Activity)mContext)>0)
		{
			nBottomMargin=ResourceUtil.getVirtualKeyHeight((Activity)mContext) / 2 + 60;
		}
		else
		{
			nBottomMargin=80;
		}
		
		// Bottom bar
		mBtnRecord = new ImageView(mContext);
		param = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		param.addRule(RelativeLayout.CENTER_HORIZONTAL);
		param.bottomMargin=nBottomMargin;
		mBtnRecord.setImageResource(R.drawable.rightbar_record);
		mBtnRecord.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// Without a selected render only a toast appears. Otherwise, when IPs are set, the camera
		// state decides: idle disables the button for 5000 ms and asks PushProcess for permission,
		// recording disables it for 3000 ms and stops the push.
		mBtnRecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!RemotePlayManager.getInstance().hasSelectedRender()) {
					MainApp.makeToast(R.string.message_no_projector_connected);
				} else {
			if (mIP != null) {
				boolean bRecording = (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING);
				if (!bRecording) {
					setBtnRecordEnable(5000);
					startPush();
				} else {
					setBtnRecordEnable(3000);
					stopPush();
				}
			}

			LogUtil.LogD(TAG, "onClick() ---->");

				}
			}

		});
		addView(mBtnRecord, param);

		// Others
		mZoomBar = new VerticalSeekBar(mContext,
				SeekControl.SeekBarStyle.IconOnly,
				R.drawable.seekbar_zoom, R.drawable.seekbar_zoom_slider,
				R.drawable.seekbar_zoom_top, R.drawable.seekbar_zoom_bottom);
		param = new RelativeLayout.LayoutParams(
				ScaleUtils.scale(UIGlobalDef.ZOOM_BAR_SIZE.width),
				ScaleUtils.scale(UIGlobalDef.ZOOM_BAR_SIZE.height));

		// Portrait mode rotates the bar by 90 degrees and centres it near the bottom; landscape
		// keeps it upright, centred on the right edge.
		if (AppGlobalDef.ENABLE_PORTRAIT_MODE) {
			param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			param.addRule(RelativeLayout.CENTER_HORIZONTAL);
			param.bottomMargin = ScaleUtils.scaleY(200);
			
			mZoomBar.setRotation(90);
		} else {
			param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			param.addRule(RelativeLayout.CENTER_VERTICAL);
			param.rightMargin = ScaleUtils.scaleY(300);
			
			mZoomBar.setRotation(0);
		}
		// Starts hidden; the touch listeners and pinch callbacks show it and hide it again after
		// TIME_TO_HIDE_ZOOM_BAR.
		mZoomBar.setVisibility(View.INVISIBLE);
		mZoomBar.setId(UIGlobalDef.ID_ZOOM_BAR);
		addView(mZoomBar, param);
	}

	/**
	 * Runs from onResume after the camera is resumed, because zoom setup reads live camera
	 * parameters.
	 */
	private void initUI() {
		initZoombar();
	}

	/**
	 * Re-run after each camera switch, since zoom support and maximum zoom differ per camera. When
	 * zoom is unsupported, both mZoomBar and mMultiTouchDetector become null, so onTouchEvent
	 * returns false and the pinch callbacks, which use mZoomBar without checks, never run.
	 */
	private void initZoombar() {
		Camera.Parameters param = mCamEngine.getParameters();

		if (param.isZoomSupported()) {
			mMultiTouchDetector = new TouchEventDetector(this);

			mZoomBar = (VerticalSeekBar) findViewById(UIGlobalDef.ID_ZOOM_BAR);
			// The bar uses config key KEY_ZOOM, the key onConfigChanged routes to
			// onZoomValueChanged, with a range of 0 to getMaxZoom() in steps of 1.
			mZoomBar.initialize(mConfigMgr, ConfigMgr.KEY_ZOOM, 0,
					param.getMaxZoom(), 1);
			mZoomBar.setSeekBarTouchListener(new VerticalSeekBar.OnSeekBarTouchListener() {

				@Override
				public void onStopTrackingTouch() {
					mZoomBar.hide(TIME_TO_HIDE_ZOOM_BAR);
				}

				@Override
				public void onStartTrackingTouch() {
					mZoomBar.show();
				}

			});

			// onZoomChange is registered only when smooth zoom exists; otherwise
			// onZoomValueChanged sets the zoom directly.
			if (param.isSmoothZoomSupported()) {
				mCamEngine.setSmoothZoomCallback(this);
			} else {
				mCamEngine.setSmoothZoomCallback(null);
			}
		} else {
			mMultiTouchDetector = null;

			mZoomBar = null;
		}
	}

	/**
	 * Clears the stored focus mode so setupParameters picks from the new camera's supported list,
	 * and re-enables the focus button, which setupParameters may disable again. The camera id is
	 * saved to ConfigInit only after the new preview is running.
	 */
	private void onSwitchCamera() {
		// Camera Related =======================
		LogUtil.LogD(TAG, "switchCamera\t   <---");
		ConfigInit.setCameraPreviewFocus("");
		mBtnFocusMode.setEnabled(true);
		mCamEngine.switchCamera();
		setCameraDisplayOrientation(mCamEngine.getCameraId());
		setupParameters(mCamEngine.getCameraFacing() == CameraType.CAMERA_FRONT );
		setupPreview();

		initZoombar();
		// CONFIG Related =======================
		ConfigInit.setCameraPreviewCamera(mCamEngine.getCameraId());
	}

	/**
	 * When no surface exists yet, the preview is not started here; surfaceChanged does it once the
	 * surface appears.
	 */
	public void onResume() {
		LogUtil.LogD(TAG, "onResume   <---");
		orientationEventListener.enable();
		mCamEngine.resume();
		setCameraDisplayOrientation(mCamEngine.getCameraId());
		mCamEngine.setPreviewCallback(this);
		if (mRenderHolder != null) {
			setupParameters(mCamEngine.getCameraFacing() == CameraType.CAMERA_FRONT);
			setupPreview();
		}
		
		if (mIP == null) {
			MainApp.makeToast("Invalid ip address!");
		}
		
		initUI();
		LogUtil.LogD(TAG, "onResume   --->");
	}

	/**
	 * A running push is stopped and all links are dropped at once, not after the 500 ms delay
	 * stopPush uses; the camera is paused only after the encoder stops.
	 */
	public void onPause() {
		LogUtil.LogD(TAG, "onPause   <---");

		orientationEventListener.disable();
		if (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING) {
			stopRecord();
			mTransfer.disConnectAll();
		}
		mCamEngine.pause();
		LogUtil.LogD(TAG, "onPause   --->");
	}

	/**
	 * Callbacks are detached first and the JNI command callback is cleared before the transfer is
	 * destroyed; the remote-play flag is reset last.
	 */
	public void onDestroy() {
		LogUtil.LogD(TAG, "onDestroy   <---");

		uninitCallback();
		mConfigMgr.serialize();
		mTransfer.setCmdCallback(null);
		mTransfer.destroy();
		unRegWifiBroadCastReceiver();

		RemotePlayManager.getInstance().setRemotePlayEnabled(false);

		LogUtil.LogD(TAG, "onDestroy   --->");
	}
	
	/**
	 * Chooses the preview size for the quality index KEY_VIDEO_QUALITY and caches the supported list,
	 * filtered to that maximum, on the first call only. A stored size equal to
	 * MSizeUtil.IntToMSize(2147483646) is treated as unchosen and replaced by the preferred
	 * supported size.
	 */
	private void setupParameters(boolean bFrontCamea) {
		LogUtil.LogD(TAG, "setupParameters   <---");
		
		// Set preview/Picture/Record sizes ==========================
		int quality = (Integer) mConfigMgr.getConfig(ConfigMgr.KEY_VIDEO_QUALITY);
		// VIDEO_RESOLUTION[quality] is the cap used to filter the supported sizes and the target
		// for the preferred size below.
		MSize maxPreviewSize = new MSize(ArcRecorder.VIDEO_RESOLUTION[quality][0], ArcRecorder.VIDEO_RESOLUTION[quality][1]);
		
		// The supported list is computed only when ConfigMgr has none, so it is cached from the
		// first camera that reaches here.
		if (mConfigMgr.getSupportedResolutions(ConfigMgr.KEY_PREVIEW_SIZE) == null) {
			MSize[] sizeArr = MSizeUtil.mapCameraSizeList2MSizeArray(mCamEngine.getParameters().getSupportedPreviewSizes());
			sizeArr = MSizeUtil.filterResolutions(sizeArr, maxPreviewSize);
			mConfigMgr.setSupportedResolutions(ConfigMgr.KEY_PREVIEW_SIZE, sizeArr);
		}
		
		MSize preferredPreviewSize = new MSize(
				ArcRecorder.VIDEO_RESOLUTION[quality][0],
				ArcRecorder.VIDEO_RESOLUTION[quality][1]);
		MSize defSize = (MSize)mConfigMgr.getDefaultValue(ConfigMgr.KEY_PREVIEW_SIZE);
		if(defSize.equals(MSizeUtil.IntToMSize(2147483646))) {
			MSize[] sizeArr = mConfigMgr.getSupportedResolutions(ConfigMgr.KEY_PREVIEW_SIZE);
			defSize = MSizeUtil.getPreferredResolution(sizeArr, preferredPreviewSize );
			mConfigMgr.setDefaultValue(ConfigMgr.KEY_PREVIEW_SIZE, defSize);
		}
		
		// A size picked earlier in the popup for this facing (back uses mCam0CurSize, front
		// mCam1CurSize) wins over the stored config; a zero height means none was picked.
		MSize curSize;
		if ( mCam0CurSize.height != 0 && !bFrontCamea){
			curSize = mCam0CurSize;
		}
		else if (mCam1CurSize.height != 0 && bFrontCamea){
			curSize = mCam1CurSize;
		}
		else{			
			curSize = (MSize) mConfigMgr
					.getConfig(ConfigMgr.KEY_PREVIEW_SIZE);
			if (curSize.equals(MSizeUtil.IntToMSize(2147483646))) {
				mConfigMgr.setConfig(ConfigMgr.KEY_PREVIEW_SIZE, defSize,
						false);
				curSize = defSize;
			}
		}
	
		Camera.Parameters params= mCamEngine.getParameters();
		params.setPreviewSize(curSize.width, curSize.height);	

		// An empty stored focus makes every supported mode a candidate; a stored mode makes it the
		// only one. The first match in the order continuous video, continuous picture, auto,
		// infinity, macro is applied, so a stored "macro" gives macro. With no match, the focus
		// button is disabled.
		List<String> strFocusModeList = new ArrayList<String>();
		String strFocusMode =  ConfigInit.getCameraPreviewFocus();
		if(TextUtils.isEmpty(strFocusMode))
			strFocusModeList = params.getSupportedFocusModes();
		else
			strFocusModeList.add(strFocusMode);
		
		if(strFocusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
		else if(strFocusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		else if(strFocusModeList.contains(Camera.Parameters.FOCUS_MODE_AUTO))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
		else if(strFocusModeList.contains(Camera.Parameters.FOCUS_MODE_INFINITY))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_INFINITY);
		else if(strFocusModeList.contains(Camera.Parameters.FOCUS_MODE_MACRO))
			params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);	
		else {
			mBtnFocusMode.setEnabled(false);
		}


		//Set Other Parameter ====================================
		int camePreviewFormat = ColorFormatUtil.getCameraFormat("video/avc");
		if(params.getSupportedPreviewFormats().contains(camePreviewFormat)) 
		{
			params.setPreviewFormat(camePreviewFormat);
			params.setRecordingHint(true);
			mCamEngine.setParameters(params);
			LogUtil.LogD(TAG, "setupParameters   --->");
		}
		else {
			MainApp.makeToast(R.string.error_not_support_hw_enconding);
			processCameraError(0);
		}
	}
	
	/**
	 * Sets the surface and the frame callback before starting, so the first frames already reach
	 * onPreviewFrame.
	 */
	private void setupPreview() {
		mCamEngine.setPreviewSurface(mRenderHolder);
		mCamEngine.setPreviewCallback(this);
		mCamEngine.startPreview();
	}

	/**
	 * The surface size comes from MathUtil in full-screen mode. Layout params are re-applied only
	 * when the size differs, and the view is centred horizontally: a 1920 px screen and a 1440 px
	 * surface give 240 px side margins.
	 */
	private void setSurfaceSize (int previewWidth, int previewHeight){
		LogUtil.LogD(TAG, "setSurfaceSize   <---");
		LogUtil.LogD(TAG, "setSurfaceSize   previewWidth = " + previewWidth + ", previewHeight = " + previewHeight);

		if ( mRenderHolder != null ){
			boolean bFullScreen = true;
			MSize size = MathUtil.getSurfaceSize(previewWidth, previewHeight, bFullScreen);

			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mRenderView
					.getLayoutParams();
			if (param.width != size.width || param.height != size.height ){
				param.width = size.width;
				param.height = size.height;
				param.leftMargin = param.rightMargin = (AppGlobalDef.SCREEN_SIZE.width - size.width) / 2;
				param.topMargin = 0 ;

				mRenderView.setLayoutParams(param);
			}
			LogUtil.LogD(TAG, "setSurfaceSize   --->");
		}
	}
	
	/**
	 * The lock guards only the lazy creation of the recorder. If the recorder reports it is
	 * already running, nothing else happens. Otherwise it is configured, prepared and started,
	 * then the camera enters recording, then the start command goes to the receivers.
	 */
	private void startRecord() {
		LogUtil.LogD(TAG, "startRecord   <--- ");

		synchronized (mLock) {
			if ( mArcRecorder == null ){
				mArcRecorder = new ArcRecorder();
			}
		}

		if (mArcRecorder.getStatus()){
			LogUtil.LogE(TAG, "ALREADY STARTED!!!");
		}
		else{
			if (ENABLE_DEBUG_SAVE_ENCODED_DATA)
				createDebugFile();
			
			boolean bFrontCamera;
			bFrontCamera = mCamEngine.getCameraFacing() == CameraType.CAMERA_FRONT ;
			MSize mPreviewSize = mCamEngine.getPreviewSize();
			
			if(bFrontCamera){
				LogUtil.LogD(TAG, "111mCurrentOrientation "+mCurrentOrientation);
				
				// Front camera only: device rotation 0 or 180 gives hint 0, and 90 or 270 gives
				// hint 180.
				if (mCurrentOrientation == 0 || mCurrentOrientation == 180)
					mArcRecorder.setOrientationHint(0);
				else
					mArcRecorder.setOrientationHint(180);
			}

			// Converts the camera rotation to counter-clockwise degrees: 90 gives 270, and 0 gives
			// 0 because 360 % 360 is 0.
			int ccw_angle = (360 - mCurrentOrientation) % 360;
			
			mArcRecorder.setCurOrientation(ccw_angle);
			mArcRecorder.setPreviewFormat(mCamEngine.getParameters().getPreviewFormat());
			mArcRecorder.setVideoSize(mPreviewSize.width, mPreviewSize.height);
			
			// Video quality
			int quality = (Integer)mConfigMgr.getConfig(ConfigMgr.KEY_VIDEO_QUALITY);
			mArcRecorder.setVideoBitRate(ArcRecorder.VIDEO_BITRATE[quality]);
			mArcRecorder.setVideoFrameRate(ArcRecorder.VIDEO_FPS[quality]);
			mArcRecorder.setAudioSampleRate(ArcRecorder.AUDIO_SAMPLE_RATE[quality]);
			
			// Tag UNMUTE (1) selects content type 19 and MUTE (0) selects 18.
			int contentType = mBtnMute.getTag().equals(1)? 19 : 18;
			mArcRecorder.setOutputContentType(contentType);
			
			String filename = FileUtil.makeFileName(AppGlobalDef.VIDEO_SAVE_PATH, "VID_", ".mp4");
			mArcRecorder.setOutputFile(filename);
			mArcRecorder.setEncodedCallback(this);
			mArcRecorder.prepare();

			mArcRecorder.start();
			
			// The callback should register after video encoder start
			// after that app will get camera preview data and then call mediarecorder 'addVideoFrame()' 
			mbNoData = false;
			mCamEngine.startRecord();
			
			// The mode argument is 0 unless moderator mode is MODERATORMODE_NONE and presenter
			// mode is on.
			int mode = 0;
			if(ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_NONE){
				mode = ConfigInit.isPresenterMode() ? 1 : 0;
			}
			
			// The mode is 0 unless the moderator mode is MODERATORMODE_NONE and presenter mode is
			// on. The last argument is 0 for zero or one target IP, and 1 for more.
			mTransfer.sendCMDStart(mUUID, mScreenIndex, mode, mIP.size() <= 1 ? 0:1);
			
			LogUtil.LogD(TAG, "startRecord   --->");
		}
	}

	/**
	 * Sends stop command CMD_STOP_SOURCE before stopping the encoder and the camera engine. The encoder is
	 * stopped only while the camera is in state CAMERA_STATE_RECORDING.
	 */
	private void stopRecord() {
		LogUtil.LogD(TAG, "stopRecord   <---");
		
		mTransfer.sendCommandStr(TransferJNI.CMD_STOP_SOURCE, mUUID, mScreenIndex);
		if (mArcRecorder != null && mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING) {
			mArcRecorder.stop();	
		}		
		
		// Runs after the encoder stop, so the CAMERA_STATE_RECORDING check above still sees the
		// state from before this call.
		if ( mCamEngine != null ){
			mCamEngine.stopRecord();
		}

		if ( ENABLE_DEBUG_SAVE_ENCODED_DATA )
			finishDebugFile();

		LogUtil.LogD(TAG, "stopRecord   --->");
	}

	/**
	 * Stops only the encoder and sets mbNoData; the camera engine's recording state is left as it
	 * is, so MSG_NOTIFY_SINK_START_DATA can later call startRecord again.
	 */
	private void stopRecordData() {
		LogUtil.LogD(TAG, "stopRecordData   <--- ");
		if ( mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING && mArcRecorder != null ) {
			mArcRecorder.stop();
			mbNoData = true;
		}
		if ( ENABLE_DEBUG_SAVE_ENCODED_DATA )
			finishDebugFile();

		LogUtil.LogD(TAG, "stopRecordData   --->");
	}
	
	/**
	 * Used when mbNoData is set: the encoder was already stopped by stopRecordData, so this only
	 * sends the stop command and ends the camera engine's recording. mbNoData stays set until the
	 * next startRecord.
	 */
	private void stopRecordStatus(){
		LogUtil.LogD(TAG, "stopRecordStatus   <--- ");

		mTransfer.sendCommandStr(TransferJNI.CMD_STOP_SOURCE, mUUID, mScreenIndex);
		if ( mCamEngine != null ){
			mCamEngine.stopRecord();
		}
		LogUtil.LogD(TAG, "stopRecordStatus   --->");
	}

	/**
	 * Runs on NOTIFY_ON_START_RECORDING from onNotify, after the engine reports it has started
	 * recording.
	 */
	private void onStartRecord() {
		LogUtil.LogD(TAG, "onStartRecord   <---");
		updateRecordButton(true);
		LogUtil.LogD(TAG, "onStartRecord   --->");
	}

	private void onStopRecord() {
		LogUtil.LogD(TAG, "onStopRecord   <---");
		updateRecordButton(false);
		LogUtil.LogD(TAG, "onStopRecord   --->");
	}
	
	/**
	 * Marks the app busy (key KEY_APP_BUSY) for 1200 ms. Removing the pending message first restarts
	 * the timer on repeated calls. While busy, touches are not dispatched and the top-bar buttons
	 * ignore clicks.
	 */
	private void updateRecordButton(boolean bRecording) {
		
		// This flag is what the delayed button runnable reads to choose the recording or idle
		// image.
		RemotePlayManager.getInstance().setRemotePlayEnabled(bRecording);
		
		// mark the UI busy for a short while
		mHandler.removeMessages(AppGlobalDef.MessageIds.MSG_CANCEL_BUSY_STATE);
		mConfigMgr.setConfig(ConfigMgr.KEY_APP_BUSY, true);
		mHandler.sendEmptyMessageDelayed(AppGlobalDef.MessageIds.MSG_CANCEL_BUSY_STATE, 1200);
	}

	@Override
	public void onPreviewFrame(byte[] data, int width, int height) {
		
		// Frames are fed to the encoder only while the camera is in state CAMERA_STATE_RECORDING
		// and a recorder exists.
		// Other frames are dropped.
		if (mArcRecorder != null && mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING) {	
			LogUtil.LogV(TAG, "onPreviewFrame   <--- ");
			mArcRecorder.addVideoFrame(data, width, height);
		}
	}

	/**
	 * Handles only the right-bar record command; it toggles recording when hardware encoding is
	 * supported and otherwise shows a toast. Always returns 0.
	 */
	@Override
	public int onUiCmd(int key, Object obj) {
		LogUtil.LogD(TAG, "onUiCmd  key = " + key + " <---");

		switch (key) {
		case AppGlobalDef.UiCmdIds.CMD_RIGHTBAR_RECORD_CLICKED:
			if ( AppGlobalDef.SUPPORTED_HARDWARE_ENCODING ){
				doRecord();
			}
			else{
				MainApp.makeToast(R.string.error_not_support_hw_enconding);
			}
			break;
	
		default:
			break;
		}

		LogUtil.LogD(TAG, "onUiCmd   --->");
		return 0;
	}

	/**
	 * Last rounded orientation from roundOrientation; it starts at ORIENTATION_UNKNOWN so the
	 * first reading is always accepted.
	 */
	private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
	/**
	 * Quadrant code 0 to 3 from calculateOrientation; rotateUI runs only when it changes.
	 */
	private int orientation = 0;
	/**
	 * Rotation in degrees last applied to the overlay buttons, kept between -180 and 180.
	 */
	private int nCurrentOrientation = 0;
	// camera rotation in degrees for the device's current orientation
	private int mCurrentOrientation = 0;
	private TitlePopup resolutionPopup = null;
	private TitlePopup focusModePopup = null;
	/**
	 * Last from and to angles given to rotateUI; -1 means no rotation yet. Popups opened later use
	 * them to match the buttons.
	 */
	private int tempCurrentOrientation = -1;
	private int tempNewOrientation = -1;
	/**
	 * The parameter shadows the field orientation. When the engine exists, the reading is rounded
	 * to a multiple of 90, e.g. 130 becomes 90 and 350 becomes 360, and the camera rotation is
	 * derived: a back camera mounted at 90 with the device at 270 gives (90+270)%360 = 0, and a
	 * front camera at 270 with the device at 90 gives (270-90+360)%360 = 180. The rounded value
	 * also feeds roundOrientation and calculateOrientation.
	 */
	public void onOrientationChanged(int orientation) {
		// We keep the last known orientation. So if the user first orient
		// the camera then point the camera to floor or sky, we still have
		// the correct orientation.
		if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) return;	
		if ( mCamEngine != null ){
			android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(mCamEngine.getCameraId(), info);
			
			orientation = (orientation + 45) / 90 * 90; 
		
			int rotation = 0;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				rotation = (info.orientation - orientation + 360) % 360;
			} else {  // back-facing camera
				rotation = (info.orientation + orientation) % 360;
			}
			
			if ( mCurrentOrientation != rotation ){
				mCurrentOrientation = rotation;
			}
		}
		int newOrientation = roundOrientation(orientation, mOrientation);
		mOrientation = newOrientation;
		calculateOrientation(orientation);
	}
	/**
	 * Applies hysteresis: the result moves only when the circular distance from the history is at
	 * least 50 degrees. With history 0 and input 350 the distance is min(350, 10) = 10, so 0 is
	 * kept; an unknown history always takes the new value.
	 */
	private static int roundOrientation(int orientation, int orientationHistory) {
		boolean changeOrientation = false;
		if (orientationHistory == OrientationEventListener.ORIENTATION_UNKNOWN) {
			changeOrientation = true;
		} else {
			int dist = Math.abs(orientation - orientationHistory);
			dist = Math.min( dist, 360 - dist );
			changeOrientation = ( dist >= 50 );
		}
		if (changeOrientation) {
			return (orientation + 45) / 90 * 90 % 360;
		}
		return orientationHistory;
	}
	/**
	 * On API 11 to 13 the angle is first shifted by 270. Angles then map to quadrant codes: under
	 * 40 or over 320 give 1, 50 to 130 give 2, 140 to 220 give 3, and 230 to 310 give 0. Angles in
	 * the gaps keep the old code, so the rounded inputs 0, 90, 180, 270 and 360 give 1, 2, 3, 0
	 * and 1.
	 */
	private void calculateOrientation(int degree) {
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2){
			if(degree != OrientationEventListener.ORIENTATION_UNKNOWN)
				degree = (degree + 270)%360;
		}
		int oldOri = orientation;
		int newOri = oldOri;
		if (degree < 40 && degree >= 0 || degree > 320) {
			newOri = 1;
		} else if (degree > 140 && degree < 220) {
			newOri = 3;
		} else if (degree > 50 && degree < 130) {
			newOri = 2;
		} else if (degree > 230 && degree < 310) {
			newOri = 0;
		}
		if (newOri != oldOri) {
			orientation = newOri;
			rotateUI(newOri);
		}
	}
	/**
	 * Maps a quadrant code to a button angle: 0 gives 90, 1 gives 0, 2 gives -90, and 3 gives 180,
	 * or -180 when coming from -90. Before case 2 the start angle 180 becomes -180, and before
	 * cases 0 and 1 -180 becomes 180, so each animation turns 90 degrees, e.g. from -90 to -180,
	 * never 270. Only visible buttons animate, plus the record button always, and any showing
	 * popup follows.
	 */
	private void rotateUI(int orientation) {
		int newOrientation = 0;
		switch (orientation) {
		// left
		case 0:
			newOrientation = 90;
			if (nCurrentOrientation == -180) {
				nCurrentOrientation = 180;
			}
			break;
		// top
		case 1:
			newOrientation = 0;
			if (nCurrentOrientation == -180) {
				nCurrentOrientation = 180;
			}
			break;
		case 2:
			newOrientation = -90;
			if (nCurrentOrientation == 180) {
				nCurrentOrientation = -180;
			}

			break;
		// right
		case 3:
			if (nCurrentOrientation == -90) {
				newOrientation = -180;
			} else {
				newOrientation = 180;
			}
			break;
		default:
			break;
		}
		if (mSwitchCameraBtn != null
				&& mSwitchCameraBtn.getVisibility() == VISIBLE) {
			ObjectAnimator rotate = ObjectAnimator.ofFloat(mSwitchCameraBtn,
					"rotation", nCurrentOrientation, newOrientation);
			rotate.setDuration(300);
			rotate.setInterpolator(new DecelerateInterpolator());
			rotate.start();
		}
		if (mBtnResolution != null
				&& mBtnResolution.getVisibility() == VISIBLE) {
			ObjectAnimator rotate = ObjectAnimator.ofFloat(mBtnResolution,
					"rotation", nCurrentOrientation, newOrientation);
			rotate.setDuration(300);
			rotate.setInterpolator(new DecelerateInterpolator());
			rotate.start();
		}
		if (mBtnRecord != null
				) {
			ObjectAnimator rotate = ObjectAnimator.ofFloat(mBtnRecord,
					"rotation", nCurrentOrientation, newOrientation);
			rotate.setDuration(300);
			rotate.setInterpolator(new DecelerateInterpolator());
			rotate.start();
		}
		if (mBtnFocusMode != null
				&& mBtnFocusMode.getVisibility() == VISIBLE) {
			ObjectAnimator rotate = ObjectAnimator.ofFloat(mBtnFocusMode,
					"rotation", nCurrentOrientation, newOrientation);
			rotate.setDuration(300);
			rotate.setInterpolator(new DecelerateInterpolator());
			rotate.start();
		}
		if (mBtnMute != null
				&& mBtnMute.getVisibility() == VISIBLE) {
			ObjectAnimator rotate = ObjectAnimator.ofFloat(mBtnMute,
					"rotation", nCurrentOrientation, newOrientation);
			rotate.setDuration(300);
			rotate.setInterpolator(new DecelerateInterpolator());
			rotate.start();
		}
		if(focusModePopup != null && focusModePopup.isShowing()) {
			focusModePopup.setRotation(true, nCurrentOrientation, newOrientation);
		}
		if (resolutionPopup != null && resolutionPopup.isShowing()) {
			resolutionPopup.setListRotation(nCurrentOrientation, newOrientation);
		}

		tempCurrentOrientation = nCurrentOrientation;
		tempNewOrientation = newOrientation;
		nCurrentOrientation = newOrientation;
		
		// The recorder also gets the latest camera rotation as a counter-clockwise angle, the same
		// conversion startRecord uses.
		if ( mArcRecorder != null ){
			int ccw_angle = (360 - mCurrentOrientation) % 360;
			mArcRecorder.setCurOrientation(ccw_angle);
		}
	}
	
	/**
	 * The context is cast to Activity to read the display rotation, which is then combined with
	 * the camera id into the preview orientation.
	 */
	public void setCameraDisplayOrientation(int camId) {

		int displayRotation = CameraUtil
				.getDisplayRotation((Activity) mContext);
		int displayOrientation = CameraUtil.getDisplayOrientation(
				displayRotation, camId);

		if (mCamEngine != null) {
			mCamEngine.setDisplayOrientation(displayOrientation);
		}
	}

	/**
	 * A new preview size differing from the camera's current one stops the preview, applies the
	 * size and restarts it. The size is cached for camera id 0 or the other camera, so
	 * setupParameters reuses it after switching back. Zoom changes go to onZoomValueChanged.
	 * Always returns 0.
	 */
	@Override
	public int onConfigChanged(int key, Object obj) {
		LogUtil.LogD(TAG, "onConfigChanged  key = " + key + " <---");

		switch (key) {	
		case ConfigMgr.KEY_PREVIEW_SIZE:
			MSize newSize = (MSize) obj;
			MSize oldSize = MSizeUtil.mapCameraSize2MSize(mCamEngine.getParameters().getPreviewSize());

			if (!newSize.equals(oldSize)) {
				mCamEngine.stopPreview();

				Camera.Parameters params = mCamEngine.getParameters();
				params.setPreviewSize(newSize.width, newSize.height);
				mCamEngine.setParameters(params);

				mCamEngine.setPreviewCallback(this);
				mCamEngine.startPreview();
				
				if (mCamEngine.getCameraId() == 0)
					mCam0CurSize = newSize;
				else
					mCam1CurSize = newSize;
			}
			break;

		case ConfigMgr.KEY_ZOOM:
			onZoomValueChanged((Integer) obj);
			break;

		default:
			break;
		}

		LogUtil.LogD(TAG, "onConfigChanged   --->");
		return 0;
	}

	/**
	 * Returns false only for message ids it does not handle.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean res = true;
		switch (msg.what) {
		case AppGlobalDef.MessageIds.MSG_CANCEL_BUSY_STATE:
			mConfigMgr.setConfig(ConfigMgr.KEY_APP_BUSY, false);
			break;
			
		// Delivered 1000 ms after a switch-camera click; restores the button's clickable and
		// focusable states.
		case AppGlobalDef.MessageIds.MSG_CAN_SWITCH_CAMERA:
			mSwitchCameraBtn.setPressed(false);
			mSwitchCameraBtn.setFocusable(true);
			mSwitchCameraBtn.setClickable(true);
			mHandler.removeMessages(AppGlobalDef.MessageIds.MSG_CAN_SWITCH_CAMERA);
			
			break;
			
		// The local push stops only when at most one render is selected, so other renders keep
		// receiving. After 500 ms the count is read again: at most one drops every link, otherwise
		// only the sending IP is disconnected, when it is not empty.
		case AppGlobalDef.MessageIds.MSG_NOTIFY_SINK_STOP_MIRROR:
			
			String strIp = (String) msg.obj;

			if (RemotePlayManager.getMulticastManager().getSelectDMRenderCount() <= 1) {
				if (mbNoData)
					stopRecordStatus();
				else
					stopRecord();
				
			}
			
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (RemotePlayManager.getMulticastManager().getSelectDMRenderCount() <= 1) {
						mTransfer.disConnectAll();
					} else {
						if (!TextUtils.isEmpty(strIp))
							mTransfer.disConnect(strIp);
					}
					
				}	
			}, 500);
			
			break;
			
		// Stops the encoder only. The camera state stays CAMERA_STATE_RECORDING and mbNoData is
		// set, so a later stop goes through stopRecordStatus, and command
		// CMD_NOTIFY_DEVICE_START_DATA can restart data.
		case AppGlobalDef.MessageIds.MSG_NOTIFY_SINK_STOP_DATA:
			if (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING) {
				stopRecordData();
			}
			break;
			
		// Restarts encoding only when the camera is still in state CAMERA_STATE_RECORDING and data
		// was paused by MSG_NOTIFY_SINK_STOP_DATA.
		case AppGlobalDef.MessageIds.MSG_NOTIFY_SINK_START_DATA:
			if (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING) {
				if (mbNoData)
				{
					startRecord();
				}
				else
				{
					LogUtil.LogI(TAG, "should not recevie this cmd?");
				}
			}
			break;
			
		default:
			res = false;
			break;
		}
		return res;
	}

	/**
	 * Start and stop notices update the remote-play flag and busy state, camera errors close the
	 * activity, and a new preview size resizes the surface. Always returns 0.
	 */
	@Override
	public int onNotify(int key, Object obj) {
		LogUtil.LogD(TAG, "onNotify  key = " + key + " <---");

		switch (key) {
		case AppGlobalDef.NotifyIds.NOTIFY_ON_START_RECORDING:
			onStartRecord();
			break;

		case AppGlobalDef.NotifyIds.NOTIFY_ON_STOP_RECORDING:
			onStopRecord();
			break;
			
		case AppGlobalDef.NotifyIds.NOTIFY_ON_CAMERA_ERROR :{
			int errorCode = (Integer)obj ;
			LogUtil.LogE(TAG, "onNotify  Camera Error, errorCode = " + errorCode ) ;
			processCameraError(errorCode);
			 }
			break;
			
		case AppGlobalDef.NotifyIds.NOTIFY_PREVIEW_SIZE_CHANGED :{
			MSize previewSize = (MSize)obj;
			setSurfaceSize (previewSize.width, previewSize.height );
			}
			break ;

		default:
			break;
		}

		LogUtil.LogD(TAG, "onNotify   --->");

		return 0;
	}
	
	/**
	 * The error code is only logged; any error closes the host activity.
	 */
	private void processCameraError(int errorCode) {
		LogUtil.LogD(TAG, "processCameraError <---" ) ;		
		LogUtil.LogE(TAG, "processCameraError errorCode = " + errorCode) ;
		
		mActivity.finish();
		
		LogUtil.LogD(TAG, "processCameraError   --->");
	}

	// Multi touch detector
	public boolean allowDispatchTouchEvent(MotionEvent event) {
		boolean appBusy = (Boolean) mConfigMgr
				.getConfig(ConfigMgr.KEY_APP_BUSY);
		return (!appBusy);
	}
	 
	/**
	 * Returns true when a running push was stopped, so the caller knows the press was handled.
	 */
	public boolean onBackPressed(){
		boolean handled = false;
		if (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING) {
			doRecord();
			handled = true;
		}
		return handled;
	}

	/**
	 * Only stores the holder; parameters and preview are applied in surfaceChanged.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mRenderHolder = holder;
	}

	/**
	 * Every surface size or format change re-applies parameters and restarts the preview, once
	 * both the engine and the holder exist.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if ( mCamEngine != null && mRenderHolder != null ){		
			setupParameters(mCamEngine.getCameraFacing() == CameraType.CAMERA_FRONT);
			setupPreview();
		}
	}

	/**
	 * A null holder makes onResume skip preview setup until the next surfaceChanged.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mRenderHolder = null;
	}
	
	/**
	 * Type DATA_TYPE_VIDEO is sent as video and type DATA_TYPE_AUDIO as audio. Other types are
	 * dropped.
	 */
	@Override
	public void onEncodedFrame(int type, byte[] data, int length) {
		boolean res;
		switch (type) {
		case ArcRecorder.DATA_TYPE_VIDEO:
			if (ENABLE_DEBUG_SAVE_ENCODED_DATA )
				writeDebugFile(data,length);
			
			// Only video chunks go to the debug file; audio is sent but never saved.
			res = mTransfer.sendVideoData(data, length);
			LogUtil.LogV("Trans", "sendVideoData() ---> " + res + ", " +length);
			break;
		case ArcRecorder.DATA_TYPE_AUDIO:
			res = mTransfer.sendAudioData(data, length);
			LogUtil.LogV("Trans", "sendAudioData() ---> " + res +", " +length);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes any open stream, deletes an existing dev_test.h264 in the external storage root and
	 * opens a new one. If opening fails, the error is printed and mRawFOS stays null, so writes
	 * are skipped.
	 */
	private void createDebugFile() {
		
		if ( mRawFOS != null )
			finishDebugFile() ;
		
		try {
			File DirectoryFile =  Environment.getExternalStorageDirectory() ;
			String fname = "dev_test.h264";
			
			File filePath = new File(DirectoryFile, fname);
	        if ( filePath!= null && filePath.exists()
            		&& filePath.isFile() ) {
        		filePath.delete();
        	}

			mRawFOS = new FileOutputStream(filePath);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Guards recorder creation and the debug stream, so writes and close never overlap.
	 */
	private Object mLock = null;
	/**
	 * The null check happens outside the lock; the write itself runs under mLock.
	 */
	private void writeDebugFile(byte[] bytes,int len) {
		
		if (  mRawFOS != null ){
			synchronized (mLock) {
				try {
					mRawFOS.write(bytes, 0,len);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	

	}
	
	/**
	 * Flushes and closes under the lock, then clears the field so a later write or finish does
	 * nothing.
	 */
	private void finishDebugFile() {
		if ( mRawFOS != null ){
			synchronized (mLock) {
				try {
					mRawFOS.flush();
					mRawFOS.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				mRawFOS = null;
			}
		}
	}
	


	/********** Zoom control ************************************************************************************/


	private static final int ZOOM_START = 1;
	/**
	 * Zoom states: STOPPED is idle, START means a smooth zoom is running, and STOPPING means a
	 * stop was requested and the final onZoomChange is awaited.
	 */
	private static final int ZOOM_STOPPED = 0;
	private static final int ZOOM_STOPPING = 2;
	
	private static final int TIME_TO_HIDE_ZOOM_BAR = 2000 ;//2000ms
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; it acts only on network state changes.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only network-state broadcasts act here. A Wi-Fi disconnect resets projection mode
			// PROJECTION_MODE_MULTICAST to PROJECTION_MODE_DLNA.
			if (!intent.getAction().equals("arcsoft.intent.action.MOBILE_CAMERA")
					&& intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					if (networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
						if (ConfigInit.getProjectionMode() == ConfigInit.PROJECTION_MODE_MULTICAST)
							ConfigInit.setProjectionMode(ConfigInit.PROJECTION_MODE_DLNA);
					}
				}
			}
		}

	};

	
	private OrientationEventListener orientationEventListener = null;
	/**
	 * WIFI_STATE_CHANGED and the custom action are registered too, but the receiver ignores them.
	 */
	private void regWifiBroadCastReceiver() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("arcsoft.intent.action.MOBILE_CAMERA") ;
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

		mContext.registerReceiver(mConnReceiver, filter);
	}


	private void unRegWifiBroadCastReceiver() {
		mContext.unregisterReceiver(mConnReceiver);
	}
	
	//CMD
    private CBInterface CmdReceiver = new CBInterface(){
		
		@Override
		public void cmdRecvCallback(String ip, byte[] data, long length) {
			// The bytes are decoded with the platform charset, and the first four characters must
			// parse as a decimal command code; shorter or non-numeric headers are logged and
			// dropped. Work is posted to mHandler, so it runs on the thread that built this view.
			if (data == null) {
				return;
			}
			String header = new String(data);
			if (header.length() < 4) {
				LogUtil.LogE(TAG, "cmdRecvCallback() short command, length = " + header.length());
				return;
			}
			int cmd;
			try {
				cmd = Integer.parseInt(header.substring(0, 4));
			} catch (NumberFormatException e) {
				LogUtil.LogE(TAG, "cmdRecvCallback() invalid command header");
				return;
			}
			
			LogUtil.LogD(TAG, "cmdRecvCallback() <---" + cmd);
			
			switch (cmd) {
			case TransferJNI.CMD_NOTIFY_DEVICE_STOP_MIRROR:
				// The sender's IP goes with the message so handleMessage can drop just that link.
				Message msg = mHandler.obtainMessage();
				msg.what = AppGlobalDef.MessageIds.MSG_NOTIFY_SINK_STOP_MIRROR;
				msg.obj = ip;
				mHandler.sendMessage(msg);
				break;
			case TransferJNI.CMD_NOTIFY_DEVICE_STOP_DATA:
				mHandler.sendEmptyMessage(AppGlobalDef.MessageIds.MSG_NOTIFY_SINK_STOP_DATA);
				break;
				
			// not protocol cmd
			case TransferJNI.CMD_NOTIFY_DEVICE_START_DATA:
				mHandler.sendEmptyMessage(AppGlobalDef.MessageIds.MSG_NOTIFY_SINK_START_DATA);
				break;

			default:
				break;
			}
		}

	};
	


	/**
	 * Replaced by the same view found by id in initZoombar, or set to null when zoom is
	 * unsupported.
	 */
	protected VerticalSeekBar mZoomBar = null;
	private int mZoomState = ZOOM_STOPPED;
	/**
	 * Last zoom value reported by onZoomChange.
	 */
	private int mZoomValue;
	/**
	 * Latest zoom value requested through KEY_ZOOM.
	 */
	private int mTargetZoomValue;
	/**
	 * Finger span when a pinch began, the base for the scale in onMultiTouchNext.
	 */
	protected float mZoomSpan = 0;
	protected int mStartZoom = 0;

	/**
	 * Preview sizes picked in the popup, for camera id 0 and for the other camera; zero height
	 * means none.
	 */
	private MSize mCam0CurSize;
	private MSize mCam1CurSize;
	private final int FAKE_VIEW_ID = 0x8000001 ;
	
	protected TouchEventDetector mMultiTouchDetector = null ;
	
	/**
	 * Smooth-zoom state machine. A new target during a running zoom stops it and waits for
	 * onZoomChange. Suppose a zoom runs toward 10 and 15 is requested: the target becomes 15, the
	 * state goes to STOPPING and stopSmoothZoom is called. When the camera reports a stop at 7,
	 * onZoomChange restarts toward 15. A request equal to the current value while stopped does
	 * nothing. Without smooth zoom the value is set directly.
	 */
	protected void onZoomValueChanged(int index) {
		Camera.Parameters param = mCamEngine.getParameters();

		LogUtil.LogD(TAG, "onZoomValueChanged() old target=" + mTargetZoomValue + ", new target=" + index + ", state = " + mZoomState);
		if (param.isSmoothZoomSupported()) {
			// if we get a in-zoom request in the same time, let the first in-zoom to take affect.

			if (mTargetZoomValue != index && mZoomState != ZOOM_STOPPED) {
				mTargetZoomValue = index;
				if (mZoomState == ZOOM_START) {
					// make the zoom speed more smooth.
					// and cannot call startsm/stopsm quickly, otherwise will
					// crash.
					// stop it to check if it is stable.
					mZoomState = ZOOM_STOPPING;
					mCamEngine.stopSmoothZoom();
					LogUtil.LogD(TAG, "smoothzoom: current is start, call 'stopsmoothzoom', goto stopping");
				} else {
					LogUtil.LogD(TAG, "smoothzoom: current is stopping");
				}
			} else if (mZoomState == ZOOM_STOPPED && mZoomValue != index) {
				mTargetZoomValue = index;
				mCamEngine.startSmoothZoom(index);
				mZoomState = ZOOM_START;
				LogUtil.LogD(TAG, "smoothzoom: current is stopped, call 'startsmoothzoom', goto start");
			}
		} else {
			LogUtil.LogD(TAG, "NOT support smoothzoom");
			if (param.isZoomSupported()) {
				param.setZoom(index);
				mCamEngine.setParameters(param);
			} else {
				LogUtil.LogD(TAG, "NOT support zoom");
			}
		}
	}

	/**
	 * On a stop report, a value that differs from the target restarts the smooth zoom toward the
	 * target; otherwise the state returns to STOPPED. Reports while STOPPED only update
	 * mZoomValue.
	 */
	@Override
	public void onZoomChange(int value, boolean stopped, Camera camera) {
		LogUtil.LogD(TAG, "smoothzoom: onZoomChange from sensor. value = " + value + ", stop =" + stopped);
		mZoomValue = value;
		Camera.Parameters param = mCamEngine.getParameters();
		param.setZoom(value);

		if (stopped && mZoomState != ZOOM_STOPPED) {
			LogUtil.LogD(TAG, "smoothzoom: sensor stop and current state is not stopped.");
			if (mTargetZoomValue != -1 && value != mTargetZoomValue) {
				// before smoothzoom is stopped, but user has selected another
				// target, so now go for it.
				mCamEngine.startSmoothZoom(mTargetZoomValue);
				mZoomState = ZOOM_START;
				LogUtil.LogD(TAG, "current value=" + value + ", target=" + mTargetZoomValue + ", continue call 'startsmoothzoom', go to start");
			} else {
				mZoomState = ZOOM_STOPPED;
				LogUtil.LogD(TAG, "current value=" + value + ", target=" + mTargetZoomValue + ", equal so goto stopped");
			}
		} else {
			LogUtil.LogD(TAG, "smoothzoom: (sensor not stop) or (current state is stop)");
		}
	}

	@Override
	public void onSingleTouchDown(int x, int y) {
	}

	@Override
	public void onSingleTouchMove(int x, int y) {
	}

	@Override
	public void onSingleTouchUp(int x, int y) {
	}

	/**
	 * Records the span and the current KEY_ZOOM value as the pinch base and shows the bar.
	 */
	@Override
	public boolean onMultiTouchBegin(TouchEventDetector detector) {
		mZoomSpan = detector.getCurrentSpan();

		mStartZoom = (Integer)mConfigMgr.getConfig(ConfigMgr.KEY_ZOOM);
		mZoomBar.show();
		return false;
	}

	/**
	 * Halves the span change, so doubling the span gives scale 1.5, then scales around half the
	 * max zoom. With max 60 and start 10: (10+30)*1.5-30 = 30. The result is clamped to 0..max; an
	 * unchanged span leaves the bar as it is.
	 */
	@Override
	public boolean onMultiTouchNext(TouchEventDetector detector) {
		float span = detector.getCurrentSpan();
		float scale = 1.0f + ((span / mZoomSpan - 1.0f) / 2);
		if (scale != 1.0f) {
			int maxZoom = mCamEngine.getParameters().getMaxZoom();
			int curZoom = (int) ((mStartZoom + maxZoom / 2) * scale - maxZoom / 2);
			if (curZoom < 0) {
				curZoom = 0;
			} else if (curZoom > maxZoom) {
				curZoom = maxZoom;
			}
			mZoomBar.setSeekValue(curZoom);
		}

		return false;
	}

	@Override
	public void onMultiTouchEnd(TouchEventDetector detector) {

		mZoomBar.hide(TIME_TO_HIDE_ZOOM_BAR);

	}

	/**
	 * Touches reach the pinch detector only when zoom is supported; otherwise the event is not
	 * consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return (mMultiTouchDetector != null)
				? mMultiTouchDetector.onTouchEvent(event)
				: false;
	}
	
	/************* PopupWindow for preview Settings ********************/

	private MSize[] mFinalSize = new MSize[]{new MSize(1920,1080),
			new MSize(1280,720),
			new MSize(640,480),
			};//std resolution

	/**
	 * The mute, resolution and focus buttons act only while KEY_APP_BUSY is false, and each hides
	 * a visible zoom bar first.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The switch button is locked for 1000 ms (message MSG_CAN_SWITCH_CAMERA). While
		// recording, the camera is not switched.
		case R.id.image_switch_camera:

			mSwitchCameraBtn.setClickable(false);
			mSwitchCameraBtn.setFocusable(false);
			mSwitchCameraBtn.setPressed(true);

			if (mCamEngine.getCameraState() != CameraState.CAMERA_STATE_RECORDING) {
				onSwitchCamera();
			}
			mHandler.sendEmptyMessageDelayed(AppGlobalDef.MessageIds.MSG_CAN_SWITCH_CAMERA, 1000);
			
			break;

		case R.id.image_preview_mute:
			boolean bBusy = (Boolean) mConfigMgr.getConfig(ConfigMgr.KEY_APP_BUSY);
			if (bBusy == false) {
				
				if ( mZoomBar != null && mZoomBar.getVisibility() == VISIBLE ){
					mZoomBar.setVisibility(View.INVISIBLE);
				}
				
				// Passing the current tag toggles it: tag 0 becomes 1 and tag 1 becomes 0. The new
				// tag is then stored as the mute setting.
				setMuteBtnStatus((Integer)mBtnMute.getTag());
				
				ConfigInit.setCameraPreviewMute((Integer)mBtnMute.getTag());
					
			}
			break;
			//Change resolution
		case R.id.image_preview_resolution:
			boolean appBusy = (Boolean) mConfigMgr
					.getConfig(ConfigMgr.KEY_APP_BUSY);
			if (!appBusy) {
				if ( mZoomBar != null && mZoomBar.getVisibility() == VISIBLE ){
					mZoomBar.setVisibility(View.INVISIBLE);
				}
				
				mTmpSize = mCamEngine.getPreviewSize();
				
				mCamEngine.getParameters();

				MSize[] previews = mConfigMgr.getSupportedResolutions(ConfigMgr.KEY_PREVIEW_SIZE);
				
				MSize mypreview = (MSize) mConfigMgr.getConfig(ConfigMgr.KEY_PREVIEW_SIZE);

				// get std resolution from resolution list
				ArrayList<String> previewlist = new ArrayList<String>();
				// Keeps only the 1920x1080, 1280x720 and 640x480 sizes the camera supports, in
				// that order; select is -1 when the current size is not among them, and then no
				// item is preselected.
				for (int i = 0; i < mFinalSize.length; i++) {
					for (int j = 0; j < previews.length; j++) {
						if (mFinalSize[i].equals(previews[j])) {
							previewlist.add(previews[j].toString());
						}
					}
				}

				int select = previewlist.indexOf(mypreview.toString());

				final String[] items = new String[previewlist.size()];
				previewlist.toArray(items);

				final MSize[] tempSize = new MSize[previewlist.size()];
				for (int i = 0; i < previewlist.size(); i++) {
					tempSize[i] = MSize.parseMSize(previewlist.get(i));
				}

				if (resolutionPopup != null) {
					resolutionPopup.cleanAction();

					for (String str : items) {
						resolutionPopup.addAction(new ActionItem(mContext, str));
					}
					resolutionPopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

						@Override
						public void onItemClick(ActionItem item, int position) {
							
							// Picking an item writes KEY_PREVIEW_SIZE, the key onConfigChanged
							// handles by restarting the preview at that size.
							mTmpSize = tempSize[position];
							mConfigMgr.setConfig(ConfigMgr.KEY_PREVIEW_SIZE, mTmpSize,
									true);
						}
					});
					int nLeft = mContext.getResources().getDisplayMetrics().widthPixels - mBtnFocusMode.getLeft() - mBtnResolution.getWidth()/2 - resolutionPopup.getWidth() + ResourceUtil.dip2px(mContext, 25f);
					if (select != -1) {
						resolutionPopup.setOnClickItem(select);
					}
					resolutionPopup.show(mBtnResolution, nLeft, mBtnResolution.getBottom() + ResourceUtil.dip2px(mContext, 22f));
					// Applies the last button rotation so a popup opened after a turn matches the
					// buttons.
					if (tempCurrentOrientation != -1 && tempNewOrientation != -1) {
						resolutionPopup.setListRotation(tempCurrentOrientation, tempNewOrientation);
					}
				}
			}
			break;
			//Change resolution ends
		case R.id.image_preview_focus_mode:
			boolean bEnable = (Boolean) mConfigMgr.getConfig(ConfigMgr.KEY_APP_BUSY);
			if(!bEnable) {
				if ( mZoomBar != null && mZoomBar.getVisibility() == VISIBLE ){
					mZoomBar.setVisibility(View.INVISIBLE);
				}
				if( this.focusModePopup != null )
				{
					this.focusModePopup.cleanAction();
					final Camera.Parameters param = mCamEngine.getParameters();
					List<String> supported = param.getSupportedFocusModes();
					List<String> focusmodes = new ArrayList<String>();

					// Auto appears when auto or either continuous mode is supported, then macro
					// and infinity, so there are at most three items and a current continuous mode
					// is shown as auto.
					if (supported.contains(Camera.Parameters.FOCUS_MODE_AUTO)
							|| supported.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
							|| supported.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						focusmodes.add(Camera.Parameters.FOCUS_MODE_AUTO);
						this.focusModePopup.addAction(new ActionItem(getResources().getDrawable(R.drawable.auto_normal), getResources().getDrawable(R.drawable.auto_push)));
					}
					if (supported.contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
						focusmodes.add(Camera.Parameters.FOCUS_MODE_MACRO);
						this.focusModePopup.addAction(new ActionItem(getResources().getDrawable(R.drawable.micro_normal), getResources().getDrawable(R.drawable.micro_push)));
					}
					if (supported.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
						focusmodes.add(Camera.Parameters.FOCUS_MODE_INFINITY);
						this.focusModePopup.addAction(new ActionItem(getResources().getDrawable(R.drawable.infinity_normal), getResources().getDrawable(R.drawable.infinity_push)));
					}
					String myfocus = param.getFocusMode();
					if (myfocus.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
							|| myfocus.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
						myfocus = Camera.Parameters.FOCUS_MODE_AUTO;
					}
					int select = focusmodes.indexOf(myfocus);
					final String[] items = new String[focusmodes.size()];
					focusmodes.toArray(items);

					this.focusModePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

						@Override
						public void onItemClick(ActionItem item, int position) {
							// Choosing auto applies continuous video, else continuous picture,
							// else auto, to the snapshot taken when the popup opened; the item
							// name itself, e.g. "auto", is what gets stored for setupParameters.
							if (items[position].equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
								if (param.getSupportedFocusModes().contains(
										Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
									param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
								} else if (param.getSupportedFocusModes().contains(
										Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
									param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
								} else if (param.getSupportedFocusModes().contains(
										Camera.Parameters.FOCUS_MODE_AUTO)) {
									param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
								}
							} else {
								param.setFocusMode(items[position]);
							}
							mCamEngine.setParameters(param);
							ConfigInit.setCameraPreviewFocus(items[position]);
						}
					});

					// With at most three items, valid indexes are 0 to 2; indexOf already gives -1
					// for a mode not listed.
					this.focusModePopup.setOnClickItem(select > 2 ? -1 : select);
					this.focusModePopup.show(mBtnFocusMode, mBtnFocusMode.getLeft()
							- (mBtnFocusMode.getWidth() / 2) + 10, mBtnFocusMode.getBottom()
							+ ResourceUtil.dip2px(mContext, 22f));
					if(tempCurrentOrientation != -1 && tempNewOrientation != -1) {
						this.focusModePopup.setRotation(true, tempCurrentOrientation, tempNewOrientation);
					}
				}
			}
			
			break;

		}
	}

	/**
	 * Losing the render to others, an interrupted push or a moderator push-off toggles a running
	 * push off through doRecord. A Wi-Fi or render disconnect while recording goes through
	 * stopPush, which also drops the links after 500 ms.
	 */
	private void initCallback(){
		mDmrPushCallBack = new RemotePlayListener.DmrPushCallBack() {

			@Override
			public void onDmrOccupiedByOthers(boolean occupiedBySelf) {
				if (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING) {
					doRecord();
				}
			}

			@Override
			public void onPushInterrupted(boolean forceClose) {
				if (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING) {
					doRecord();
				}
			}

			@Override
			public void onPushAllowed(boolean allowed, int errorCode) {

			}

			@Override
			public void onModeratorPushOff(String dmrUUID, String moderatorUUID, String dmcUUID) {
				if (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING) {
					doRecord();
				}
			}

		};

		mStateChangeCallBack = new RemotePlayListener.StateChangeCallBack() {

			@Override
			public void onWifiStateChanged(boolean connect) {
				boolean bRecording = (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING);
				if (!connect && bRecording) {
					stopPush();
				}
			}

			@Override
			public void onDmrStateChanged(boolean connect) {
				boolean bRecording = (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING);
				if (!connect && bRecording) {
					stopPush();
				}
			}

			@Override
			public void onProcessStageChanged(int stage) {

			}

		};

		RemotePlayManager.getInstance().setDmrPushCallBack(mDmrPushCallBack);
		RemotePlayManager.getInstance().setStateChangeCallBack(mStateChangeCallBack);
		RemotePlayManager.getInstance().setDmrModeratorChangeCallBack(this);

	}

	/**
	 * Removes every callback registered in initCallback and clears the PushProcess callback set in
	 * onCreate.
	 */
	private void uninitCallback(){
		RemotePlayManager.getInstance().removeDmrPushCallBack(mDmrPushCallBack);
		RemotePlayManager.getInstance().removeStateChangeCallBack(mStateChangeCallBack);
		RemotePlayManager.getInstance().removeDmrModeratorChangeCallBack(this);
		PushProcess.getInstance().setPushAllowCallBack(null);

	}

	private RemotePlayListener.DmrPushCallBack mDmrPushCallBack;
	private RemotePlayListener.StateChangeCallBack mStateChangeCallBack;

	/**
	 * Tries each non-null IP that has a known render and shows a toast for each failed link.
	 * Returns true when at least one link opened, so an empty list or all failures give false.
	 */
	private boolean connect(){
		boolean bconnect = false;
		for (String ip : mIP) {

			if (ip != null) {
				if (RemotePlayManager.getInstance().getRenderByIP(ip) == null)
					continue;

				boolean connect = mTransfer.connect(ip);
				if (!connect)
					MainApp.makeToast(R.string.message_communication_error);
				if(!connect && !bconnect)
					bconnect = false;
				else
					bconnect = true;
			}
		}
		return bconnect;
	}

	/**
	 * Toggles: while recording it stops through stopRecordStatus or stopRecord depending on
	 * mbNoData; otherwise it starts a new session.
	 */
	private void doRecord(){
		boolean bRecording;

		bRecording = (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING);
		LogUtil.LogD(TAG, "doRecord()  state = " + mCamEngine.getCameraState()
				 + ", data = " + mbNoData);

		if (bRecording) {
				if (mbNoData) {
					stopRecordStatus();
				} else {
					stopRecord();
				}

		} else {
			startRecord();
		}
	}

	/**
	 * Only asks PushProcess for permission; the push itself starts in onPushAllow.
	 */
	private void startPush() {
			PushProcess.getInstance().push(false);

	}

	/**
	 * Stops the local push first, then drops every link 500 ms later via mHandler.
	 */
	private void stopPush(){
		if (mbNoData) {
			stopRecordStatus();
		} else {
			stopRecord();
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				boolean disconnect = mTransfer.disConnectAll();
				LogUtil.LogD("Trans", "disconnect() ---> " + disconnect);
			}
		}, 500);
	}



	/**
	 * A denied push does nothing here. An allowed push starts only when at least one link opened,
	 * and the record button is locked for 3000 ms, replacing the longer lock from the click.
	 */
	@Override
	public void onPushAllow(boolean bAllow) {

		if (bAllow) {
			if(connect()) {
				setBtnRecordEnable(3000);
				doRecord();
			}

		}
	}

	/**
	 * Status 0 shows the unmute image and tags UNMUTE (1); any other status shows the mute image
	 * and tags MUTE (0).
	 */
	private void setMuteBtnStatus(int nStatus){
		if(nStatus==0)
		{
			mBtnMute.setImageResource(R.drawable.btn_preview_unmute);
			mBtnMute.setTag(UNMUTE);
			
		}
		else
		{
			mBtnMute.setImageResource(R.drawable.btn_preview_mute);
			mBtnMute.setTag(MUTE);
			
		}
	}

	/**
	 * When another user holds the moderator role, the pending push dialog is dismissed.
	 */
	@Override
	public void onModeRatorUserChanged(String dmrUUID, String dmcUUID) {
		if (ConfigInit.getDMCModeratorMode() == ConfigInit.MODERATORMODE_OTHER)
			PushProcess.getInstance().dismissDlg();
	}

	/**
	 * Re-enables the record button straight away, without waiting for the delayed runnable.
	 */
	@Override
	public void onSetPushEnabled() {
		if (mBtnRecord != null) mBtnRecord.setEnabled(true);
	}
	
	private Runnable runnable = null;
	/**
	 * A separate handler on the constructing thread, used only for the button re-enable runnable.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Disables the button at once and re-posts the runnable, dropping any pending one, so the last
	 * call's delay wins: a 5000 ms click lock followed by onPushAllow re-enables 3000 ms after the
	 * allow.
	 */
	private void setBtnRecordEnable(long delayMillis) {
		mBtnRecord.setEnabled(false);
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler.postDelayed(runnable, delayMillis);
		}
	}
	
	/**
	 * Cancels any pending button re-enable, stops a running push with its delayed disconnect, and
	 * returns whether a push was running.
	 */
	public boolean keyBack(){

		if (handler != null)
			handler.removeCallbacks(runnable);

		boolean isPushing = (mCamEngine.getCameraState() == CameraState.CAMERA_STATE_RECORDING);

		if (isPushing)
			stopPush();

		return isPushing;
	}
	
}
