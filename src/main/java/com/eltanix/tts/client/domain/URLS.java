/*
 * Path suffixes for each server endpoint, appended to the client's prefix; for example, "/voice"
 * plus tts gives "/voice/tts".
 */
package com.eltanix.tts.client.domain;

public class URLS {
	public static String tts = "/tts";
	public static String delWavFile = "/delWavFile";
	public static String getConf = "/getConf";
	public static String getVersion = "/getVersion";
	public static String showlic = "/showlic";
	public static String showWavNames = "/showWavNames";
	public static String uploadWav = "/uploadWav";
	/**
	 * Unlike the other paths, this one ends with a slash, so further text can be appended
	 * directly.
	 */
	public static String processWebsocket = "/websocket/process/";
}
