/*
 * A snapshot of synthesis progress: per-segment records, flags for whether synthesis and data
 * sending have finished, and the total audio byte length and play time. Every field is set in the
 * constructor and only read afterwards.
 */
package com.eltanix.tts.client.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyProcess implements Serializable {
	private List<ProcessRecord> processRecords = new ArrayList<>();
	private volatile boolean synthesisEnd; // 合成是否完成
	private volatile boolean sendDataEnd; // 数据是否发送结束
	private long dataLen; //文本合成音频数据总长
	private long playTime; //播放时间（音频总长）

	public MyProcess(List<ProcessRecord> processRecords,boolean synthesisEnd, boolean sendDataEnd, long dataLen, long playTime) {
		// The list passed in replaces the default empty list, so a null argument makes
		// getProcessRecords return null.
		this.processRecords = processRecords;
		this.synthesisEnd = synthesisEnd;
		this.sendDataEnd = sendDataEnd;
		this.dataLen = dataLen;
		this.playTime = playTime;
	}
	
	public List<ProcessRecord> getProcessRecords(){
		return processRecords;
	}
	
	public long getDataLen() {
		return dataLen;
	}

	public long getPlayTime() {
		return playTime;
	}
	
	public boolean isSynthesisEnd() {
		return synthesisEnd;
	}

	public boolean isSendDataEnd() {
		return sendDataEnd;
	}
	
	@Override
	public String toString() {
		return "MyProcess [processRecords=" + processRecords + ", synthesisEnd=" + synthesisEnd + ", sendDataEnd="
				+ sendDataEnd + ", dataLen=" + dataLen + ", playTime=" + playTime + "]";
	}
}
