package com.arcsoft.hitachi.activity.manager.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.arcsoft.dlna.DMRender;
import com.arcsoft.hitachi.LOG;
import com.arcsoft.hitachi.MainApp;
import com.arcsoft.hitachi.activity.common.SystemUtils;
import com.arcsoft.hitachi.liveviewer.R;
import com.arcsoft.hitachi.provider.ProfileManager;

import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends projector commands one at a time on a single worker thread. Results reach the
 * OnResponseListener on the thread that built this controller.
 */
public class RemoteController {
	public static final String PUSH_TYPE_KEY = "push_type_key";
	public static final String GET_LAN_DMR_IP_KEY = "get_lan_dmr_ip_key";
	private Handler mHandler = null;
	private OnResponseListener mOnResponseListener = null;
	private String mPassword;
	private DMRender mRender = null;

	private byte[] tempCmd = null;
	private boolean bCommandBusy = false;

	/**
	 * A single thread keeps commands in submit order, which the tempCmd resend in
	 * ChangeVolumeThread relies on.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

	public interface OnResponseListener {
		void onResponse(int responseCode, int actionType);

		void onGetVolume(int volumeValue, int volumeMax);

		/**
		 * authentication failed, need new password to authenticate
		 */
		void onAuthentication();
	}

	public RemoteController() {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// MESSAGE_THREAD_START and MESSAGE_THREAD_STOP are handled here, so bCommandBusy
				// changes only on this handler's thread. MESSAGE_AUTHENTICATION and
				// MESSAGE_AUTHENTICATION_ERROR both ask the listener for a new password.
				switch (msg.what) {
				case AbsSocketThread.MESSAGE_SEND_RESPONSE:
					if (mOnResponseListener != null) {
						mOnResponseListener.onResponse(msg.arg1, msg.arg2);
					}
					break;

				case AbsSocketThread.MESSAGE_AUTHENTICATION:
				case AbsSocketThread.MESSAGE_AUTHENTICATION_ERROR:
					if (mOnResponseListener != null) {
						mOnResponseListener.onAuthentication();
					}
					break;

				// a socket command has started
				case AbsSocketThread.MESSAGE_THREAD_START:
					bCommandBusy = true;
					break;

				// a socket command has finished
				case AbsSocketThread.MESSAGE_THREAD_STOP:
					bCommandBusy = false;
					break;

				default:
					break;
				}
			}
		};
	}

	public void dispose() {
		// Commands already queued still run, but any submit after this throws
		// RejectedExecutionException.
		if (mExecutorService != null) {
			mExecutorService.shutdown();
		}
	}

	/**
	 * update dmr renderer
	 */
	public void updateRender(DMRender render) {
		if (render != null) {
			mRender = render;
			// A password held by the renderer wins over the one stored for its UUID. A null render
			// leaves the previous renderer and password in place.
			mPassword = mRender.getPJControlPwd() != null ? mRender.getPJControlPwd() : ProfileManager.getInstance().queryRemotePwdbyUUID(mRender.getUUID());
		}
	}

	/**
	 * update remote password for specified dmr
	 */
	public void updatePassword(String password) {
		mPassword = password;
		// Without a renderer the password is kept in memory only and is not persisted.
		if (mRender != null) {
			mRender.setPJControlPwd(password);
			ProfileManager.getInstance().updateRemotePwdbyUUID(mRender.getUUID(), password);
		}
	}

	public void setOnResponseListener(OnResponseListener onResponseListener) {
		mOnResponseListener = onResponseListener;
	}

	private boolean isOperationAllowed(String dstIp) {
		boolean allow = false;
		LOG.d("", "IP: " + dstIp);
		// A missing IP or bad Wi-Fi is reported with a toast, while a busy state drops the command
		// silently. In both cases the caller gets no result.
		if (TextUtils.isEmpty(dstIp) || !SystemUtils.judgeWifiIsOK()) {
			MainApp.makeToast(R.string.message_no_projector_connected);
		} else {
			if (isCommandBusy()) {
				LOG.d("", "CMD BUSY, IGNORE!!!");
			} else {
				allow = true;
			}
		}
		return allow;
	}

	/**
	 * change input source of the projector
	 * 
	 * @param dstIp
	 * @param cmd
	 *            command to change input source, as a hex string
	 */
	public void changeInputSource(String dstIp, String cmd) {
		if (isOperationAllowed(dstIp)) {
			if (mExecutorService != null) {
				mExecutorService.submit(new ChangeInputSourceThread(dstIp, cmd, mHandler));
			}
		}
	}

	/**
	 * send control button command to specified projector, see
	 * {@link CommandTable.CONTRL_BUTTON}
	 */
	public void sendControlButton(String dstIp, final byte[] cmd) {
		if (isOperationAllowed(dstIp)) {
			if (mExecutorService != null) {
				mExecutorService.submit(new ControlButtonThread(dstIp, cmd, mHandler));
			}
		}
	}

	/**
	 * change volume (increase/decrease) of specified projector
	 * 
	 * @param dstIp
	 * @param action
	 *            VOLUME_ACTION
	 * 
	 * @see VOLUME_ACTION
	 */
	public void changeVolume(String dstIp, VOLUME_ACTION action) {
		if (isOperationAllowed(dstIp)) {
			if (mExecutorService != null) {
				mExecutorService.submit(new ChangeVolumeThread(dstIp, action, mHandler));
			}
		}
	}

	/**
	 * set volume to specified value of specified projector
	 * 
	 * @param dstIp
	 * @param action
	 * @param percent
	 *            , value from 0.0-1.0
	 */
	public void changeVolume(String dstIp, VOLUME_ACTION action, float percent) {
		if (isOperationAllowed(dstIp)) {
			if (mExecutorService != null) {
				mExecutorService.submit(new ChangeVolumeThread(dstIp, action, percent, mHandler));
			}
		}
	}

	/**
	 * get volume from specified projector, the value is reported via
	 * {@link OnResponseListener#onGetVolume(int, int)}
	 */
	public void getVolumeAsync(String dstIp) {
		if (isOperationAllowed(dstIp)) {
			if (mExecutorService != null) {
				mExecutorService.submit(new ChangeVolumeThread(dstIp, VOLUME_ACTION.GET, mHandler));
			}
		}
	}

	/**
	 * send push verification command to specified projector, the result will
	 * notify caller via {@link Handler}.
	 * 
	 * @param dstIp
	 *            destination ip of the projector
	 * @param dstPort
	 *            destination port of the projector
	 * @param cmd
	 *            push verification command
	 * @param type
	 *            kind of verification, see {@link PUSH_ALLOW_TYPE}
	 * @param handler
	 *            receives the result
	 */
	public void sendPusVerification(String dstIp, int dstPort, byte[] cmd, PUSH_ALLOW_TYPE type, Handler handler) {
		if (isOperationAllowed(dstIp)) {
			if (mExecutorService != null) {
				mExecutorService.submit(new PushVerificationThread(dstIp, dstPort, cmd, type, handler));
			}
		}
	}

	public boolean isCommandBusy() {
		return bCommandBusy;
	}

	/**
	 * Clearing it makes the next volume GET read the volume directly, without resending a command
	 * first.
	 */
	public void setTempCommandEmpty() {
		tempCmd = null;
	}

	public enum PUSH_ALLOW_TYPE {
		PUSH_ALLOW, GET_LAN, SET_LAN
	}

	public enum INPUT_SOURCE_TYPE {
		COMPUTER_IN_1, COMPUTER_IN_2, COMPONENT, S_VIDEO, VIDEO, HDMI_1, HDMI_2, USB_TYPE_A, LAN, USB_TYPE_B
	}

	public enum VOLUME_ACTION {
		SET, GET, INCREASE, DECREASE, MUTE
	}

	/**
	 * push verification thread
	 */
	public class PushVerificationThread extends AbsSocketThread {
		private byte[] cmd;
		private PUSH_ALLOW_TYPE type;
		private String dstIp;

		public PushVerificationThread(String dstIp, int dstPort, byte[] cmd, PUSH_ALLOW_TYPE type, Handler handler) {
			super(dstIp, dstPort);
			this.cmd = cmd;
			this.handler = handler;
			this.type = type;
			this.dstIp = dstIp;
		}

		/**
		 * sends the command and reports the result, depending on the type, to
		 * the handler
		 */
		@Override
		public int handleSocketCommand(Socket socketClient) {
			int rsp;
			// Results go to the handler given by the caller. The push type is always stored under
			// PUSH_TYPE_KEY in the message data.
			Message msg = handler.obtainMessage();
			byte[] response;
			// SET_LAN is the only type sent through sendProjectControl with the password; the
			// others are written with writeCommand.
			if (type != PUSH_ALLOW_TYPE.SET_LAN) {
				response = super.writeCommand(socketClient, this.cmd);
			} else {
				response = sendProjectControl(socketClient, mPassword, cmd);
			}
			rsp = checkResponseCode(response);

			Bundle bundle = new Bundle();
			// different actions for different types of push verification
			switch (type) {
			case PUSH_ALLOW:
				// Codes REPLY_NAK or REPLY_ERROR report MESSAGE_PUSH_VERIFICATION_NAK. Any code
				// other than REPLY_DATA, or a reply of two bytes or fewer, reports
				// MESSAGE_PUSH_VERIFICATION_ERROR. Otherwise byte 1 decides between
				// MESSAGE_PUSH_VERIFICATION_ALLOW and MESSAGE_PUSH_VERIFICATION_NOTALLOW.
				if (rsp == CommandTable.REPLY_NAK || rsp == CommandTable.REPLY_ERROR) {
					msg.what = MESSAGE_PUSH_VERIFICATION_NAK;
				} else if (rsp != CommandTable.REPLY_DATA || response.length <= 2) {
					msg.what = MESSAGE_PUSH_VERIFICATION_ERROR;
				} else {
					msg.what = response[1] == CommandTable.PUSH_VERIFICATION.PUSH_REPLY_ALLOW[1] ? MESSAGE_PUSH_VERIFICATION_ALLOW : MESSAGE_PUSH_VERIFICATION_NOTALLOW;
				}
				break;
			case GET_LAN:
				// Only a REPLY_DATA reply longer than two bytes adds the IP under GET_LAN_DMR_IP_KEY.
				// Every other reply reports MESSAGE_LAN_CHANNEL.
				if (rsp == CommandTable.REPLY_DATA && response.length > 2) {
					bundle.putString(GET_LAN_DMR_IP_KEY, dstIp);
					msg.what = response[1] == CommandTable.PUSH_VERIFICATION.GET_LAN_REPLY_YES[1] ? MESSAGE_LAN_CHANNEL : MESSAGE_NOT_LAN_CHANNEL;
				} else {
					msg.what = MESSAGE_LAN_CHANNEL;
				}
				break;
			case SET_LAN:
				msg.what = (rsp == CommandTable.REPLY_AUTHEN_ERROR) ? MESSAGE_AUTHENTICATION_ERROR : MESSAGE_SET_LAN_ACK;
				break;
			default:
				break;
			}
			bundle.putSerializable(RemoteController.PUSH_TYPE_KEY, type);
			msg.setData(bundle);

			handler.sendMessage(msg);
			return 0;
		}

		/**
		 * make corresponding reports to Handler for different types
		 */
		@Override
		public void onSocketCreateFailed() {
			super.onSocketCreateFailed();
			Message msg = handler.obtainMessage();
			switch (type) {
			case PUSH_ALLOW:
				msg.what = MESSAGE_PUSH_VERIFICATION_ERROR;
				break;
			case GET_LAN:
				msg.what = MESSAGE_LAN_CHANNEL;
				break;
			case SET_LAN:
				msg.what = MESSAGE_SET_LAN_ACK;
				break;
			default:
				break;
			}
			// On socket failure the type travels in msg.obj with no bundle, unlike the success
			// path, so receivers must check both.
			msg.obj = type;
			handler.sendMessage(msg);
		}
	}

	public class ControlButtonThread extends AbsSocketThread {
		private byte[] cmd;

		public ControlButtonThread(String dstIp, byte[] cmd, Handler handler) {
			super(dstIp, handler);
			this.cmd = cmd;
			// Recorded at construction on the caller's thread. A later volume GET resends this
			// button even if its socket could not be opened.
			tempCmd = cmd;
		}

		@Override
		public int handleSocketCommand(Socket socketClient) {
			int rsp;
			byte[] response;
			response = sendProjectControl(socketClient, mPassword, cmd);
			rsp = checkResponseCode(response);
			// This is a reference comparison, so only the BTN_POWER_TOGGLE array itself triggers
			// the volume sync, not a copy with equal bytes.
			if (cmd == CommandTable.CONTRL_BUTTON.BTN_POWER_TOGGLE && rsp == CommandTable.REPLY_ACK) {
				// after toggling power, sync the projector's volume
				response = writeCommand(socketClient, CommandTable.VOLUME.GET);
				rsp = checkResponseCode(response);
				if (rsp == CommandTable.REPLY_DATA && response.length > 1) {
					final int value = response[1];
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnResponseListener != null) {
								// VOLUME.MAX is the same full scale that SET uses, so listeners
								// receive the volume out of VOLUME.MAX.
								mOnResponseListener.onGetVolume(value, CommandTable.VOLUME.MAX);
							}
						}
					});
				}
			}
			return rsp;
		}
	}

	public class ChangeVolumeThread extends AbsSocketThread {
		private VOLUME_ACTION action = VOLUME_ACTION.INCREASE;
		private float percent;

		public ChangeVolumeThread(String dstIp, VOLUME_ACTION action, float percent, Handler handler) {
			super(dstIp, handler);
			this.action = action;
			this.percent = percent;
		}

		public ChangeVolumeThread(String dstIp, VOLUME_ACTION action, Handler handler) {
			super(dstIp, handler);
			this.action = action;
		}

		@Override
		public int handleSocketCommand(Socket socketClient) {
			int rsp;
			byte[] response = null;
			// different actions for different volume operations
			if (action == VOLUME_ACTION.SET) {
				// The cast truncates: 0.5 gives index 24 and 0.99 gives 47. 1.0 gives 48, so
				// SET_VALUE must hold 49 entries, and a percent outside 0.0-1.0 throws out of
				// bounds.
				int index = (int) (percent * CommandTable.VOLUME.MAX);
				response = sendProjectControl(socketClient, mPassword, CommandTable.VOLUME.SET_VALUE[index]);
				// record temporary command
				tempCmd = CommandTable.VOLUME.SET_VALUE[index];
			} else if (action == VOLUME_ACTION.INCREASE) {
				response = sendProjectControl(socketClient, mPassword, CommandTable.VOLUME.INCREMENT);
				// record temporary command
				tempCmd = CommandTable.VOLUME.INCREMENT;
			} else if (action == VOLUME_ACTION.DECREASE) {
				response = sendProjectControl(socketClient, mPassword, CommandTable.VOLUME.DECREMENT);
				// record temporary command
				tempCmd = CommandTable.VOLUME.DECREMENT;
			} else if (action == VOLUME_ACTION.GET) {
				// if a temporary command exists (another command was executed
				// before getting volume), it is resent first so that the volume
				// read afterwards is not a stale value from before that command
				// was processed by the projector
				if (tempCmd != null) {
					response = sendProjectControl(socketClient, mPassword, tempCmd);
					// expect the resent command to succeed
					rsp = checkResponseCode(response);
					// On failure tempCmd is kept, so the next GET tries the resend again.
					if (rsp != CommandTable.REPLY_ACK) {
						return rsp;
					}
					tempCmd = null;
				}
				response = sendProjectControl(socketClient, mPassword, CommandTable.VOLUME.GET);
				if (checkResponseCode(response) == CommandTable.REPLY_DATA && response.length > 1) {
					final int value = response[1];
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnResponseListener != null) {
								mOnResponseListener.onGetVolume(value, CommandTable.VOLUME.MAX);
							}
						}
					});
				}
			}
			rsp = checkResponseCode(response);
			return rsp;
		}
	}

	public class ChangeInputSourceThread extends AbsSocketThread {
		private String cmd = "";

		public ChangeInputSourceThread(String dstIp, String cmd, Handler handler) {
			super(dstIp, handler);
			this.cmd = cmd;
		}

		@Override
		public int handleSocketCommand(Socket socketClient) {
			int rsp;
			byte[] response;
			byte[] byteCMD = CommandTable.HexString2Bytes(cmd);
			// record temporary command
			tempCmd = byteCMD;
			response = sendProjectControl(socketClient, mPassword, byteCMD);
			// after changing input source, sync its volume
			rsp = checkResponseCode(response);
			if (rsp == CommandTable.REPLY_ACK) {
				response = writeCommand(socketClient, CommandTable.VOLUME.GET);
				rsp = checkResponseCode(response);
				if (rsp == CommandTable.REPLY_DATA && response.length > 1) {
					final int value = response[1];
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mOnResponseListener != null) {
								mOnResponseListener.onGetVolume(value, CommandTable.VOLUME.MAX);
							}
						}
					});
				}
			}

			return rsp;
		}
	}
}
