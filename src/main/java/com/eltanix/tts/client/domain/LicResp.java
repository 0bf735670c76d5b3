/*
 * Holds the result of a licence query: status code, message, product, machine address, install and
 * end dates, thread count, and two lists of voice names. The one-argument constructor builds a
 * failure result with code "999", the given message and empty lists, leaving the other fields null
 * or zero. The full constructor stores the lists exactly as passed.
 */
package com.eltanix.tts.client.domain;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LicResp {
	private String code;
	private String msg;
	private String product;
	private String mac;
	private Date installTime;
	private Date endTime;
	private long threads;
	private List<String> voiceNames;
	private List<String> voiceNameStrs;
	
	/**
	 * Empty lists let callers iterate both voice lists on error results without null checks.
	 */
	public LicResp(String msg) {
		code = "999";
		this.msg = msg;
		voiceNames = new ArrayList<>();
		voiceNameStrs = new ArrayList<>();
	}
	
	public LicResp(String code, String msg, String product, String mac, Date installTime, Date endTime, long threads,
			List<String> voiceNames,List<String> voiceNameStrs) {
		this.code = code;
		this.msg = msg;
		this.product = product;
		this.mac = mac;
		this.installTime = installTime;
		this.endTime = endTime;
		this.threads = threads;
		this.voiceNames = voiceNames;
		this.voiceNameStrs = voiceNameStrs;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public String getProduct() {
		return product;
	}

	public String getMac() {
		return mac;
	}

	public Date getInstallTime() {
		return installTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public long getThreads() {
		return threads;
	}

	public List<String> getVoiceNames() {
		return voiceNames;
	}
	
	public List<String> getVoiceNameStrs() {
		return voiceNameStrs;
	}

	@Override
	public String toString() {
		return "LicResp [code=" + code + ", msg=" + msg + ", product=" + product + ", mac=" + mac + ", installTime="
				+ installTime + ", endTime=" + endTime + ", threads=" + threads + ", voiceNames=" + voiceNames + ", voiceNameStrs="+voiceNameStrs
				+ "]";
	}
	
}
