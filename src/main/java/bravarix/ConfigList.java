/*
 * Ordered list of ConfigSection parts that shares its owner's Transaction and change listener,
 * which each new part also receives. Mutators hold the write lock and report a change, and readers
 * hold the read lock. loadFrom and saveTo convert to and from plain lists whose elements are maps,
 * or bare strings that stand for parts whose sole key is the empty string.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConfigList extends ConfigBase implements ConfigGroup {
	private final List<ConfigSection> parts = new ArrayList<>();
	private final ChangeListener listener;

    public ConfigList(@NotNull Transaction lock, ChangeListener listener) {
		super(lock);

		this.listener = listener;
	}

	@Override
	public String toString() {
		return "size = " + parts.size();
	}

    @NotNull
    public ConfigSection appendPart() {
		lock.beginWrite();
		try {
            ConfigSection part = new ConfigSection(lock, listener);
			parts.add(part);
			listener.setChanged();
			return part;
		} finally {
			lock.endWrite();
		}
	}

    @NotNull
    @Override
    public ConfigSection insertPart(int index) {
		lock.beginWrite();
		try {
			// Valid positions run from 0 to size inclusive; an index equal to size appends.
			Assertions.assertTrue(index >= 0);
			Assertions.assertTrue(index <= parts.size());
            ConfigSection result = new ConfigSection(lock, listener);
			parts.add(index, result);
			listener.setChanged();
			return result;
		} finally {
			lock.endWrite();
		}
	}

    @Override
    @NotNull
    public Preferences createPart() {
        return appendPart();
    }

    @Override
	public void forEach(@NotNull Consumer<Preferences> consumer) {
		lock.beginRead();
		try {
			for (Preferences part : parts)
				consumer.accept(part);
		} finally {
			lock.endRead();
		}
	}

	@Override
    public @Nullable Preferences findPart(@NotNull String key, @NotNull String value) {
		lock.beginRead();
		try {
			return findByKey(key, value);
		} finally {
			lock.endRead();
		}
	}

    /**
     * Caller holds the read lock. Parts lacking the key give null, which never equals value, so
     * the first part with a matching string wins.
     */
    private @Nullable Preferences findByKey(@NotNull String key, @NotNull String value) {
		for (Preferences part : parts)
			if (value.equals(part.get(key, null)))
				return part;
		return null;
	}

    @Override
    public @NotNull List convertParts(@NotNull Deserializer deserializer) {
        // Parts that the deserializer maps to null are dropped, so the result can be shorter than
        // the list.
        return (List) execute(() -> {
            List result = new ArrayList<>(parts.size());
            for (Preferences part : partsView()) {
                Object loaded = deserializer.fromPart(part);
                if (loaded != null)
					result.add(loaded);
			}
			return result;
		});
	}

    @Override
    public void setParts(@NotNull Collection collection, @NotNull PartWriter partWriter) {
        executeAsync(() -> {
			parts.clear();
            // Each value gets a fresh part in collection order, which partWriter then fills; each
            // append reports its own change in addition to the final one.
            for (Object value : collection)
                partWriter.toPart(value, appendPart());
			listener.setChanged();
			return null;
		});
	}

	@Override
	public void clear() {
		executeAsync(() -> {
			parts.clear();
			listener.setChanged();
			return null;
		});
	}

    @Override
    public void removePart(@NotNull Preferences part) {
        executeAsync(() -> {
            Assertions.assertTrue(parts.contains(part));
            parts.remove(part);
            listener.setChanged();
            return null;
		});
	}

	@Override
	public boolean isEmpty() {
		return (boolean) execute(parts::isEmpty);
	}

	/**
	 * Read-only view over the live list, not a copy.
	 */
	private List<ConfigSection> partsView() {
		return Collections.unmodifiableList(parts);
	}

	/**
	 * Input order is kept. Any element other than a map or a string throws, and parts appended
	 * before it stay in place.
	 */
	void loadFrom(List items) {
        for (Object item : items) {
            if (item instanceof Map) {
                appendPart().loadMap((Map<String, Object>) item);
            } else if (item instanceof String) {
                String value = (String) item;
                appendPart().put("", value);
            } else {
				throw new IllegalArgumentException(DebugFlags.describe(item));
			}
		}
	}

	void saveTo(List targetList) {
        for (ConfigSection value : partsView()) {
            // a part holding only the "" entry is written as a plain string
            if (value.keys().size() == 1) {
				String strValue = value.get("", null);
				if (strValue != null) {
					targetList.add(strValue);
					continue;
				}
			}
			// Any other part, such as one whose sole key is "x" or whose "" entry isn't a string,
			// becomes an insertion-ordered map that is added to the target before exportTo fills
			// it.
			Map child = new LinkedHashMap();
			targetList.add(child);
			value.exportTo(child);
		}
	}
}
