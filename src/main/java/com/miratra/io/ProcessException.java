package com.miratra.io;

import org.jetbrains.annotations.NotNull;

/**
 * An external process could not be run, or failed.
 */
public class ProcessException extends Exception {
	public ProcessException(@NotNull String message) {
		super(message);
	}

	public ProcessException(@NotNull Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
