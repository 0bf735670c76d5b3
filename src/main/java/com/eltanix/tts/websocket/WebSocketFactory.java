/*
 * Creates WebSocket instances for an adapter, given either a single draft or a list of drafts.
 */
package com.eltanix.tts.websocket;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketAdapter;
import org.java_websocket.drafts.Draft;

import java.util.List;

public interface WebSocketFactory {

	WebSocket createWebSocket(WebSocketAdapter a, Draft d);

	WebSocket createWebSocket(WebSocketAdapter a, List<Draft> d);
}
