/*
 * Runs one request at a time under a context key and blocks the caller until that context is ended
 * or a deadline passes, collecting responses meanwhile. executeSyncRequest starts the request on a
 * worker thread and waits on the shared lock. notifyEnd clears the context and wakes the waiter.
 * Each addCommandResponse for the current context stores the response and pushes the deadline back
 * by the timeout. getResponses runs a sync request and hands over the collected list.
 */
package com.belritix.util;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandQueue {
	
	public static final long DEFAULT_TIMEOUT = 8000; // ms
	
	private static final Logger LOGGER = LoggerFactory.getLogger(CommandQueue.class);
	
	private final Object lock = new Object();
	private Object context = null;
	private List<Object> responses = new LinkedList<Object>();
	private long timeout;
	/**
	 * Absolute deadline in ms; the wait loop recomputes the remaining time from it, so responses
	 * can push it later.
	 */
	private long endTimeout;
	
	public CommandQueue(long timeout) {
		this.timeout = timeout;
	}
	
	public CommandQueue() {
		this(DEFAULT_TIMEOUT);
	}

	public List<Object> getResponses(Object context) throws CommandQueueTimeoutException {
		return getResponses(context, null);
	}
	
	public synchronized List<Object> getResponses(Object context, CommandQueueVisitor request) throws CommandQueueTimeoutException {
		executeSyncRequest(context, request);
		// The caller gets the list itself, and a fresh one replaces it, so the next call starts
		// empty.
		List<Object> result = responses;
		responses = new LinkedList<Object>();
		return result;
	}

	public void addCommandResponse(Object context, Object response) {
		// Responses for any other context, or arriving after notifyEnd cleared the context, are
		// dropped.
		if (context != null && context.equals(this.context)) {
			responses.add(response);
			resetEndTimeout();
		}
	}

	public void waitForEnd(Object context) throws CommandQueueTimeoutException {
		executeSyncRequest(context, null);
	}
	
	private void resetEndTimeout() {
		this.endTimeout = System.currentTimeMillis() + timeout;
	}

	private Thread startRequestThread(final CommandQueueVisitor request) {
		if (LOGGER.isTraceEnabled())
			LOGGER.trace("processing request" + new CurrentStackTrace());
		Thread requestThread = new Thread(new Runnable() {
			@Override
			public void run() {
				request.proceed();
			}
		}, "CommandQueueRequestThread");
		requestThread.start();
		return requestThread;
	}
	
	public synchronized void executeAsyncRequest(Object context, CommandQueueVisitor request) {
		synchronized (lock) {
			// Starts only when nothing is running or the context matches; otherwise the request is
			// skipped without notice. The context is not cleared here, so a later notifyEnd must
			// end it.
			if (this.context == null || (context != null && context.equals(this.context))) {
				this.context = context;
				startRequestThread(request);
			}			
		}
	}

	public synchronized void executeSyncRequest(Object context, CommandQueueVisitor request) throws CommandQueueTimeoutException {
		long timeout = this.timeout;
		synchronized(lock){
			if (this.context == null || (context != null && context.equals(this.context))) {
				resetEndTimeout();
				this.endTimeout = System.currentTimeMillis() + timeout;
				this.context = context;
				
				Thread requestThread = null;
				try {
					// The loop ends when notifyEnd sets the context to null; a wake-up that leaves
					// it set loops again with the remaining time.
					while (timeout > 0 && this.context != null) {
						try {
							// The thread starts while the lock is held, so a notifyEnd from it
							// blocks until wait releases the lock, and its notify cannot be lost.
							if (request != null && requestThread == null)
								requestThread = startRequestThread(request);
							
							if (LOGGER.isTraceEnabled())
								LOGGER.trace("waiting for " + context.toString() + " (timeout=" + timeout + "ms)" + new CurrentStackTrace());
							lock.wait(timeout);
						} catch (InterruptedException e) {
							LOGGER.error("", e);
						}
						// With an 8000 ms timeout, a response arriving at 5000 ms moves the
						// deadline to 13000, so about 8000 ms remain after the wake-up.
						timeout = endTimeout - System.currentTimeMillis();
						if (timeout <= 0) {
							this.context = null;
							throw new CommandQueueTimeoutException("command timed out (" + this.timeout + "ms)");
						}
					}
				} finally {
					// Wait 2 sec max for ending request thread
					waitThreadEnd(requestThread, 2000);
				}
			} else if (request != null) {
				// Another context is still running: the request is not run, and the caller is told.
				throw new CommandQueueTimeoutException("request not run, busy with " + this.context);
			}
		}
		LOGGER.trace("wait ended (" + context.toString() + ")");
	}
	
	private void waitThreadEnd(Thread thread, long timeout) {
		long endTimeout = System.currentTimeMillis() + timeout;
		long remaining = timeout;
		// Polls every 50 ms with lock.wait, which releases the lock so notifyEnd can run; a null
		// thread skips the loop without logging an error.
		while (remaining > 0 && thread != null && thread.isAlive()) {
			remaining = endTimeout - System.currentTimeMillis();
			try {
				LOGGER.trace("CommandQueueRequest is still alive");
				lock.wait(50);
			} catch (InterruptedException e) {
				LOGGER.error("", e);
			}
		}
		if (remaining <= 0) {
			LOGGER.error("CommandQueueRequest is still alive (wait timeout : " + timeout + ")");
		}
	}
	
	public void notifyEnd(Object context) {
		synchronized(lock){
			// Only the running context can be ended; notify wakes the one sync caller waiting on
			// the lock.
			if (this.context != null && this.context.equals(context)) {
				this.context = null;
				LOGGER.trace("notifying " + context.toString());
				lock.notify();
			}
		}
	}
	
	public boolean isRunning(Object context) {
		return this.context != null && this.context.equals(context);
	}
}
