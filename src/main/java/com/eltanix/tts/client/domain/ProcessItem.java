/*
 * An immutable progress point that records when a synthesis step happened and which slice of the
 * input text, from beginIndex to endIndex, it covered.
 */
package com.eltanix.tts.client.domain;

import java.io.Serializable;

public class ProcessItem implements Serializable {
	private long time; //当前合成处理的时间戳(ms)
	private int beginIndex; //当前合成处理的文本切割的开始下标
	private int endIndex; //当前合成处理的文本切割的结束下标
	
	
	public ProcessItem(long time, int beginIndex, int endIndex) {
		super();
		this.time = time;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
	}
	
	public long getTime() {
		return time;
	}

	public int getBeginIndex() {
		return beginIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}


	@Override
	public String toString() {
		return "ProcessItem [time=" + time + ", beginIndex=" + beginIndex + ", endIndex=" + endIndex + "]";
	}
	
}
