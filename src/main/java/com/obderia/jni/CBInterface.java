package com.obderia.jni;

/**
 * 接收到DMC发送的命令Callback
 */
public interface CBInterface
{
	/**
	 * @Description:接收来自DMC的信令Callback
	 * @param:@param dmcUUID
	 * @param:@param cmdData
	 * @param:@param cmdLength
	 * @return:void
	 */
	public void cmdRecvCallback(String dmcUUID, byte[] cmdData, long cmdLength);
}
