package com.eltanix.tts.client.utils;

import com.eltanix.tts.client.callback.ByteArrayCallback;
import com.eltanix.tts.client.callback.LicCallback;
import com.eltanix.tts.client.callback.PTTSCallback;
import com.eltanix.tts.client.callback.ShowVideoNamesCallback;
import com.eltanix.tts.client.callback.SimpleJSONCallback;
import com.eltanix.tts.client.callback.TextRespCallback;
import com.eltanix.tts.client.domain.LicResp;
import com.eltanix.tts.client.domain.MyMap;
import com.eltanix.tts.client.domain.PTTSErrResponse;
import com.eltanix.tts.client.domain.PTTSReqParam;
import com.eltanix.tts.client.domain.SimpleJSONResponse;
import com.eltanix.tts.client.domain.VideoNamesResp;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Requests to the TTS server: one HTTP/1.1 POST per connection over a plain socket. Every byte
 * written goes to the callback's request hook and every byte read to its response hook; a failure
 * reaches the caller through the job's own error form.
 */
public class SocketReq {
	private static final String CRLF = "\r\n";
	private static final String FORM = "application/x-www-form-urlencoded; charset=UTF-8";
	// Key of the status line among the answer's headers; no header name holds a ':'.
	private static final String STATUS = ":status";

	public static void ttsRequest(String ip, int port, String projName, String path, PTTSReqParam param,
			ProcessRunnable pr, PTTSCallback callback) {
		try {
			byte[] body = param.toJson(pr == null ? null : pr.getClient_id()).getBytes(StandardCharsets.UTF_8);
			if (pr != null) {
				pr.setReqParam(param);
				pr.setCallback(callback);
			}
			try (Socket socket = new Socket(ip, port)) {
				InputStream in = send(socket, ip + ":" + port, path, "application/json; charset=UTF-8", body,
						callback::request);
				Map<String, String> headers = readHeaders(in, callback::response);
				if (isJson(headers)) {
					MyMap<String, Object> json = toMap(readText(in, headers, callback::response));
					callback.errorCallback(
							new PTTSErrResponse(json.getString("sn"), json.getString("err_no"), json.getString("err_msg")));
					return;
				}
				callback.beforeResponse();
				long[] dataSize = { 0 };
				boolean whole = readBody(in, headers, callback::response, bb -> {
					dataSize[0] += bb.length;
					if (pr != null) {
						pr.setDataSize(dataSize[0]);
					}
					return callback.callback(bb);
				});
				if (pr != null && whole) {
					pr.setRespEnd(true);
				}
			}
		} catch (Exception e) {
			callback.errorCallback(new PTTSErrResponse(e.getMessage()));
		}
	}

	public static void simpleJSONRequest(String ip, int port, String path, String params, SimpleJSONCallback callback) {
		simpleJSONRequest(ip, port, path, FORM, params.getBytes(StandardCharsets.UTF_8), callback);
	}

	private static void simpleJSONRequest(String ip, int port, String path, String contentType, byte[] body,
			SimpleJSONCallback callback) {
		try {
			MyMap<String, Object> json = toMap(exchange(ip, port, path, contentType, body, callback::request, callback::response));
			callback.callback(new SimpleJSONResponse(json.getString("code"), json.getString("msg")));
		} catch (Exception e) {
			callback.callback(new SimpleJSONResponse(e.getMessage()));
		}
	}

	public static String textRequest(String ip, int port, String path, String params, TextRespCallback callback) {
		String text;
		try {
			text = exchange(ip, port, path, FORM, params.getBytes(StandardCharsets.UTF_8), callback::request, callback::response);
		} catch (Exception e) {
			text = "[ERROR] " + e.getMessage();
		}
		callback.callback(text);
		return text;
	}

	public static void licRequest(String ip, int port, String path, LicCallback callback) {
		try {
			MyMap<String, Object> json = toMap(exchange(ip, port, path, FORM, new byte[0], callback::request, callback::response));
			callback.callback(new LicResp(json.getString("code"), json.getString("msg"), json.getString("product"),
					json.getString("mac"), json.getDate("installTime"), json.getDate("endTime"), json.getlong("threads", 0),
					strings(json.getList("voiceNames")), strings(json.getList("voiceNameStrs"))));
		} catch (Exception e) {
			callback.callback(new LicResp(e.getMessage()));
		}
	}

	public static void showWavNamesRequest(String ip, int port, String path, ShowVideoNamesCallback callback) {
		try {
			MyMap<String, Object> json = toMap(exchange(ip, port, path, FORM, new byte[0], callback::request, callback::response));
			callback.callback(new VideoNamesResp(json.getString("code"), json.getString("msg"), strings(json.getList("files"))));
		} catch (Exception e) {
			callback.callback(new VideoNamesResp(e.getMessage()));
		}
	}

	/**
	 * Sends params as form fields and each file as a part named fieldName, in one multipart body.
	 */
	public static void uploadWav(String ip, int port, String path, String fieldName, List<File> files,
			Map<String, String> params, SimpleJSONCallback callback) {
		String boundary = "----" + UUID.randomUUID();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			for (Map.Entry<String, String> param : params.entrySet()) {
				body.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + CRLF
						+ CRLF + param.getValue() + CRLF).getBytes(StandardCharsets.UTF_8));
			}
			for (File file : files) {
				body.write(("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
						+ file.getName() + "\"" + CRLF + "Content-Type: application/octet-stream" + CRLF + CRLF)
						.getBytes(StandardCharsets.UTF_8));
				body.write(Files.readAllBytes(file.toPath()));
				body.write(CRLF.getBytes(StandardCharsets.UTF_8));
			}
			body.write(("--" + boundary + "--" + CRLF).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			callback.callback(new SimpleJSONResponse(e.getMessage()));
			return;
		}
		simpleJSONRequest(ip, port, path, "multipart/form-data; boundary=" + boundary, body.toByteArray(), callback);
	}

	/**
	 * One request whose whole answer is read as UTF-8 text.
	 */
	private static String exchange(String ip, int port, String path, String contentType, byte[] body,
			ByteArrayCallback request, ByteArrayCallback response) throws IOException {
		try (Socket socket = new Socket(ip, port)) {
			InputStream in = send(socket, ip + ":" + port, path, contentType, body, request);
			return readText(in, readHeaders(in, response), response);
		}
	}

	private static InputStream send(Socket socket, String host, String path, String contentType, byte[] body,
			ByteArrayCallback request) throws IOException {
		byte[] head = ("POST " + path + " HTTP/1.1" + CRLF + "Host: " + host + CRLF + "Content-Type: " + contentType + CRLF
				+ "Content-Length: " + body.length + CRLF + "Connection: close" + CRLF + CRLF).getBytes(StandardCharsets.UTF_8);
		OutputStream out = socket.getOutputStream();
		out.write(head);
		request.callback(head, 0, head.length);
		out.write(body);
		request.callback(body, 0, body.length);
		out.flush();
		return socket.getInputStream();
	}

	/**
	 * Reads the status line and the headers, whose names are lower-cased. An answer other than 200
	 * fails, unless it is JSON, which then says what went wrong.
	 */
	private static Map<String, String> readHeaders(InputStream in, ByteArrayCallback response) throws IOException {
		Map<String, String> headers = new HashMap<>();
		String line = Utils.readLine(in, response);
		if (line == null) {
			throw new EOFException("the server closed the connection without an answer");
		}
		headers.put(STATUS, line);
		while (!Utils.isEmpty(line = Utils.readLine(in, response))) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		if (!headers.get(STATUS).matches("HTTP/1\\.[01] 200\\b.*") && !isJson(headers)) {
			throw new IOException(headers.get(STATUS));
		}
		return headers;
	}

	private static boolean isJson(Map<String, String> headers) {
		return headers.getOrDefault("content-type", "").startsWith("application/json");
	}

	private static String readText(InputStream in, Map<String, String> headers, ByteArrayCallback response)
			throws IOException {
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		readBody(in, headers, response, bb -> {
			text.writeBytes(bb);
			return true;
		});
		return text.toString(StandardCharsets.UTF_8);
	}

	/**
	 * Reads the body as its headers say (chunked, Content-Length, or up to the end) and hands it on
	 * piece by piece; a false from sink stops reading. Returns whether the whole body was read.
	 */
	private static boolean readBody(InputStream in, Map<String, String> headers, ByteArrayCallback response,
			Predicate<byte[]> sink) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			String line;
			while ((line = Utils.readLine(in, response)) != null) {
				int size = Integer.parseInt(line.split(";")[0].trim(), 16);
				if (size == 0) {
					Utils.readLine(in, response);
					return true;
				}
				byte[] chunk = readLen(in, size, response);
				Utils.readLine(in, response);
				if (!sink.test(chunk)) {
					return false;
				}
			}
			throw new EOFException("the answer ended inside its body");
		}
		String length = headers.get("content-length");
		if (length != null) {
			return sink.test(readLen(in, Integer.parseInt(length), response));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		Utils.readUntilEnd(in, (bb, offset, len) -> {
			response.callback(bb, offset, len);
			body.write(bb, offset, len);
		});
		return sink.test(body.toByteArray());
	}

	private static byte[] readLen(InputStream in, int len, ByteArrayCallback response) throws IOException {
		Object[] read = Utils.readLen(in, len);
		if ((int) read[0] == -1) {
			throw new EOFException("the answer ended inside its body");
		}
		byte[] bb = (byte[]) read[1];
		response.callback(bb, 0, len);
		return bb;
	}

	private static MyMap<String, Object> toMap(String json) {
		MyMap<String, Object> map = new MyMap<>();
		map.putAll(new JSONObject(json).toMap());
		return map;
	}

	private static List<String> strings(List<?> list) {
		return list == null ? null : list.stream().map(String::valueOf).collect(Collectors.toList());
	}
}
