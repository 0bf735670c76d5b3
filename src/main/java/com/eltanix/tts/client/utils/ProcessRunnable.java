/*
 * Turns counts of audio bytes into playback-position callbacks by matching them against progress
 * records pushed over a websocket. The run thread connects and then waits on a shared lock.
 * setDataSize and setEnd notify that lock, and on each wake the thread reads the client's latest
 * snapshot, converts dataSize to milliseconds and reports the current item's text range through
 * the callback. setReqParam must be called before run or setRespEnd, since both divide by the rate
 * it sets.
 */
package com.eltanix.tts.client.utils;

import com.eltanix.tts.client.callback.PTTSCallback;
import com.eltanix.tts.client.domain.MyProcess;
import com.eltanix.tts.client.domain.PTTSReqParam;
import com.eltanix.tts.client.domain.ProcessItem;
import com.eltanix.tts.client.domain.ProcessRecord;
import com.eltanix.tts.client.domain.URLS;

import java.net.URI;
import java.util.List;

public class ProcessRunnable implements Runnable {
	private String host;
	private int port;
	private String projName;
	private String client_id;
	private PTTSCallback callback;
	private int rate_msecond;
	private Object lock = new Object();
	private volatile boolean receiveData;
	private volatile boolean end;
	private int index;
	private boolean connTrying;
	private volatile long dataSize;
	private volatile long dataTime;

	public ProcessRunnable(String host, int port, String projName, String client_id) {
		this.host = host;
		this.port = port;
		this.projName = projName;
		this.client_id = client_id;
	}

	public void setReqParam(PTTSReqParam reqParam) {
		Integer sample_rate = reqParam.getSample_rate();
		Integer bit = reqParam.getBit();

		if (sample_rate == null)
			sample_rate = 16000;
		if (bit == null)
			bit = 8;
		// This is bytes per millisecond: 16000 Hz at 16 bits gives 16000*16/8000 = 32, so 32000
		// bytes map to 1000 ms. The two defaults together give 16.
		rate_msecond = sample_rate * bit / 8000;
	}

	public void setCallback(PTTSCallback callback) {
		this.callback = callback;
	}

	public void setDataSize(long dataSize) {
		try {
			this.dataSize = dataSize;
			if (receiveData) {
				synchronized (lock) {
					lock.notify();
				}
			} else {
				// Before the first progress arrives a notify can be lost or find no snapshot, so
				// one helper thread (guarded by connTrying) re-notifies every 10 ms until
				// receiveData or end is set.
				if (!connTrying){
					connTrying = true;
					// keep waking the reader until the first progress data arrives or it ends
					new Thread() {
						@Override
						public void run() {
							while (!receiveData && !end) {
								try {
									Thread.sleep(10);
								} catch (Exception e) {
								}
								synchronized (lock) {
									lock.notify();
								}
							}
						}
					}.start();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setEnd(boolean end) {
		this.end = end;
		try {
			synchronized (lock) {
				lock.notify();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void setRespEnd(boolean pttsRespEnd) {
		// Reports the total byte count and its duration in ms once the response is complete.
		if (pttsRespEnd)
			callback.finishProcessCallback(dataSize, dataSize / rate_msecond);
	}

	public String getClient_id() {
		return client_id;
	}

	@Override
	public void run() {
		ProcessWebSocketClient websocketClient = null;
		try {
			// newInstance hands out the shared client while it is for this URI and not stopped.
			websocketClient = ProcessWebSocketClient.newInstance(
					new URI("ws", null, host, port, projName + URLS.processWebsocket + client_id, null, null));
			websocketClient.connect();

			long tm = 0;
			while (!end) {
				synchronized (lock) {
					// end is read again under the lock, so a setEnd just before wait is not missed
					if (!end)
						lock.wait();
				}
				MyProcess process = websocketClient.getProcess();
				if (process == null)
					continue;
				List<ProcessRecord> records = process.getProcessRecords();
				if (records == null || records.isEmpty())
					continue;
				// dataTime is the played position in ms. Each loop below keeps the last entry
				// whose time is at or before it and takes the next entry's time as endTime. With
				// record times 0, 1000 and 2500 and a dataTime of 1200, the record at 1000 is
				// chosen and endTime is 2500. Both loops start at index 1, so the first entry is
				// kept even when it is later than dataTime. With no later entry, the last one is
				// kept and endTime is left as it was.
				dataTime = dataSize / rate_msecond;
				ProcessRecord record = records.get(0);
				long endTime = dataSize / rate_msecond;
				for (int i = 1; i < records.size(); i++) {
					record = records.get(i);
					if (record.getTime() > dataTime) {
						endTime = record.getTime();
						record = records.get(i - 1);
						break;
					}
				}
				List<ProcessItem> items = record.getItems();
				if (items == null || items.isEmpty())
					continue;
				ProcessItem item = items.get(0);
				for (int i = 1; i < items.size(); i++) {
					item = items.get(i);
					if (item.getTime() > dataTime) {
						endTime = item.getTime();
						item = items.get(i - 1);
						break;
					}
				}
				// Marks that progress has arrived, which ends the re-notify thread started by
				// setDataSize.
				receiveData = true;
				int endIndex = item.getEndIndex();
				// Only a change of endIndex fires a callback, so repeated wakes within one item
				// stay silent.
				if (index != endIndex) {
					index = endIndex;
					tm = dataSize / rate_msecond;
					callback.processCallback(dataSize, tm, item.getTime(), endTime, item.getBeginIndex(), endIndex);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (websocketClient != null) {
				try {
					// Calling setStop before close stops the client's onClose from reconnecting
					// and makes newInstance build a fresh client next time.
					websocketClient.setStop(true);
					websocketClient.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
