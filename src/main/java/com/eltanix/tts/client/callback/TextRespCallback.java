package com.eltanix.tts.client.callback;

/**
 * getVersion(获取语音服务的版本号)、getConf(获取配置项的值)接口回调类
 *
 */
public class TextRespCallback {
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
	 * Receives the text response. It is a no-op until overridden.
	 */
	public void callback(String response) {}
}
