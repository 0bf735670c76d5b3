/*
 * Receives a slice of a byte array: len bytes starting at offset.
 */
package com.eltanix.tts.client.callback;

/**
 * 字节数组回调接口
 *
 */
public interface ByteArrayCallback {
	public void callback(byte[] bb,int offset,int len);
}
