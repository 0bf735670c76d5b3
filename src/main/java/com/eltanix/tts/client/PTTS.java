/*
 * Keeps one shared client configuration (server ip, port, path prefix) and an optional
 * progress-listener thread, and forwards each operation to SocketReq with a path built from the
 * prefix plus a URLS suffix. Callers must run one of the init methods before getInstance, which
 * throws otherwise. init builds a throwaway PTTS whose constructor writes into the static
 * instance. Calling init again with a different ip, port or prefix stops the old ProcessRunnable
 * and, when a client id is given, starts a new one on its own thread; identical settings leave
 * everything unchanged, including the old listener. Methods that check their input report failures
 * through the callback or a returned error string instead of throwing.
 */
package com.eltanix.tts.client;

import com.eltanix.tts.client.callback.LicCallback;
import com.eltanix.tts.client.callback.PTTSCallback;
import com.eltanix.tts.client.callback.ShowVideoNamesCallback;
import com.eltanix.tts.client.callback.SimpleJSONCallback;
import com.eltanix.tts.client.callback.TextRespCallback;
import com.eltanix.tts.client.domain.PTTSReqParam;
import com.eltanix.tts.client.domain.SimpleJSONResponse;
import com.eltanix.tts.client.domain.URLS;
import com.eltanix.tts.client.domain.UploadFileParam;
import com.eltanix.tts.client.utils.ProcessRunnable;
import com.eltanix.tts.client.utils.SocketReq;
import com.eltanix.tts.client.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PTTS {
	/**
	 * The single shared instance. Every public operation reads its fields, so calls made through
	 * getInstance use whatever the last differing init stored.
	 */
	private static PTTS ptts;
	private String ip;
	private int port;
	private String projName;
	/**
	 * Body of the progress listener thread, or null when no client id was given. It is handed to
	 * tts requests and stopped by destory or by a later init that changes the settings.
	 */
	private ProcessRunnable pr;

	/**
	 * 初始化socket客户端
	 * 
	 * @param ip         服务端IP
	 * @param port       服务端端口
	 */
	public static void init(String ip, int port) {
		new PTTS(ip, port, "/voice", null);
	}
	
	/**
	 * 初始化socket客户端
	 * 
	 * @param ip         服务端IP
	 * @param port       服务端端口
	 * @param client_id  客户端ID，为空时不启动进度监听线程
	 */
	public static void init(String ip, int port, String client_id) {
		new PTTS(ip, port, "/voice", client_id);
	}
	
	public static PTTS getInstance() {
		if(ptts==null) {
			throw new RuntimeException("第一次获取对象时，需要调用newInstance方法");
		}
		return ptts;
	}

	private PTTS() {
		
	}

	/**
	 * Changes the static instance rather than this object; init discards the constructed object
	 * itself.
	 */
	private PTTS(String ip, int port, String projName, String client_id) {
		if (ptts == null) {
			ptts = new PTTS();
		}
		// On the first call the stored ip is null, so ip.equals(null) is false and setup always
		// runs. A null ip argument throws NullPointerException here.
		if (!ip.equals(ptts.ip) || ptts.port != port || !projName.equals(ptts.projName)) {
			// Signals the previous listener to stop before it is replaced or dropped.
			if(ptts.pr!=null) {
				ptts.pr.setEnd(true);
			}
			if(Utils.isEmpty(client_id)) {
				ptts.pr = null;
			}else {
				ptts.pr = new ProcessRunnable(ip, port, projName, client_id);
				new Thread(ptts.pr).start();
			}
			
			// Normalises the prefix so it starts with a slash: "voice" becomes "/voice" and
			// "/voice" is kept as it is. An empty prefix yields "", so request paths become just
			// the URLS suffix.
			if(Utils.isEmpty(projName)) {
				ptts.projName = "";
			} else {
				if(projName.startsWith("/")) {
					ptts.projName = projName;
				}else {
					ptts.projName = "/"+projName;
				}
			}
			
			ptts.ip = ip;
			ptts.port = port;
		}
	}

	/**
	 * 语音合成
	 * 
	 * @param param 请求语音合成的参数对象
	 * @param callback 语音合成的回调接口
	 */
	public void tts(PTTSReqParam param, PTTSCallback callback) {
		// The prefix is passed both alone and joined with the tts path, for example "/voice" and
		// "/voice/tts". pr is passed along as well and may be null.
		SocketReq.ttsRequest(ip, port, projName, projName + URLS.tts, param, pr, callback);
	}

	/**
	 * 删除音频文件
	 * 
	 * @param fileName 音频文件名
	 * @param callback 删除动作的回调接口
	 */
	public void delVideo(String fileName, SimpleJSONCallback callback) {
		StringBuilder paramStr = new StringBuilder();

		// An empty name is rejected locally through the callback, and the server is not contacted.
		if (Utils.isEmpty(fileName)) {
			callback.callback(new SimpleJSONResponse("传入fileName为空"));
			return;
		}
		try {
			// URL-encodes the name as UTF-8 so that spaces or non-ASCII characters survive in the
			// form-style parameter string.
			paramStr.append("fileName=").append(URLEncoder.encode(fileName, "UTF-8"));
		} catch (Exception e) {
			callback.callback(new SimpleJSONResponse("fileName进行URL编码失败：" + e.getMessage()));
			return;
		}

		SocketReq.simpleJSONRequest(ip, port, projName + URLS.delWavFile, paramStr.toString(), callback);
	}

	/**
	 * 获取配置项的值
	 * 
	 * @param confKey 配置项KEY
	 * @return 配置项的值
	 */
	public String getConf(String confKey) {
		// Returns a string prefixed with "[ERROR]" rather than throwing, so callers must inspect
		// the returned text.
		if (Utils.isEmpty(confKey)) {
			return "[ERROR] 传入的配置项KEY值为空";
		}
		return SocketReq.textRequest(ip, port, projName + URLS.getConf, "conf=" + confKey, new TextRespCallback());
	}

	/**
	 * 获取语音服务的版本号
	 * 
	 * @return 服务端语音合成服务的版本
	 */
	public String getVersion() {
		return SocketReq.textRequest(ip, port, projName + URLS.getVersion, "", new TextRespCallback());
	}

	/**
	 * 获取许可信息
	 * 
	 * @param callback 获取动作的回调接口
	 */
	public void showlic(LicCallback callback) {
		SocketReq.licRequest(ip, port, projName + URLS.showlic, callback);
	}

	/**
	 * 获取音频文件的相关信息
	 * 
	 * @param callback 显示音频文件动作的回调接口
	 */
	public void showVoideoNames(ShowVideoNamesCallback callback) {
		SocketReq.showWavNamesRequest(ip, port, projName + URLS.showWavNames, callback);
	}

	/**
	 * 上传文件到服务器
	 * 
	 * @param params   上传的文件、上传路径及文件名
	 * @param callback 上传动作的回调接口
	 */
	public void uploadVideo(UploadFileParam params, SimpleJSONCallback callback) {
		Map<String, String> reqParams = new HashMap<>();
		List<File> files = params.getFiles();
		
		// A null or empty file list is reported through the callback and nothing further is built.
		if(files==null || files.isEmpty()) {
			callback.callback(new SimpleJSONResponse("传入文件为空"));
			return;
		}
		
		String filePath = params.getFilePath();
		String fileName = params.getFileName();
		if (!Utils.isEmpty(filePath)) {
			reqParams.put("filePath", filePath);
		}
		if (!Utils.isEmpty(fileName)) {
			reqParams.put("fileName", fileName);
		}
		// checkok is always sent as 1. filePath and fileName are included only when they are
		// non-empty.
		reqParams.put("checkok", "1");
		
		// Every file must be an existing regular file. The first one that is not aborts the whole
		// upload, so no files are sent.
		for(File file : files) {
			if (!file.isFile()) {
				callback.callback(new SimpleJSONResponse("文件不存在"));
				return;
			}
		}
	
		// The files are sent under the form field name "file".
		SocketReq.uploadWav(ip, port, projName + URLS.uploadWav, "file", files, reqParams, callback);
	}
	
	
	/**
	 * Stops only the progress listener. The ip, the port and the static instance stay set, so
	 * later calls still reach the server.
	 */
	public void destory() {
		if(pr!=null) {
			pr.setEnd(true);
		}
	}

}
