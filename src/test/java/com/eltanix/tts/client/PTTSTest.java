package com.eltanix.tts.client;

import com.eltanix.tts.client.callback.LicCallback;
import com.eltanix.tts.client.callback.PTTSCallback;
import com.eltanix.tts.client.callback.ShowVideoNamesCallback;
import com.eltanix.tts.client.callback.SimpleJSONCallback;
import com.eltanix.tts.client.domain.LicResp;
import com.eltanix.tts.client.domain.PTTSErrResponse;
import com.eltanix.tts.client.domain.PTTSReqParam;
import com.eltanix.tts.client.domain.SimpleJSONResponse;
import com.eltanix.tts.client.domain.URLS;
import com.eltanix.tts.client.domain.UploadFileParam;
import com.eltanix.tts.client.domain.VideoNamesResp;
import com.eltanix.tts.client.utils.ProcessRunnable;
import com.eltanix.tts.client.utils.ProcessWebSocketClient;
import com.eltanix.tts.client.utils.SocketReq;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The jobs of the client, through PTTS, against the stand-in server started as the README starts
 * it. PTTS is first pointed at it before the server is up, so the progress listener has to
 * reconnect.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PTTSTest {
	static final String TEXT = "The first sentence is here. And then, a second one follows!";
	static int port;
	static Path dir;
	static Process server;
	static RuntimeException beforeInit;

	@BeforeAll
	static void start() throws Exception {
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		try {
			PTTS.getInstance();
		} catch (RuntimeException e) {
			beforeInit = e;
		}
		PTTS.init("127.0.0.1", port, "test");
		dir = Files.createTempDirectory("tts-files");
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TtsServer.java", "" + port,
				dir.toString()).inheritIO().start();
		for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
			try (Socket up = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				assertTrue(System.currentTimeMillis() < end, "the stand-in server did not start");
			}
		}
	}

	@AfterAll
	static void stop() {
		server.destroy();
	}

	static ProcessWebSocketClient listener(String ip, String client_id) throws Exception {
		return ProcessWebSocketClient.newInstance(new URI("ws", null, ip, port, "/voice" + URLS.processWebsocket + client_id, null, null));
	}

	static boolean listenerOpen(ProcessWebSocketClient listener, boolean open) throws InterruptedException {
		for (int i = 0; i < 150 && listener.isOpen() != open; i++) {
			Thread.sleep(100);
		}
		return listener.isOpen() == open;
	}

	static class Speech extends PTTSCallback {
		ByteArrayOutputStream audio = new ByteArrayOutputStream();
		List<String> events = new ArrayList<>();
		List<int[]> slices = new ArrayList<>();
		long[] finished;
		PTTSErrResponse error;
		int requested;

		@Override
		public void request(byte[] bb, int offset, int len) {
			requested += len;
		}

		@Override
		public void beforeResponse() {
			events.add("before");
		}

		@Override
		public boolean callback(byte[] bb) {
			events.add("audio");
			audio.writeBytes(bb);
			return true;
		}

		@Override
		public void errorCallback(PTTSErrResponse errorInfo) {
			error = errorInfo;
		}

		@Override
		public synchronized void processCallback(long curDataSize, long curDataTime, long beginTime, long endTime, int beginIndex,
				int endIndex) {
			slices.add(new int[] { beginIndex, endIndex });
		}

		@Override
		public void finishProcessCallback(long dataLen, long playTime) {
			finished = new long[] { dataLen, playTime };
		}
	}

	static Speech tts(String text, String format, Long startByte, String voice) {
		PTTSReqParam param = new PTTSReqParam();
		param.setText(text);
		param.setFormat(format);
		param.setStart_byte(startByte);
		param.setVoice_name(voice);
		Speech speech = new Speech();
		PTTS.getInstance().tts(param, speech);
		return speech;
	}

	static class Simple extends SimpleJSONCallback {
		SimpleJSONResponse response;
		StringBuilder sent = new StringBuilder();
		StringBuilder received = new StringBuilder();

		@Override
		public void request(byte[] bb, int offset, int len) {
			sent.append(new String(bb, offset, len, StandardCharsets.UTF_8));
		}

		@Override
		public void response(byte[] bb, int offset, int len) {
			received.append(new String(bb, offset, len, StandardCharsets.UTF_8));
		}

		@Override
		public void callback(SimpleJSONResponse response) {
			this.response = response;
		}
	}

	static List<String> names() {
		List<List<String>> files = new ArrayList<>();
		PTTS.getInstance().showVoideoNames(new ShowVideoNamesCallback() {
			@Override
			public void callback(VideoNamesResp response) {
				assertEquals("0000", response.getCode());
				files.add(response.getFiles());
			}
		});
		return files.get(0);
	}

	static Simple upload(UploadFileParam param) {
		Simple result = new Simple();
		PTTS.getInstance().uploadVideo(param, result);
		return result;
	}

	@Test
	void configure() {
		assertNotNull(beforeInit);
		assertSame(PTTS.getInstance(), PTTS.getInstance());
	}

	@Test
	void synthesizesWavPcmAndTail() {
		Speech wav = tts("Hello there.", null, null, null);
		assertEquals("before", wav.events.get(0));
		assertEquals(1, wav.events.stream().filter("before"::equals).count());
		byte[] wavBytes = wav.audio.toByteArray();
		assertEquals("RIFF", new String(wavBytes, 0, 4, StandardCharsets.US_ASCII));

		byte[] pcm = tts("Hello there.", "pcm", null, null).audio.toByteArray();
		assertTrue(pcm.length > 1000);
		assertArrayEquals(pcm, Arrays.copyOfRange(wavBytes, wavBytes.length - pcm.length, wavBytes.length));
		assertArrayEquals(Arrays.copyOfRange(pcm, 100, pcm.length), tts("Hello there.", "pcm", 100L, null).audio.toByteArray());
	}

	@Test
	void synthesisErrorsReachErrorCallback() {
		Speech empty = tts("", null, null, null);
		assertEquals("client", empty.error.getSn());
		assertEquals(0, empty.requested);

		Speech unknownVoice = tts("Hello.", null, null, "xx");
		assertNotEquals("client", unknownVoice.error.getSn());
		assertTrue(unknownVoice.error.getErr_msg().contains("voice"), unknownVoice.error.getErr_msg());
		assertTrue(unknownVoice.events.isEmpty());

		Speech unreachable = new Speech();
		int closedPort;
		try (ServerSocket free = new ServerSocket(0)) {
			closedPort = free.getLocalPort();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		PTTSReqParam param = new PTTSReqParam();
		param.setText("Hello.");
		SocketReq.ttsRequest("127.0.0.1", closedPort, "/voice", "/voice/tts", param, null, unreachable);
		assertEquals("8000", unreachable.error.getErr_no());
	}

	@Test
	@Order(1) // first, so no earlier request's snapshot stands in for this one's
	void reportsProgressAfterTheListenerReconnects() throws Exception {
		assertTrue(listenerOpen(listener("127.0.0.1", "test"), true), "the progress listener did not connect once the server was up");
		PTTSReqParam param = new PTTSReqParam();
		param.setText(TEXT);
		param.setBit(8);
		Speech speech = progress(param);
		for (int[] slice : speech.slices) {
			assertTrue(0 <= slice[0] && slice[0] < slice[1] && slice[1] <= TEXT.length(), Arrays.toString(slice));
		}
		assertEquals(speech.audio.size(), speech.finished[0]);
		assertEquals(speech.audio.size() / 16, speech.finished[1]);

		// With no progress yet, the thread that waits for it ends with its runnable.
		ProcessRunnable silent = new ProcessRunnable("127.0.0.1", port, "/voice", "silent");
		silent.setReqParam(param);
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		silent.setDataSize(1);
		Thread waiting = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> !before.contains(t) && t.getClass().getEnclosingClass() == ProcessRunnable.class).findFirst().get();
		silent.setEnd(true);
		waiting.join(1000);
		assertFalse(waiting.isAlive());
	}

	static Speech progress(PTTSReqParam param) throws InterruptedException {
		Speech speech = new Speech();
		PTTS.getInstance().tts(param, speech);
		Thread.sleep(300);
		assertFalse(speech.slices.isEmpty());
		return speech;
	}

	@Test
	void deletesAFile() throws Exception {
		Files.write(dir.resolve("gone.wav"), new byte[] { 1, 2, 3 });
		Simple deleted = new Simple();
		PTTS.getInstance().delVideo("gone.wav", deleted);
		assertEquals("0000", deleted.response.getCode());
		assertTrue(deleted.sent.toString().startsWith("POST /voice/delWavFile HTTP/1.1\r\n"));
		assertTrue(deleted.sent.toString().endsWith("\r\n\r\nfileName=gone.wav"));
		assertTrue(deleted.received.toString().startsWith("HTTP/1.1 200 OK\r\n"));
		assertFalse(names().contains("gone.wav"));

		Simple empty = new Simple();
		PTTS.getInstance().delVideo("", empty);
		assertEquals("999", empty.response.getCode());
		assertEquals("", empty.sent.toString());

		Simple unknown = new Simple();
		PTTS.getInstance().delVideo("never-there.wav", unknown);
		assertNotEquals("0000", unknown.response.getCode());
		assertNotEquals("999", unknown.response.getCode());
	}

	@Test
	void readsASetting() {
		assertEquals("16000", PTTS.getInstance().getConf("sample_rate"));
		assertTrue(PTTS.getInstance().getConf("").startsWith("[ERROR]"));
	}

	@Test
	void readsTheVersion() {
		assertTrue(PTTS.getInstance().getVersion().contains("eSpeak NG"));
	}

	@Test
	void showsTheRefusedLicence() {
		LicResp[] lic = new LicResp[1];
		PTTS.getInstance().showlic(new LicCallback() {
			@Override
			public void callback(LicResp response) {
				lic[0] = response;
			}
		});
		assertNotEquals("0000", lic[0].getCode());
		assertNotEquals("999", lic[0].getCode());
		assertTrue(lic[0].getMsg().contains("licence"));
	}

	@Test
	void uploadsAndListsFiles() throws Exception {
		byte[] content = { 13, 10, 45, 45, 0, (byte) 255 };
		File a = Files.write(Files.createTempDirectory("up").resolve("a.wav"), content).toFile();
		File b = Files.write(a.toPath().resolveSibling("b.wav"), content).toFile();
		assertEquals("0000", upload(new UploadFileParam(a, "one", "named.wav")).response.getCode());
		assertArrayEquals(content, Files.readAllBytes(dir.resolve("one/named.wav")));
		assertEquals("0000", upload(new UploadFileParam(List.of(a, b), "two")).response.getCode());
		assertTrue(names().containsAll(List.of("one/named.wav", "two/a.wav", "two/b.wav")));

		Simple none = upload(new UploadFileParam(new ArrayList<>(), "x"));
		Simple missing = upload(new UploadFileParam(new File(a.getParent(), "missing.wav"), "x"));
		for (Simple refused : List.of(none, missing)) {
			assertEquals("999", refused.response.getCode());
			assertEquals("", refused.sent.toString());
		}
	}

	@Test
	@Order(Integer.MAX_VALUE)
	void destroyClosesTheListener() throws Exception {
		ProcessWebSocketClient listener = listener("127.0.0.1", "test");
		assertTrue(listenerOpen(listener, true));
		PTTS.getInstance().destory();
		assertTrue(listenerOpen(listener, false));
		Thread.sleep(1000);
		assertFalse(listener.isOpen(), "the listener reconnected after destory");

		// A client begun after that listens on its own address and id.
		PTTS.init("localhost", port, "again");
		Thread.sleep(500); // lets its runnable take the new client before the probe asks for it
		assertTrue(listenerOpen(listener("localhost", "again"), true));
		PTTSReqParam param = new PTTSReqParam();
		param.setText(TEXT);
		progress(param);
		PTTS.getInstance().destory();
	}
}
