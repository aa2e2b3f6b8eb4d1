/*
 * Key/value node of a configuration tree, guarded by a read/write Transaction that every nested
 * section and list shares along with one change listener. Values keep insertion order and hold
 * strings, booleans, ints, longs, nested sections or ConfigLists. Getters take the read lock and
 * coerce the stored object, falling back to a default when its type doesn't fit. Setters take the
 * write lock and notify the listener when the stored value differs. loadMap imports a plain nested
 * map, and exportTo walks the tree through a MapSink to rebuild one.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.PathMapper;

@SuppressWarnings("unchecked")
public class ConfigSection extends ConfigBase implements Preferences {
	/**
	 * Keyed by the Transaction object, so all sections of one tree share a single entry; weak keys
	 * let the entry go once its Transaction is unreachable.
	 */
	private static final Map<Transaction, PathMapper> streams = new WeakHashMap<>();

	/**
	 * Raw map so that values of several types can share it; insertion order is what exportTo
	 * reproduces.
	 */
	private final Map values = new LinkedHashMap<String, Object>();
	protected final ChangeListener listener;

    /**
     * The root gets a fresh Transaction and a listener that ignores changes.
     */
    public static ConfigSection createRoot() {
        return new ConfigSection(new Transaction(), () -> {
        });
	}

    public static void bindStream(@NotNull Preferences section, @NotNull PathMapper mapper) {
		// The section is cast to ConfigBase, and its lock is the key, so binding any section of a
		// tree binds the whole tree.
		streams.put(((ConfigBase) section).lock, mapper);
	}

	protected ConfigSection(@NotNull Transaction lock, @NotNull ChangeListener listener) {
		super(lock);

		this.listener = listener;
	}

	@Override
    public boolean containsKey(@NotNull String key) {
		lock.beginRead();
		try {
			return values.containsKey(key);
		} finally {
			lock.endRead();
		}
	}

    @Override
    public @Nullable String get(@NotNull String key, @Nullable String defaultValue) {
		lock.beginRead();
		try {
            // getRaw yields null for a missing key and for a non-string value, such as the Integer
            // 5 stored by putInt, so both cases return defaultValue.
            String value = (String) getRaw(key, String.class);
			return (value != null) ? value : defaultValue;
		} finally {
			lock.endRead();
		}
	}

    @Override
    public void put(@NotNull String key, @NotNull String value) {
		lock.beginWrite();
		try {
			// Map.put returns the old value; an equal string means no change, while a missing key
			// or a value of another type reports one.
			if (!value.equals(values.put(key, value)))
				listener.setChanged();
		} finally {
			lock.endWrite();
		}
	}

    @Override
    public boolean getBoolean(@NotNull String key, boolean defaultValue) {
		lock.beginRead();
		try {
			return coerceBoolean(values.get(key), defaultValue);
		} finally {
			lock.endRead();
		}
	}

    private static boolean coerceBoolean(@Nullable Object rawValue, boolean defaultValue) {
        // Takes a Boolean, or exactly the strings "true" and "false" (case-sensitive); anything
        // else, null included, gives defaultValue.
        if (rawValue instanceof Boolean)
            return (boolean) rawValue;
		if ("true".equals(rawValue))
			return true;
		if ("false".equals(rawValue))
			return false;
		return defaultValue;
	}

    @Override
    public void putBoolean(@NotNull String key, boolean value) {
		lock.beginWrite();
		try {
			// the fallback differs from value, so a previously missing entry counts as a change
			if (coerceBoolean(values.put(key, value), !value) != value)
				listener.setChanged();
		} finally {
			lock.endWrite();
		}
	}

    @Override
    public int getInt(@NotNull String key, int defaultValue) {
		lock.beginRead();
		try {
			return coerceInt(values.get(key), defaultValue);
		} finally {
			lock.endRead();
		}
	}

    private static int coerceInt(@Nullable Object rawValue, int defaultValue) {
		// Only Integer objects are taken directly. A Long stored by putLong falls through to
		// defaultValue, a string such as "42" parses, and "4x" falls back.
		if (rawValue instanceof Integer)
			return (int) rawValue;
		if (rawValue instanceof String) {
			try {
				return Integer.parseInt((String) rawValue);
			} catch (NumberFormatException ignored) {
			}
		}
		return defaultValue;
	}

    /**
     * Flipping the low bit makes the fallback differ from value: for 6 it is 7, so a missing key
     * compares 7 with 6 and reports a change, while a stored string "6" parses to 6 and counts as
     * unchanged.
     */
    @Override
    public void putInt(@NotNull String key, int value) {
		lock.beginWrite();
		try {
			// the fallback differs from value, so a previously missing entry counts as a change
			if (coerceInt(values.put(key, value), value ^ 1) != value)
				listener.setChanged();
		} finally {
			lock.endWrite();
		}
	}

    @Override
    public long getLong(@NotNull String key, long defaultValue) {
		lock.beginRead();
		try {
			return coerceLong(values.get(key), defaultValue);
		} finally {
			lock.endRead();
		}
	}

    private static long coerceLong(@Nullable Object rawValue, long defaultValue) {
        // Any Number goes through longValue, so an Integer 5 reads as 5L; strings are parsed as
        // long, and other values give defaultValue.
        if (rawValue instanceof Number)
            return ((Number) rawValue).longValue();
        if (rawValue instanceof String) {
			try {
                return Long.parseLong((String) rawValue);
            } catch (NumberFormatException ignored) {
				// use default
			}
		}
		return defaultValue;
	}

    @Override
    public void putLong(@NotNull String key, long value) {
		lock.beginWrite();
		try {
            // the fallback differs from value, so a previously missing entry counts as a change
            if (coerceLong(values.put(key, value), value ^ 1L) != value)
				listener.setChanged();
		} finally {
			lock.endWrite();
		}
	}

    @Override
    public @Nullable Preferences getChild(@NotNull String key) {
		lock.beginRead();
		try {
			// Only a ConfigSection value counts as a child; a list or scalar under key gives null.
			return (Preferences) getRaw(key, ConfigSection.class);
		} finally {
			lock.endRead();
		}
	}

    /**
     * Returns the existing section, or, when key is absent or holds another type, replaces that
     * entry with a new empty section that shares this lock and listener.
     */
    public @NotNull ConfigSection getOrCreateSection(@NotNull String key) {
		lock.beginWrite();
		try {
			ConfigSection value = (ConfigSection) getRaw(key, ConfigSection.class);
			if (value == null) {
                value = new ConfigSection(lock, listener);
				values.put(key, value);
				listener.setChanged();
			}
			return value;
		} finally {
			lock.endWrite();
		}
	}

    public @Nullable ConfigList getList(@NotNull String key) {
		lock.beginRead();
		try {
			return (ConfigList) getRaw(key, ConfigList.class);
		} finally {
			lock.endRead();
		}
	}

    /**
     * Same pattern as getOrCreateSection: a non-list entry under key is replaced by a new empty
     * list.
     */
    public @NotNull ConfigList getOrCreateList(@NotNull String key) {
		lock.beginWrite();
		try {
			ConfigList value = (ConfigList) getRaw(key, ConfigList.class);
			if (value == null) {
                value = new ConfigList(lock, listener);
				values.put(key, value);
				listener.setChanged();
			}
			return value;
		} finally {
			lock.endWrite();
		}
	}

    @Override
    public @NotNull Map<String, Object> toMap() {
		lock.beginRead();
		try {
            Map<String, Object> result = new LinkedHashMap<>();
			// Built from fresh maps and lists holding the stored scalars, so later edits to the
			// section don't show in it.
			exportTo(result);
			return result;
		} finally {
			lock.endRead();
		}
	}

    @Override
    public void putAll(@NotNull Map<String, Object> data) {
		lock.beginWrite();
		try {
			// Merges rather than replaces: keys absent from data are kept, and nested maps merge
			// into existing sections.
			loadMap(data);
		} finally {
			lock.endWrite();
		}
	}

    @Override
    public void store(@NotNull String key, @NotNull String newName) {
		lock.beginWrite();
		try {
			if (!values.containsKey(key))
				return;

			if (values.containsKey(newName))
				return;

			Object value = values.remove(key);
			values.put(newName, value);
			listener.setChanged();
		} finally {
			lock.endWrite();
		}
	}

    @Override
    public void remove(@NotNull String key) {
		lock.beginWrite();
		try {
			if (!values.containsKey(key))
				return;

			values.remove(key);
			listener.setChanged();
		} finally {
			lock.endWrite();
		}
	}

    /**
     * Each setter takes the write lock itself. A value of any other type, such as a Double, throws
     * after earlier keys have been applied.
     */
    void loadMap(@NotNull Map<String, Object> map) {
        for (String name : map.keySet()) {
			Object value = map.get(name);

			if (value instanceof Map) {
				getOrCreateSection(name).loadMap((Map<String, Object>) value);
            } else if (value instanceof List) {
                getOrCreateList(name).loadFrom((List<Object>) value);
			} else if (value instanceof String) {
                put(name, (String) value);
            } else if (value instanceof Boolean) {
                putBoolean(name, (boolean) value);
			} else if (value instanceof Integer) {
                putInt(name, (int) value);
            } else if (value instanceof Long) {
                putLong(name, (long) value);
            } else
                throw new IllegalArgumentException(name + " - > " + DebugFlags.describe(value));
		}
	}

    /**
     * Iterates over a copy of the key set and sends each value to the sink overload for its type;
     * an unknown type throws ActionException.
     */
    private void writeTo(ValueSink sink) {
        lock.ensureOpen();
        for (String key : new ArrayList<String>(values.keySet())) {
			Object value = values.get(key);
			if (value instanceof String) {
                sink.put(key, (String) value);
            } else if (value instanceof Integer) {
                sink.put(key, (Integer) value);
            } else if (value instanceof Long) {
                sink.put(key, (Long) value);
            } else if (value instanceof Boolean) {
                sink.put(key, (Boolean) value);
            } else if (value instanceof ConfigSection) {
                sink.put(key, (ConfigSection) value);
            } else if (value instanceof ConfigList) {
                sink.put(key, (ConfigList) value);
			} else
				throw new ActionException(DebugFlags.describe(value));
		}
	}

	/**
	 * Read-only view over the live key set, taken without the read lock.
	 */
	public Set<String> keys() {
		lock.ensureOpen();
		return Collections.unmodifiableSet(values.keySet());
	}

	void exportTo(Map<String, Object> map) {
		writeTo(new MapSink(this, map));
	}

    private @Nullable Object getRaw(String key, Class type) {
        return Casts.castOrNull(values.get(key), type);
	}

    /**
     * requireValue creates a missing list, while getValue below only looks one up.
     */
    @Override
    public @NotNull ConfigGroup requireValue(@NotNull String key) {
        return getOrCreateList(key);
    }

    @Override
    public @Nullable ConfigGroup getValue(@NotNull String key) {
        return getList(key);
    }

    @Override
    public @NotNull Preferences ensureChild(@NotNull String key) {
        return getOrCreateSection(key);
    }
}
