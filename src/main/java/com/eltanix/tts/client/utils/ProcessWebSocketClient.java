package com.eltanix.tts.client.utils;

import com.eltanix.tts.client.domain.MyProcess;
import com.eltanix.tts.client.domain.ProcessItem;
import com.eltanix.tts.client.domain.ProcessRecord;
import org.json.JSONArray;
import org.json.JSONObject;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class ProcessWebSocketClient extends WebSocketClient {
	private volatile MyProcess process;
	private volatile boolean stop = false;
	private volatile boolean connected = false;

	private ProcessWebSocketClient(URI serverUri) {
		super(serverUri);
	}

	private static ProcessWebSocketClient pwsc;

	/**
	 * Returns one client shared across the process; a new one replaces it when the URI differs or
	 * it was stopped, as a stopped or closed client cannot connect again.
	 */
	public static ProcessWebSocketClient newInstance(URI serverUri) {
		if (pwsc == null || pwsc.isStop() || !pwsc.getURI().equals(serverUri))
			pwsc = new ProcessWebSocketClient(serverUri);
		return pwsc;
	}

	@Override
	public void onOpen(ServerHandshake handshakedata) {
		connected = true;
	}

	@Override
	public void onMessage(String message) {
		JSONObject jobj = new JSONObject(message);
		String success = jobj.getString("success");
		// Only success code "0000" replaces the snapshot; any other reply keeps the previous one.
		if ("0000".equals(success)) {
			JSONObject processJson = jobj.getJSONObject("process");
			List<ProcessRecord> processRecords = new ArrayList<ProcessRecord>();
			JSONArray recordsJson = processJson.getJSONArray("processRecords");
			// A null array ends parsing here and the earlier snapshot stays in place.
			if (recordsJson == null)
				return;
			for (int i = 0; i < recordsJson.length(); i++) {
				JSONObject recordJson = recordsJson.getJSONObject(i);
				JSONArray itemsJson = recordJson.getJSONArray("items");
				if (itemsJson == null)
					return;
				List<ProcessItem> items = new ArrayList<ProcessItem>();
				for (int j = 0; j < itemsJson.length(); j++) {
					JSONObject itemJson = itemsJson.getJSONObject(j);
					ProcessItem item = new ProcessItem(itemJson.getLong("time"), itemJson.getInt("beginIndex"),
							itemJson.getInt("endIndex"));
					items.add(item);
				}
				ProcessRecord record = new ProcessRecord(recordJson.getLong("time"), recordJson.getInt("beginIndex"),
						recordJson.getInt("endIndex"), items);
				processRecords.add(record);
			}
			boolean synthesisEnd = processJson.getBoolean("synthesisEnd");
			boolean sendDataEnd = processJson.getBoolean("sendDataEnd");
			long dataLen = processJson.getLong("dataLen");
			long playTime = processJson.getLong("playTime");
			// The snapshot is swapped in one volatile write, so getProcess sees either the old or
			// the new one, never a half-built one.
			process = new MyProcess(processRecords, synthesisEnd, sendDataEnd, dataLen, playTime);
		}
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		connected = false;
		// Java-WebSocket refuses a reconnect from its own thread, which runs this callback.
		new Thread(this::reConnect).start();
	}

	/**
	 * A connection that fails or breaks is always closed after this, so onClose alone reconnects.
	 */
	@Override
	public void onError(Exception ex) {
		connected = false;
	}

	public MyProcess getProcess() {
		return process;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	/**
	 * Synchronized so two closes do not reconnect at once; the 5 s sleep inside the lock spaces
	 * attempts. Nothing happens after setStop(true).
	 */
	private synchronized void reConnect() {
		if (!stop && !connected) {
			reconnect();
			Utils.sleep(5000);
		}
	}
}
