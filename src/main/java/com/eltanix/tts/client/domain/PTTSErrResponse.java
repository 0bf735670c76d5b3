/*
 * An error report for a synthesis request, holding a source tag, an error number and a message.
 */
package com.eltanix.tts.client.domain;

public class PTTSErrResponse {
	private String sn;
	private String err_no;
	private String err_msg;
	
	public PTTSErrResponse(String sn,String err_no,String err_msg) {
		this.sn = sn;
		this.err_no = err_no;
		this.err_msg = err_msg;
	}
	
	/**
	 * Client-side errors are marked with sn "client" and error number "8000", which sets them
	 * apart from errors built with server-supplied values.
	 */
	public PTTSErrResponse(String err_msg) {
		this.sn = "client";
		this.err_no = "8000";
		this.err_msg = err_msg;
	}

	public String getSn() {
		return sn;
	}

	public String getErr_no() {
		return err_no;
	}

	public String getErr_msg() {
		return err_msg;
	}

	@Override
	public String toString() {
		return "PTTSErrResponse [sn=" + sn + ", err_no=" + err_no + ", err_msg=" + err_msg + "]";
	}
	
}
