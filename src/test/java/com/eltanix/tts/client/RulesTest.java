package com.eltanix.tts.client;

import com.eltanix.tts.client.domain.MyMap;
import com.eltanix.tts.client.domain.PTTSReqParam;
import com.eltanix.tts.client.utils.Utils;
import com.eltanix.tts.json.JSONStringer;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * The rules that the jobs rest on: reading an answer with Utils, MyMap's typed getters,
 * PTTSReqParam's JSON, and building JSON text with JSONStringer.
 */
class RulesTest {
	@Test
	void utilsReadAChunkedAnswer() throws Exception {
		InputStream in = new ByteArrayInputStream("5\r\nhello\r\n0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		assertEquals("5", Utils.readLine(in, seen::write));
		Object[] chunk = Utils.readLen(in, 5);
		assertEquals("hello", new String((byte[]) chunk[1], StandardCharsets.US_ASCII));
		assertEquals("", Utils.readLine(in, seen::write));
		assertEquals("0", Utils.readLine(in, seen::write));
		assertEquals("", Utils.readLine(in, seen::write));
		assertEquals("5\r\n\r\n0\r\n\r\n", seen.toString(StandardCharsets.US_ASCII));
		assertNull(Utils.readLine(in, seen::write));
		assertEquals(-1, (int) Utils.readLen(new ByteArrayInputStream(new byte[3]), 5)[0]);
	}

	@Test
	void myMapParsesDatesAndLongsWithFallbacks() {
		MyMap<String, Object> map = new MyMap<>();
		Date now = new Date();
		map.put("date", now);
		map.put("text", "2026-01-02 03:04:05");
		map.put("bad", "12x");
		assertSame(now, map.getDate("date"));
		assertEquals(new Date(126, 0, 2, 3, 4, 5), map.getDate("text"));
		assertNull(map.getDate("bad"));
		assertNull(map.getDate("missing"));
		map.put("long", "42");
		assertEquals(42, map.getlong("long", 7));
		assertEquals(7, map.getlong("bad", 7));
		assertEquals(7, map.getlong("missing", 7));
	}

	@Test
	void reqParamJsonNeedsTextAndCarriesTheClientId() {
		PTTSReqParam param = new PTTSReqParam();
		assertThrows(RuntimeException.class, () -> param.toJson("c1"));
		assertNull(param.getClient_id());
		param.setText("hi");
		param.setSpeed(1.5f);
		JSONObject json = new JSONObject(param.toJson("c1"));
		assertEquals("hi", json.getString("text"));
		assertEquals("c1", json.getString("client_id"));
		assertEquals(1.5, json.getDouble("speed"));
		assertFalse(json.has("voice_name"));
	}

	@Test
	void jsonStringerBuildsText() {
		assertEquals("{\"a\":1}", new JSONStringer().object().key("a").value(1).endObject().toString());
	}
}
