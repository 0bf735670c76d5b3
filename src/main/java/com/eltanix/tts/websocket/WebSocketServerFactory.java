/*
 * Server-side factory that narrows both createWebSocket results to WebSocketImpl and adds channel
 * wrapping for accepted sockets, plus a close hook.
 */
package com.eltanix.tts.websocket;

import org.java_websocket.WebSocketAdapter;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;

import java.io.IOException;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.List;

/**
 * Interface to create and wrap websockets
 */
public interface WebSocketServerFactory extends WebSocketFactory {
	@Override
	WebSocketImpl createWebSocket(WebSocketAdapter a, Draft d);

	@Override
	WebSocketImpl createWebSocket(WebSocketAdapter a, List<Draft> d);

	/**
	 * Returns the ByteChannel to use in place of the raw SocketChannel, so a wrapper such as
	 * WrappedByteChannel can sit between.
	 */
	ByteChannel wrapChannel(SocketChannel channel, SelectionKey key) throws IOException;

	void close();
}
