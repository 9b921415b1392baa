/*
 * Callback through which a client gets the server's reply or a timeout.
 */
package com.chinamobile.js.ipc;

import android.os.Bundle;

/**
 * 留给client端接收服务端的响应
 * 
 */
public interface ReplyCallback {

	void onReplyMessage(Bundle reply);

	void onTimeout();
}
