/*
 * String setting described by QPropDescS whose raw value is resolved and cached once. It is then
 * offered either as nullable text, with empty mapped to null, or as non-null text, with null
 * mapped to empty.
 */
package com.miratra.q.core.prop;

import bravarix.Assertions;
import bravarix.Settings;
import bravarix.StringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StringProperty extends BaseProperty {
    private String defaultValue;
    /**
     * Null unless options is non-blank; when set, only the listed values are accepted.
     */
    private List allowedValues;

    protected StringProperty() {
        super(QPropDescS.class);
    }

    @Override
    protected void setDefault(Object value) {
        defaultValue = (String) value;
    }

    @Override
    protected void setAttribute(String name, Object value) {
        // Other members, such as suggestions and needsRestart, are ignored here.
        if (name.equals("options")
            && value instanceof String
            && !StringUtil.isBlank((String) value)) {
            allowedValues = StringUtil.splitKeepDelims((String) value, ",", false);
        }
    }

    @Nullable
    public String getNullableValue() {
        return resolveNullable(defaultValue);
    }

    @Nullable
    private String resolveNullable(String defaultValue) {
        // With the annotation's empty default, an unset property yields null here and "" from
        // getValue.
        return StringUtil.emptyToNull(resolveRaw(defaultValue));
    }

    @NotNull
    public String getValue() {
        return resolve(defaultValue);
    }

    @NotNull
    public String resolve(String defaultValue) {
        return StringUtil.nullToEmpty(resolveRaw(defaultValue));
    }

    // Values outside the allowed options are discarded; the given default applies when nothing is set.
    @Nullable
    @SuppressWarnings("unchecked")
    private String resolveRaw(String defaultValue) {
        String value = null;
        if (isResolved()) {
            value = (String) getCachedValue();
        } else {
            // Each key's lookup is given the result so far as its fallback, and the primary key is
            // read last.
            for (String key: (List<String>) keys) {
                value = Settings.getString(key, value);
            }
            if (value != null && allowedValues != null) {
                if (!allowedValues.contains(value)) {
                    Assertions.assertTrue(allowedValues.size() > 0);
                    value = null;
                }
            }
            // The cache holds the validated setting rather than the default, so the default is
            // applied again on every call.
            setCachedValue((Object) value);
        }
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }
}
