package com.eltanix.tts.client.callback;

import com.eltanix.tts.client.domain.VideoNamesResp;

/**
 * showWavNames(显示WAV列表)接口回调类
 *
 */
public class ShowVideoNamesCallback {
	/**
	 * 请求数据回调
	 * 
	 * @param bb  请求数据
	 * @param offset 起始数组下标
	 * @param len
	 */
	public void request(byte[] bb,int offset,int len) {	}
	
	/**
	 * 响应数据回调
	 * 
	 * @param bb   响应数据
	 * @param offset
	 * @param len
	 */
	public void response(byte[] bb,int offset,int len) {}
	
	/**
	 * Receives the parsed file list. It is a no-op until a subclass overrides it.
	 */
	public void callback(VideoNamesResp response) {}
}
