/*
 * Callback that CommandQueue runs on its own request thread through proceed.
 */
package com.belritix.util;

public interface CommandQueueVisitor {
	public void proceed();
}
