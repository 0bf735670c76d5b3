package com.eltanix.tts.websocket;

import com.eltanix.tts.websocket.drafts.Draft;

import java.util.List;

/**
 * Creates WebSocket instances for an adapter with one or several protocol drafts.
 */
public interface WebSocketFactory {

	WebSocket createWebSocket(WebSocketAdapter a, Draft d);

	WebSocket createWebSocket(WebSocketAdapter a, List<Draft> d);
}
