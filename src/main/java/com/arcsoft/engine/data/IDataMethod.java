/*
 * Contract for types that fill themselves from a byte array with parse and turn themselves back
 * into bytes with getBytes.
 */
package com.arcsoft.engine.data;

import com.arcsoft.util.UtilException;

import java.io.UnsupportedEncodingException;

public interface IDataMethod {
	/**
     * 从文件Buffer中解析出来
     * @param bytes 文件Buffer
     * @throws MessageException 解析错误
     */

	public void parse(byte[] bytes) throws MessageException, UtilException ,UnsupportedEncodingException;
	    /**
	     * 转换成二进制Buffer
	     */
	public byte[] getBytes() throws UtilException ,UnsupportedEncodingException;
}
