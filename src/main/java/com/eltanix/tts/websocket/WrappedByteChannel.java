package com.eltanix.tts.websocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;

/**
 * Lets a selector loop drive an extra layer such as TLS over a plain channel: pending output is
 * flushed with writeMore, buffered input drained with readMore.
 */
public interface WrappedByteChannel extends ByteChannel {
	boolean isNeedWrite(); // When using optional wrapper crypto layers e.g.

	// TLS / SSL the need of flushing "wrap" may arise
	// even in server mode. Until all pending data is
	// flushed to the socket channel no further
	// decoding should be done.

	void writeMore() throws IOException;

	boolean isNeedRead(); // When using optional wrapper crypto layers e.g.

	// TLS / SSL some forms of write operations e.g.
	// wrap require more data to be fully sent. (e.g.
	// due
	// to handshakes).
	// In this case decoding will usually be preceded by
	// a wrap call that tries to flush the required
	// data

	int readMore(ByteBuffer dst) throws IOException;

	boolean isBlocking();
}
