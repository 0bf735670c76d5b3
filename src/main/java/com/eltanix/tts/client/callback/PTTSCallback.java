package com.eltanix.tts.client.callback;

import com.eltanix.tts.client.domain.PTTSErrResponse;

/**
 * tts(语音合成)接口回调类
 *
 */
public class PTTSCallback {
	
	/**
	 * 请求数据回调
	 * 
	 * @param bb
	 * @param offset 本次数据的位置于bb中offset下标开始
	 * @param len
	 */
	public void request(byte[] bb,int offset,int len) {}
	
	/**
	 * 响应数据回调
	 * 
	 * @param bb 响应数据
	 * @param offset
	 * @param len
	 */
	public void response(byte[] bb,int offset,int len) {}
	
	/**
	 * 接收音频数据时调用的回调函数
	 * 
	 * @param bb 接收到的音频数据
	 * @return bool
	 */
	public boolean callback(byte[] bb) {
		// Every hook here is a no-op by default, so a subclass overrides only what it needs. This
		// one returns true unless overridden.
		return true;
	}
	
	/**
	 * callback回调之前的函数
	 */
	public void beforeResponse() {}
	
	/**
	 * 失败时调用的函数
	 * 
	 * @param errorInfo 失败时传来的错误信息
	 */
	public void errorCallback(PTTSErrResponse errorInfo) {}
	
	/**
	 * 当前合成处理进度
	 * @param curDataSize 当前数据长度
	 * @param curDataTime 当前语音长度，(ms)
	 * @param beginTime 当前合成处理的开始时间戳(ms)
	 * @param endTime 当前合成处理的结束时间戳(ms)
	 * @param beginIndex 当前合成处理的文本切割的开始下标
	 * @param endIndex 当前合成处理的文本切割的结束下标
	 */
	public void processCallback(long curDataSize, long curDataTime, long beginTime,long endTime,int beginIndex,int endIndex) {	}
	
	/**
	 * 合成完成
	 * @param dataLen 文本合成音频数据总长
	 * @param playTime 文本合成音频总时间（ms）
	 */
	public void finishProcessCallback(long dataLen,long playTime) {}
}
