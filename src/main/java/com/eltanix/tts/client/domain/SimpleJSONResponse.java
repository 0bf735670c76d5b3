package com.eltanix.tts.client.domain;

public class SimpleJSONResponse {
	private String code;
	private String msg;

	/**
	 * Error form: code "999".
	 */
	public SimpleJSONResponse(String msg) {
		this.code = "999";
		this.msg = msg;
	}

	public SimpleJSONResponse(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	@Override
	public String toString() {
		return "SimpleJSONResponse [code=" + code + ", msg=" + msg + "]";
	}

}
