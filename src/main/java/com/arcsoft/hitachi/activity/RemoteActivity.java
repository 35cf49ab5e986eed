/*
 * Runs the remote-control screen for a networked projector chosen from the DLNA renderers this
 * device is connected to. Button presses become command bytes or volume requests sent through a
 * RemoteController to the address from getRemoteIp(). Replies come back through its listener to
 * update the volume bar, ask for a password or show an error toast. An InputListManager supplies
 * the projector's input sources for the grid, and a render-change broadcast or a moderator change
 * closes the screen. updateRender must run after initInputManager and initRemoteController, which
 * onCreate ensures by calling them before findView.
 */
package com.arcsoft.hitachi.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.ConfigInit;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.OEMConfig;
import com.arcsoft.hitachi.Resolution;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.activity.content.view.RemoteInputSourceView;
import com.arcsoft.hitachi.activity.content.view.TitleActionBar;
import com.arcsoft.hitachi.activity.dialog.CustomDialog;
import com.arcsoft.hitachi.activity.dialog.DMRenderDialog;
import com.arcsoft.hitachi.activity.dialog.PresentationPwdDialog;
import com.arcsoft.hitachi.activity.manager.RemotePlayManager;
import com.arcsoft.hitachi.activity.manager.remote.InputListManager;
import com.arcsoft.hitachi.activity.manager.remote.InputListParser;
import com.arcsoft.hitachi.activity.manager.remote.RemotePlayListener;
import com.arcsoft.hitachi.activity.manager.socket.CommandTable;
import com.arcsoft.hitachi.activity.manager.socket.RemoteController;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hrme.entity.IXServerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles the buttons through one shared onClick, and closes itself when the moderator of a render
 * changes.
 */
public class RemoteActivity extends AbsNfcActivity implements View.OnClickListener, RemotePlayListener.DmrModeratorChangeCallBack {

	private static final String TAG = "RemoteActivity";

	/**
	 * Message codes for mHandler: the repeating volume step while a volume button is held, the
	 * input-grid refresh, and the delayed volume read after a power toggle.
	 */
	private static final int MESSAGE_UPDATE_VOLUME = 1;
	private static final int MESSAGE_UPDATE_INPUT_SOURCE = 2;
	private static final int MESSAGE_GET_VOLUME = 3;

	/**
	 * Delays in milliseconds: 300 between repeated volume steps, and 30 seconds from a power
	 * toggle to the volume re-read.
	 */
	private static final int TIMER_UPDATE_VOLUME = 300;
	private static final int TIMER_GET_VOLUME_FOR_POWER = 30 * 1000;

	/**
	 * Request code used both to start RemoteInputSourceActivity and to recognise its result in
	 * onActivityResult.
	 */
	public static final int REQUEST_INPUT_SOURCE_CUSTOM = 0x0701;

	private TitleActionBar mTitleActionBar;
	private TitleActionBar.ClickListener mClickListener;
	private RemoteInputSourceView mInputSourceView;
	private RemoteController mRemoteController;

	private InputListManager mInputListManager;
	private PresentationPwdDialog mRemotePasswordDialog;

	private InputListParser.PJInfo mPJInfo;
	private View mCtrlUp, mCtrlDown, mCtrlLeft, mCtrlRight;
	private View mMenu, mReset, mCtrlEnter;
	private TextView mWeb, mPower, mBlank, mFreeze, mMute;
	private TextView mDevice;
	private ImageView mSoundOff, mSoundOn;
	private SeekBar mSeekBar;

	private DMRenderDialog mRenderDialog;
	private RenderBroadcastReceiver mRenderReceiver;
	/**
	 * Connected renders the user can switch between; filled in findView only when more than one
	 * render is connected, and shrunk by the broadcast receiver when one goes away.
	 */
	private List<IXServerInfo> serverInfoList = new ArrayList<IXServerInfo>();
	private View mContentView;

	/**
	 * Created during activity construction, so messages run on the main thread; this lets
	 * callbacks from other threads post view updates here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case MESSAGE_UPDATE_VOLUME:
					
					doVolumeChanged(msg.arg1);

					int max = mSeekBar.getMax();
					int nowProgress = mSeekBar.getProgress();

					// Sends the bar's position as an absolute fraction rather than one step, so
					// the projector follows the bar; with max 40 and progress 10 it sends 0.25. A
					// max of zero would divide by zero, so nothing is sent then.
					if (max != 0 && mRemoteController != null) {
						mRemoteController.changeVolume(getRemoteIp(), RemoteController.VOLUME_ACTION.SET, (1.0f * nowProgress) / max);
					}

					// keep repeating while the volume button is held
					sendVolumeMessage(msg.arg1);

					break;

				case MESSAGE_UPDATE_INPUT_SOURCE:

					updateInputView();
					break;

				// Clears the controller's pending temporary command before asking for the volume,
				// as updateRender also does.
				case MESSAGE_GET_VOLUME:

					if (mRemoteController != null) {
						mRemoteController.setTempCommandEmpty();
						mRemoteController.getVolumeAsync(getRemoteIp());
					}
					break;

				default:
					break;
			}
		}
	};

	private DMRender mRender;

	private DMRenderDialog.RenderSelectedListener mRenderSelectedListener = new DMRenderDialog.RenderSelectedListener() {
		@Override
		public void onRenderSelected(DMRender render) {
			updateRender(render);
		}
	};
	/**
	 * Drops updates for any render other than the current one, then hands the grid refresh to
	 * mHandler so it runs on the main thread.
	 */
	private InputListManager.IUpdatedListener mUpdatedListener = new InputListManager.IUpdatedListener() {
		@Override
		public void onInputUpdated(String uuid, InputListParser.PJInfo info) {

			if (mRender.getUUID().equals(uuid)) {
				mPJInfo = info;

				mHandler.sendEmptyMessage(MESSAGE_UPDATE_INPUT_SOURCE);
			}
		}
	};

	/**
	 * Order matters: the input manager and controller must exist before findView calls
	 * updateRender, and views must be found before setListener attaches to them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote);
		initInputManager();
		initRemoteController();
		setupTitle();
		findView();
		initCustomView();
		setListener();

		// Applies the width rule once for the orientation at start-up.
		handlerConfigurationChanged(getResources().getConfiguration());

		// Registers for render-change broadcasts only once; onDestroy unregisters it and clears
		// the field.
		if (mRenderReceiver == null) {
			mRenderReceiver = new RenderBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.arcsoft.dlnaengine.renderchanged");
			registerReceiver(mRenderReceiver, filter);
		}

		RemotePlayManager.getInstance().setDmrModeratorChangeCallBack(this);
	}

	/**
	 * Builds the title bar with the draw and projector-control buttons hidden; back leaves the
	 * screen.
	 */
	private void setupTitle() {
		ViewGroup titleContainer = (ViewGroup)findViewById(R.id.title_container);
		mTitleActionBar = new TitleActionBar(this);
		mTitleActionBar.setBtnVisibility(R.id.title_draw, View.GONE);
		mTitleActionBar.setBtnVisibility(R.id.title_projector_control, View.GONE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		titleContainer.addView(mTitleActionBar.getView(), lp);
		final ImageView moreView = (ImageView)mTitleActionBar.getView().findViewById(R.id.title_more);
		moreView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the input-source editor only after input info has arrived, passing the
				// render's UUID (empty if none) and the current input list.
				if(mPJInfo != null){
					Intent intent = new Intent(v.getContext(), RemoteInputSourceActivity.class);
					intent.putExtra("input_dmr_uuid", mRender == null ? "" : mRender.getUUID());
					intent.putParcelableArrayListExtra("input_source", mPJInfo.input);
					RemoteActivity.this.startActivityForResult(intent, REQUEST_INPUT_SOURCE_CUSTOM);
				}
			}
		});
		mClickListener = new TitleActionBar.ClickListener() {
			@Override
			public void onRemoteButtonClick(View view) {
			}

			@Override
			public void onPushButtonClick(View view) {

			}

			@Override
			public void onSwitchButtonClick(View view) {
			}

			@Override
			public void onMoreButtonClick(View view) {

			}

			@Override
			public void onBackButtonClick(View view) {
				onBackPressed();
				finish();
			}
		};
		mTitleActionBar.setTitleName(getString(R.string.projectorcontrol));
		mTitleActionBar.setClickListener(mClickListener);
	}

	private void findView() {
		mContentView = (View)findViewById(R.id.remote_content_area);
		mDevice = (TextView) findViewById(R.id.remote_device);

		// Picks the render to control. It defaults to the recorded UUID. With more than one
		// connected render, it prefers the stored control UUID, else the first connected entry.
		String uuid = ConfigInit.getRecordDmrUuid();
		if (RemotePlayManager.getMulticastManager().getConnectedDMRenderCount() > 1) {
			List<IXServerInfo> serverInfos = RemotePlayManager.getInstance().getRenderList(this);
			if (serverInfos != null) {
				for (IXServerInfo ixServerInfo : serverInfos) {
					if (MainApp.isConnected(ixServerInfo)) {
						serverInfoList.add(ixServerInfo);
					}
				}
			}
			if (ConfigInit.getControlDmrUUID() != null) {
				uuid = ConfigInit.getControlDmrUUID();
			} else if (serverInfoList != null && serverInfoList.size() > 0) {
				uuid = serverInfoList.get(0).getUUId();
			}
		}

		// A null render leaves mRender unset and only shows a toast, so later calls fall back to
		// an empty address.
		DMRender render = RemotePlayManager.getInstance().getRenderByUUID(uuid);
		updateRender(render);
		
		mSoundOff = (ImageView) findViewById(R.id.remote_sound_off);
		mSoundOn = (ImageView) findViewById(R.id.remote_sound_on);
		mSeekBar = (SeekBar) findViewById(R.id.progressbar_updown);
		// These are placeholder values (half of VOLUME.MAX) until onGetVolume replaces both max
		// and progress with the projector's own numbers.
		mSeekBar.setMax(CommandTable.VOLUME.MAX);
		mSeekBar.setProgress(24);

		mPower = (TextView) findViewById(R.id.remote_control_standby);
		mBlank = (TextView) findViewById(R.id.remote_control_blank);
		mFreeze = (TextView) findViewById(R.id.remote_control_freeze);
		mMute = (TextView) findViewById(R.id.remote_control_mute);

		mCtrlUp = (View) findViewById(R.id.remote_control_btn_up);
		mCtrlDown = (View) findViewById(R.id.remote_control_btn_down);
		mCtrlLeft = (View) findViewById(R.id.remote_control_btn_left);
		mCtrlRight = (View) findViewById(R.id.remote_control_btn_right);
		mCtrlEnter = (View) findViewById(R.id.remote_control_btn_enter);
		
		mReset = (View) findViewById(R.id.remote_control_reset);
		mMenu = (View) findViewById(R.id.remote_control_menu);

		mWeb = (TextView) findViewById(R.id.remote_control_web);
	}

	/**
	 * Sizes the input-source grid. On phones it uses the shorter screen side minus a margin on
	 * each side, e.g. 720 by 1280 with a 16 px margin gives 688. On tablets it uses a fixed layout
	 * width instead.
	 */
	private void initCustomView() {

		RelativeLayout remote_input_source = (RelativeLayout) findViewById(R.id.remote_input_source_group);

		mInputSourceView = new RemoteInputSourceView(this);

		int containerWidth;
		int contentMargin = 0;

		if (!SystemUtils.isTablet(this)) {
			Resolution resolution = new Resolution(this);
			containerWidth = Math.min(resolution.getScreenWidth(), resolution.getScreenHeight());
			contentMargin = (int) getResources().getDimension(R.dimen.remote_button_leftright_margin);
		} else {
			containerWidth = (int)getResources().getDimension(R.dimen.tablet_remote_layout_width);
			contentMargin = (int) getResources().getDimension(R.dimen.remote_button_leftright_margin);
		}

		int viewWidth = containerWidth - contentMargin * 2;
		GridView girdView = mInputSourceView.createView(viewWidth, remote_input_source);
		girdView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InputListParser.InputInfo is = mInputSourceView.getInputSource(position);
				if (is != null && mRemoteController != null) {
					String command = is.command;
					// Drops the first two characters of the stored command before sending, so each
					// command is expected to be at least two characters long.
					mRemoteController.changeInputSource(getRemoteIp(), command.substring(2));
				}
			}
		});
	}
	
	private void setListener() {
		mDevice.setOnClickListener(this);
		mPower.setOnClickListener(this);
		mBlank.setOnClickListener(this);
		mFreeze.setOnClickListener(this);
		mMute.setOnClickListener(this);

		// Each button's tag holds its command bytes, which onClick casts back to byte[] and sends;
		// a new command button needs both a tag here and a case in onClick.
		mPower.setTag(CommandTable.CONTRL_BUTTON.BTN_POWER_TOGGLE);
		mBlank.setTag(CommandTable.CONTRL_BUTTON.BTN_BLANK_TOGGLE);
		mFreeze.setTag(CommandTable.CONTRL_BUTTON.BTN_FREEZE_TOGGLE);
		mMute.setTag(CommandTable.CONTRL_BUTTON.BTN_MUTE_TOGGLE);
		
		mWeb.setOnClickListener(this);

		mCtrlUp.setOnClickListener(this);
		mCtrlDown.setOnClickListener(this);
		mCtrlLeft.setOnClickListener(this);
		mCtrlRight.setOnClickListener(this);
		mCtrlEnter.setOnClickListener(this);

		mReset.setOnClickListener(this);
		mMenu.setOnClickListener(this);
		
		mCtrlUp.setTag(CommandTable.CONTRL_BUTTON.BTN_UP);
		mCtrlDown.setTag(CommandTable.CONTRL_BUTTON.BTN_DOWN);
		mCtrlLeft.setTag(CommandTable.CONTRL_BUTTON.BTN_LEFT);
		mCtrlRight.setTag(CommandTable.CONTRL_BUTTON.BTN_RIGHT);
		mCtrlEnter.setTag(CommandTable.CONTRL_BUTTON.BTN_ENTER);

		mReset.setTag(CommandTable.CONTRL_BUTTON.BTN_RESET);
		mMenu.setTag(CommandTable.CONTRL_BUTTON.BTN_MENU);
		
		mSoundOff.setOnClickListener(this);
		// Press schedules the first repeating step after 300 ms; release or cancel removes any
		// pending step, so a short tap sends no repeat.
		mSoundOff.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						sendVolumeMessage(-1);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						removeVolumeMessage();
						break;
				}

				// Returning false leaves the touch to the view's own handling, so a tap still
				// reaches onClick for a single INCREASE or DECREASE.
				return false;
			}
		});
		mSoundOn.setOnClickListener(this);
		mSoundOn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						sendVolumeMessage(1);
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						removeVolumeMessage();
						break;
				}

				return false;
			}
		});

		// Only the final position is sent, when the user lifts the finger, not each intermediate
		// change.
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int max = seekBar.getMax();
				int nowProgress = seekBar.getProgress();

				if (max != 0 && mRemoteController != null) {
					mRemoteController.changeVolume(getRemoteIp(), RemoteController.VOLUME_ACTION.SET, (1.0f * nowProgress) / max);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	private void initInputManager() {
		mInputListManager = new InputListManager();
		mInputListManager.setUpdatedListener(mUpdatedListener);
	}

	private void uninitInputManager() {
		mInputListManager.setUpdatedListener(null);
		mInputListManager = null;
	}

	/**
	 * Replies update the volume bar, start the password prompt or report errors.
	 */
	private void initRemoteController() {
		mRemoteController = new RemoteController();
		mRemoteController.setOnResponseListener(new RemoteController.OnResponseListener() {
			@Override
			public void onGetVolume(int nowDegree, int maxDegree) {
				if (mSeekBar != null) {
					mSeekBar.setMax(maxDegree);
					mSeekBar.setProgress(nowDegree);
				}
			}

			@Override
			public void onAuthentication() {
				// Reuses an open prompt but replaces its listeners. Both OK and cancel dismiss it
				// and clear the field, so the next request builds a new dialog.
				if (mRemotePasswordDialog == null) {
					mRemotePasswordDialog = new PresentationPwdDialog(RemoteActivity.this);
				}
				mRemotePasswordDialog.setSelectOKListenerEx(new CustomDialog.SelectOkListenerEx() {
					@Override
					public void onSelectOK(Dialog dialog, Object userdata) {

						// The password is stored and the volume read is retried right away, which
						// tests the new password.
						String password = (String) userdata;
						if (mRemoteController != null) {
							mRemoteController.updatePassword(password);
							mRemoteController.getVolumeAsync(getRemoteIp());
						}
						mRemotePasswordDialog.dismiss();
						mRemotePasswordDialog = null;
					}
				});
				mRemotePasswordDialog.setSelectCancelListener(new CustomDialog.SelectCancelListener() {
					@Override
					public void onSelectCancel(Dialog dialog) {
						mRemotePasswordDialog.dismiss();
						mRemotePasswordDialog = null;
					}
				});
				mRemotePasswordDialog.show(mRender, R.string.remote_authentication_password);
			}

			@Override
			public void onResponse(int err, int command) {
				LOG.d(TAG, "response = " + err);
				// Any negative code, and codes REPLY_NAK and REPLY_ERROR, show the same error toast.
				// All other codes are only logged.
				if (err < 0) {
					MainApp.makeToast(R.string.error_projector_control);
				} else {

					switch (err) {
						case CommandTable.REPLY_NAK:
						case CommandTable.REPLY_ERROR:
							MainApp.makeToast(R.string.error_projector_control);
							break;
					}
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * On phones the content area fills the parent width in either orientation; tablets keep the
	 * layout's width.
	 */
	private void handlerConfigurationChanged(Configuration newConfig) {

		if (!SystemUtils.isTablet(this)) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.FILL_PARENT;
				mContentView.setLayoutParams(lp);
			} else {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)mContentView.getLayoutParams();
				lp.width = ViewGroup.LayoutParams.FILL_PARENT;
				mContentView.setLayoutParams(lp);
			}
		}
	}

	private void updateInputView() {
		if (mPJInfo != null) {
			mInputSourceView.setInputSource(mPJInfo);
		}
	}

	/**
	 * Returns the test address if OEMConfig supplies one, otherwise the current render's IP, or an
	 * empty string when no render is set.
	 */
	private String getRemoteIp() {

		String remoteIp = OEMConfig.readTestConfig();
		if (remoteIp == null) {
			remoteIp = mRender != null ? mRender.getIp() : "";
		}

		return remoteIp;
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		switch (viewID) {
		// The render picker opens only when more than one render is connected, which is also the
		// only case where serverInfoList was filled.
		case R.id.remote_device:
			if (RemotePlayManager.getMulticastManager()
					.getConnectedDMRenderCount() > 1) {
				if (mRenderDialog == null) {
					mRenderDialog = new DMRenderDialog(this);
					mRenderDialog
							.setRenderSelectedListener(mRenderSelectedListener);
				}
				mRenderDialog.show();
				mRenderDialog.setIXServerInfoList(serverInfoList);
				mRenderDialog.setRenderSelected(mRender);
			}
			break;
		// Opens the projector's web page in a browser, and does nothing when no address is known.
		case R.id.remote_control_web: {
			String remoteIp = getRemoteIp();
			if (!TextUtils.isEmpty(remoteIp)) {
				Uri uri = Uri.parse("http://" + remoteIp);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		}
			break;
		// Without a break this case falls through, so the power toggle is also sent below.
		// Removing first keeps a single pending read after repeated presses.
		case R.id.remote_control_standby: {
			// re-read the volume once the projector has changed power state
			mHandler.removeMessages(MESSAGE_GET_VOLUME);
			mHandler.sendEmptyMessageDelayed(MESSAGE_GET_VOLUME,
					TIMER_GET_VOLUME_FOR_POWER);
		}
		case R.id.remote_control_blank:
		case R.id.remote_control_freeze:
		case R.id.remote_control_mute:
		case R.id.remote_control_btn_up:
		case R.id.remote_control_btn_left:
		case R.id.remote_control_btn_enter:
		case R.id.remote_control_btn_down:
		case R.id.remote_control_btn_right:
		case R.id.remote_control_reset:
		case R.id.remote_control_menu:
			// Sends the command bytes stored in the pressed view's tag.
			if (mRemoteController != null) {
				mRemoteController.sendControlButton(getRemoteIp(),
						(byte[]) v.getTag());
			}
			break;

		// A single tap moves the bar one step locally and asks the projector for a relative
		// change.
		case R.id.remote_sound_off:
			doVolumeChanged(-1);
			if (mRemoteController != null) {
				mRemoteController.changeVolume(getRemoteIp(),
						RemoteController.VOLUME_ACTION.DECREASE);
			}
			break;
		case R.id.remote_sound_on:
			doVolumeChanged(1);
			if (mRemoteController != null) {
				mRemoteController.changeVolume(getRemoteIp(),
						RemoteController.VOLUME_ACTION.INCREASE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each message carries its step, -1 or 1, in arg1, and the handler re-sends it until
	 * removeVolumeMessage runs.
	 */
	private void sendVolumeMessage(int incDec) {
		final Message msg = mHandler.obtainMessage();
		msg.what = MESSAGE_UPDATE_VOLUME;
		msg.arg1 = incDec;
		mHandler.sendMessageDelayed(msg, TIMER_UPDATE_VOLUME);
	}

	private void removeVolumeMessage() {
		mHandler.removeMessages(MESSAGE_UPDATE_VOLUME);
	}

	/**
	 * Moves the bar by incDec and clamps it to 0 through max. With max 40, progress 40 plus 1
	 * stays 40 and progress 0 minus 1 stays 0.
	 */
	private void doVolumeChanged(int incDec) {
		int max = mSeekBar.getMax();
		int nowProgress = mSeekBar.getProgress();
		int progress = Math.min(Math.max(nowProgress + incDec, 0), max);
		mSeekBar.setProgress(progress);
	}

	/**
	 * Switching render reloads its input list, points the controller at it, requests its volume,
	 * and stores its UUID as the control UUID so findView picks it next time.
	 */
	private void updateRender(DMRender render) {
		if (render == null) {
			MainApp.makeToast(R.string.message_no_projector_connected);
			return;
		}
		mRender = render;
		mDevice.setText(mRender.getFriendName());
		mInputListManager.fetchInputInfo(mRender.getUUID(), getRemoteIp());
		mRemoteController.updateRender(mRender);
		mRemoteController.setTempCommandEmpty();
		mRemoteController.getVolumeAsync(getRemoteIp());
		ConfigInit.setControlDmrUUID(mRender.getUUID());
	}

	/**
	 * Removing every pending message stops a queued volume step or delayed volume read from
	 * running after teardown. Then the controller, receiver, dialog and listeners are released.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mHandler.removeCallbacksAndMessages(null);

		if (mRemoteController != null) {
			mRemoteController.dispose();
		}
		if (mRenderReceiver != null) {
			unregisterReceiver(mRenderReceiver);
			mRenderReceiver = null;
		}
		if (mRenderDialog != null) {
			mRenderDialog.dismiss();
			mRenderDialog = null;
		}
		uninitInputManager();
		RemotePlayManager.getInstance().removeDmrModeratorChangeCallBack(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Applies the edited input list only when it differs from the current one, saves it
		// through the manager and refreshes the grid.
		if (resultCode == RESULT_OK && requestCode == REQUEST_INPUT_SOURCE_CUSTOM ) {
			ArrayList<InputListParser.InputInfo> input = data.getParcelableArrayListExtra("input_source");
			if (mPJInfo != null && input != null && !mPJInfo.input.equals(input)) {
				mPJInfo.input = input;
				mInputListManager.updateInputInfo(mPJInfo);
				mHandler.sendEmptyMessage(MESSAGE_UPDATE_INPUT_SOURCE);
			}
		}
	}
	/**
	 * Reacts only to type 2 broadcasts. If the UUID is the current render the screen closes;
	 * otherwise the matching entry leaves the picker list, stopping after the first match.
	 */
	private class RenderBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("com.arcsoft.dlnaengine.renderchanged")) {
				String uuid = intent.getStringExtra("dmruuid");
				int type = intent.getIntExtra("type", -1);
				if (type == 2) {
					if (mRender != null && mRender.getUUID().equals(uuid)) {
						RemoteActivity.this.finish();
					} else if (serverInfoList != null) {
						for (IXServerInfo ixServerInfo : serverInfoList) {
							if (ixServerInfo.getUUId().equals(uuid)) {
								serverInfoList.remove(ixServerInfo);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Closes the screen on any moderator change, whatever the UUIDs.
	 */
	@Override
	public void onModeRatorUserChanged(String dmrUUID, String dmcUUID) {
		finish();
	}
}
