/*
 * Integer setting described by a QPropDescI annotation, whose def, min and max members arrive
 * through setDefault and setAttribute before any lookup.
 */
package com.miratra.q.core.prop;

import bravarix.Settings;

import java.util.List;

public abstract class IntProperty extends BaseProperty {
    /**
     * Both bounds stay 0 unless the annotation supplies them; they are passed to
     * Settings.toInteger for every key.
     */
    private int min;
    private int max;
    private int defaultValue;

    protected IntProperty() {
        super(QPropDescI.class);
    }

    @Override
    protected void setDefault(Object value) {
        defaultValue = (Integer) value;
    }

    @Override
    protected void setAttribute(String name, Object value) {
        if (name.equals("min")) {
            min = (Integer) value;
        } else if (name.equals("max")) {
            max = (Integer) value;
        }
    }

    public int getValue() {
        return resolve(defaultValue);
    }

    @SuppressWarnings("unchecked")
    public int resolve(int defaultValue) {
        Integer value = null;
        if (isResolved()) {
            value = (Integer) getCachedValue();
        } else {
            for (String key: (List<String>) keys) {
                value = Settings.toInteger(Settings.getString(key, (String) null), min, max, value);
            }
            setCachedValue(value);
        }
        // The caller's default is applied after the cache, so an unset property honors a different
        // default on each call.
        return value != null ? value : defaultValue;
    }
}
