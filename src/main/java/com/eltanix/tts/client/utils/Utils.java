/*
 * Static helpers for blocking stream reads that pass each chunk read to a ByteArrayCallback while
 * collecting it as text, plus a null-or-empty check and a sleep that keeps the interrupt flag.
 */
package com.eltanix.tts.client.utils;

import com.eltanix.tts.client.callback.ByteArrayCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	public static boolean isEmpty(Object obj) {
		return obj == null || "".equals(obj);
	}

	public static String readLine(InputStream in, ByteArrayCallback callback) throws IOException {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		boolean readed = false;
		while (true) {
			Object[] readBuff = readLen(in, 1);
			// readLen returns the last read count, so -1 means end of stream. A partial line is
			// still returned, and null comes back only when no byte was read.
			if ((int) readBuff[0] == -1)
				return readed ? sb.toString() : null;
			else
				readed = true;
			byte[] buff = (byte[]) readBuff[1];
			// A carriage return (13) ends the line, and the callback gets CR LF instead of the
			// byte read.
			if (buff[0] == 13) {
				// consume the '\n' following '\r'
				readLen(in, 1);
				callback.callback(new byte[] { 13, 10 }, 0, 2);
				return sb.toString();
			}
			callback.callback(buff, 0, buff.length);
			sb.write(buff[0]);
		}
	}

	public static Object[] readLen(InputStream in, int len) throws IOException {
		byte[] buff = new byte[len];
		int pos = 0;
		int readLen = 0;
		while (pos < len && (readLen = in.read(buff, pos, len - pos)) != -1) {
			pos += readLen;
		}
		// Slot 0 holds the last read result, which is -1 on an early end of stream, and slot 1
		// holds the buffer.
		return new Object[] { readLen, buff };
	}

	public static String readUntilEnd(InputStream in, ByteArrayCallback callback) throws IOException {
		ByteArrayOutputStream sb = new ByteArrayOutputStream();
		byte[] buff = new byte[1024];
		int readLen = 0;
		while ((readLen = in.read(buff)) != -1) {
			callback.callback(buff, 0, readLen);
			sb.write(buff, 0, readLen);
		}
		return sb.toString();
	}

	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (Exception e) {
			if (e instanceof InterruptedException)
				Thread.currentThread().interrupt();
			e.printStackTrace();
		}
	}
}
