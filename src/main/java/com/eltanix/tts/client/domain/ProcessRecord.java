/*
 * A progress entry for one text segment, holding its timestamp and text bounds plus finer
 * ProcessItem steps within it. The values are fixed at construction. The items list is stored and
 * returned as the same reference, so changes made through it are visible to every holder.
 */
package com.eltanix.tts.client.domain;

import java.io.Serializable;
import java.util.List;

public class ProcessRecord implements Serializable {
	private long time; //当前合成处理的时间戳(ms)
	private int beginIndex; //当前合成处理的文本切割的开始下标
	private int endIndex; //当前合成处理的文本切割的结束下标
	private List<ProcessItem> items;
	
	
	public ProcessRecord(long time, int beginIndex, int endIndex, List<ProcessItem> items) {
		super();
		this.time = time;
		this.beginIndex = beginIndex;
		this.endIndex = endIndex;
		this.items = items;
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

	public List<ProcessItem> getItems(){
		return items;
	}

	@Override
	public String toString() {
		return "ProcessRecord [time=" + time + ", beginIndex=" + beginIndex + ", endIndex=" + endIndex + ", items="
				+ items + "]";
	}
	
}
