/*
 * Runs a consumer over an input stream as a separate task so the stream is drained while the
 * caller continues. start builds the pump and hands it to the ProcessRunner; stop marks it as
 * stopped, and rethrowError later turns a recorded read error into a ProcessException. The
 * optional semaphore is released when consuming ends, whether it succeeded or failed, which lets a
 * caller wait for the pump. The error and stopped fields are read and written under the pump's own
 * lock, since the pump thread and callers share them.
 */
package com.miratra.io;

import bravarix.ThreadBase;
import bravarix.Logger;
import bravarix.LoggerFactory;
import bravarix.Named;
import bravarix.ProcessRunner;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Semaphore;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StreamPump extends ThreadBase implements Named {
	private static final Logger log = LoggerFactory.getLogger("q.exec");
	private final String name;
	private final InputStream stream;
	private final StreamConsumer3 consumer;
	private final Semaphore semaphore;
	private final boolean quietOnError;
	private IOException error;
	private boolean stopped;

	@NotNull
	public static StreamPump start(@NotNull String name, @NotNull InputStream stream, @NotNull StreamConsumer3 consumer, @Nullable Semaphore semaphore, boolean quietOnError, @NotNull ProcessRunner runner) {
		StreamPump pump = new StreamPump(name, stream, consumer, semaphore, quietOnError);
		runner.execute(pump);
		return pump;
	}

	public static void stop(@Nullable StreamPump pump) {
		if (pump != null) {
			pump.markStopped();
		}
	}

	public static void rethrowError(@Nullable StreamPump pump) throws ProcessException {
		if (pump != null) {
			pump.throwIfFailed();
		}
	}

	private StreamPump(@NotNull String name, @NotNull InputStream stream, @NotNull StreamConsumer3 consumer, @Nullable Semaphore semaphore, boolean quietOnError) {
		super();
		this.name = name;
		this.stream = stream;
		this.consumer = consumer;
		this.semaphore = semaphore;
		this.quietOnError = quietOnError;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	protected void logLines() {
		log.debug(this.name + " starts processing output.");

		try {
			this.consumer.consume(this.stream);
		} catch (IOException e) {
			synchronized(this) {
				// errors after a stop request or in quiet mode are only logged
				if (!this.quietOnError && !this.stopped) {
					log.error("error reading " + this.name, e);
					this.error = e;
				} else {
					log.debug("error reading " + this.name, e);
				}
			}
		} finally {
			// Released on every exit path, including runtime exceptions, so a caller blocked on
			// the semaphore is not left waiting.
			if (this.semaphore != null) {
				this.semaphore.release();
			}

			log.debug(this.name + " finished.");
		}

	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Uses the same lock as the error branch in logLines, so an error recorded there is visible
	 * here.
	 */
	private synchronized void throwIfFailed() throws ProcessException {
		if (this.error != null) {
			throw new ProcessException(this.error);
		}
	}

	private synchronized void markStopped() {
		this.stopped = true;
	}
}
