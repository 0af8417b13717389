package com.talnonex.service;

/**
 * Receives the events that SQService sends, by numeric code.
 */
public interface MessageListener {
	void sendMessage(int msgCode, Object msgParam);
}
