/*
 * The result of listing audio files: status code, message and file names. The one-argument
 * constructor marks a failure with code "999" and an empty list, so callers can read getFiles
 * without a null check.
 */
package com.eltanix.tts.client.domain;

import java.util.ArrayList;
import java.util.List;

public class VideoNamesResp {
	private String code;
	private String msg;
	private List<String> files;

	public VideoNamesResp(String msg) {
		this.code = "999";
		this.msg = msg;
		this.files = new ArrayList<>();
	}
	
	public VideoNamesResp(String code, String msg, List<String> files) {
		super();
		this.code = code;
		this.msg = msg;
		this.files = files;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public List<String> getFiles() {
		return files;
	}

	@Override
	public String toString() {
		return "VideoNamesResp [code=" + code + ", msg=" + msg + ", files=" + files + "]";
	}

}
