/*
 * Boolean setting described by a QPropDescB annotation, which supplies the default through def.
 * resolve reads every key once, caches the combined result and falls back to the given default
 * when nothing is set.
 */
package com.miratra.q.core.prop;

import bravarix.Settings;

import java.util.List;

public abstract class BooleanProperty extends BaseProperty {
    private boolean defaultValue;

    protected BooleanProperty() {
        super(QPropDescB.class);
    }

    @Override
    protected void setDefault(Object value) {
        defaultValue = (Boolean) value;
    }

    public boolean getValue() {
        return resolve(defaultValue);
    }

    @SuppressWarnings("unchecked")
    public boolean resolve(boolean defaultValue) {
        Boolean value = null;
        if (isResolved()) {
            value = (Boolean) getCachedValue();
        } else {
            // Each key's parsed value is given the result so far as its fallback, so the primary
            // key, being last in the list, is considered last.
            for (String key: (List<String>) keys) {
                value = Settings.toBoolean(Settings.getString(key, (String) null), value);
            }
            setCachedValue(value);
        }
        return value != null ? value : defaultValue;
    }
}
