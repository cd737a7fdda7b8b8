/*
 * Signals that a CommandQueue wait ran past its deadline or found another context busy.
 */
package com.belritix.util;

public class CommandQueueTimeoutException extends Exception {

	private static final long serialVersionUID = -8700052558397874988L;

	public CommandQueueTimeoutException(String detailMessage) {
		super(detailMessage);
	}

}
