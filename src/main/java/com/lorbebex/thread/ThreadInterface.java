/*
 * Callback whose OnHandle TaskThread and WorkThread run on their own thread, once for each
 * accepted handler.
 */
package com.lorbebex.thread;

public interface ThreadInterface {
	public void OnHandle();
}
