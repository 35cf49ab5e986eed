/*
 * Callbacks a listener receives about a media renderer. Most methods report the outcome of a
 * single action: a result code, any returned data such as media, transport, position, settings or
 * protocol info, volume or mute state, and a userData int. OnMediaInfoChanged, OnCommand and
 * OnCommonInfo have no result code; they carry an event with render UUID, name and value, a
 * command with two strings and a long, or a key and value.
 */
package com.arcsoft.hrme.entity;

import com.arcsoft.adk.atv.MRCPCallback;

public abstract interface IRenderStatusListener {

	public abstract void OnGetMeidaInfo(int result,
			MRCPCallback.DataOnGetMediaInfo mediaInfo,
			int userData);

	public abstract void OnGetCurrentTransportActions(int result,
			String actions, int userData);

	public abstract void OnGetTransportInfo(int result,
			MRCPCallback.DataOnGetTransportInfo transportInfo,
			int userData);

	public abstract void OnGetPositionInfo(int result,
			MRCPCallback.DataOnGetPositionInfo positionInfo,
			int userData);

	public abstract void OnGetTransportSettings(int result,
			MRCPCallback.DataOnGetTransportSettings transportSettings,
			int userData);

	public abstract void OnGetProtocolInfo(int result,
			MRCPCallback.DataOnGetProtocolInfo protocolInfo,
			int userData);

	public abstract void OnMediaPlay(int result, int userData);

	public abstract void OnMediaStop(int result, int userData);

	public abstract void OnMediaPause(int result, int userData);

	public abstract void OnMediaSeek(int result, int userData);

	public abstract void OnMediaNext(int result, int userData);

	public abstract void OnMediaPrevious(int result, int userData);

	public abstract void OnSetAVTransportURI(int result, int userData);

	public abstract void OnMediaInfoChanged(int eventType, String renderUUID,
			String name, String value);

	public abstract void OnGetVolume(int result, int volume, int userData);

	public abstract void OnSetVolume(int result, int userData);

	public abstract void OnSetMute(int result, int userData);

	public abstract void OnGetMute(int result, boolean mute,
			int userData);

	public abstract void OnCommand(int command, String firstArg,
			String secondArg, long value);

	public abstract void OnCommonInfo(String key, String value);
}
