package com.arcsoft.mobilecamera.define;

/**
 * 编码器编码完成回调接口
 */
public interface IEncodedCallback {

	/**
	 * 编码完成回调方法
	 * @param dataType 音视频轨道类型索引
	 * @param buffer 对应的字节数组
	 * @param length 长度
	 */
	void onEncodedFrame(int dataType, byte[] buffer, int length);
}
