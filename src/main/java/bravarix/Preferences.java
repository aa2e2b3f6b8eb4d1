/*
 * Hierarchical settings node that stores strings, booleans, ints and longs, with getters that fall
 * back to a default. It also offers child nodes and config groups, bulk import and export as maps,
 * and store and remove operations. As a Handler2 it also runs tasks. getChild and getValue may
 * return null, while ensureChild and requireValue are declared never to.
 */
package bravarix;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Preferences extends Handler2 {
	
	boolean containsKey(@NotNull String key);
	
	@Nullable
	String get(@NotNull String key, @Nullable String defaultValue);
	
	void put(@NotNull String key, @NotNull String value);
	
	boolean getBoolean(@NotNull String key, boolean defaultValue);
	
	void putBoolean(@NotNull String key, boolean value);
	
	int getInt(@NotNull String key, int defaultValue);
	
	void putInt(@NotNull String key, int value);
	
	long getLong(@NotNull String key, long defaultValue);
	
	void putLong(@NotNull String key, long value);
	
	@Nullable
	Preferences getChild(@NotNull String name);
	
	@NotNull
	Preferences ensureChild(@NotNull String name);
	
	@Nullable
	ConfigGroup getValue(@NotNull String key);
	
	@NotNull
	ConfigGroup requireValue(@NotNull String key);
	
	@NotNull
	Map toMap();
	
	void putAll(@NotNull Map<String, Object> data);
	
	void store(@NotNull String id, @NotNull String info);
	
	void remove(@NotNull String key);
}
