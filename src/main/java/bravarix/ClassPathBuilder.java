/*
 * A single shared instance that collects class-path entries in insertion order and skips paths it
 * already holds.
 */
package bravarix;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ClassPathBuilder {
	private static final ClassPathBuilder INSTANCE = new ClassPathBuilder();

	private final List<Path> entries = new ArrayList<>();

	private ClassPathBuilder() {
	}

	@NotNull
	public static ClassPathBuilder getInstance() {
		return INSTANCE;
	}

	/**
	 * Synchronized so that two threads adding the same path cannot both pass the contains check
	 * and insert it twice.
	 */
	public synchronized void add(@NotNull Path entry) {
		if (!entries.contains(entry)) {
			entries.add(entry);
		}
	}
}
