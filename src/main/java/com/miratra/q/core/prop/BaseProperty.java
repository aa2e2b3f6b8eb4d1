/*
 * Base for typed settings whose key, default and extra attributes come from a type-use annotation
 * placed on the subclass's extends clause. The constructor reads that annotation, builds the
 * ordered list of keys to consult and registers the instance in a shared list. Subclasses resolve
 * their value once, store it with setCachedValue and serve it from the cache until resetAll clears
 * every registered instance.
 */
package com.miratra.q.core.prop;

import bravarix.ActionException;
import bravarix.Assertions;
import bravarix.StringUtil;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class BaseProperty {
    /**
     * Holds every constructed property and is guarded by its own monitor; entries are never
     * removed.
     */
    private static final List instances = new ArrayList<>();

    private final String key;

    /**
     * Alternate keys come first and the primary key comes last; subclasses read them in this
     * order.
     */
    protected final List keys;

    /**
     * setCachedValue writes cachedValue before resolved, so a thread that sees resolved as true
     * also sees the value.
     */
    private volatile boolean resolved;
    @Nullable
    private volatile Object cachedValue;

    @SuppressWarnings("unchecked")
    protected BaseProperty(Class descClass) {
        keys = new ArrayList<>();
        try {
            String name = null;
            // Annotations on the extends clause, as in "extends @QPropDescS(key = ...)
            // StringProperty", are read from the concrete subclass.
            Annotation[] annotations = getClass().getAnnotatedSuperclass().getAnnotations();
            for (Annotation annotation : annotations) {
                Class annoClass = annotation.annotationType();
                // Only the annotation type matching descClass is used, and its members are read
                // reflectively by name.
                if (annoClass.isAssignableFrom(descClass)) {
                    Method[] methods = annoClass.getDeclaredMethods();
                    for (Method m : methods) {
                        String methodName = m.getName();
                        Object value = m.invoke(annotation);
                        switch (methodName) {
                            case "key": {
                                name = (String) Assertions.assertNotNull((String) value);
                                break;
                            }
                            case "desc": {
                                break;
                            }
                            case "def": {
                                setDefault(value);
                                break;
                            }
                            case "alternates": {
                                // Alternates are split on ", " and each is inserted at the front,
                                // which reverses their order: "a, b" with key "k" gives [b, a, k].
                                List<String> keys = (List<String>) StringUtil.splitKeepDelims((String) value, ", ", false);
                                for (String k : keys) {
                                    if (k.length() == 0) {
                                        continue;
                                    }
                                    this.keys.add(0, k);
                                }
                                break;
                            }
                            default: {
                                // Members other than key, desc, def and alternates, such as min,
                                // max or options, go to the subclass hook.
                                setAttribute(methodName, value);
                                break;
                            }
                        }
                    }
                }
            }

            // A missing key member is an error, and so is a null key value, which assertNotNull
            // rejects.
            if (name == null) {
                throw new ActionException();
            }
            key = name;
            keys.add(name);
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
            throw new ActionException(e);
        }
        synchronized (instances) {
            instances.add(this);
        }
    }

    protected abstract void setDefault(Object value);

    protected void setAttribute(String name, Object value) {
    }

    protected final boolean isResolved() {
        return resolved;
    }

    @Nullable
    protected final Object getCachedValue() {
        return cachedValue;
    }

    /**
     * Caching null still marks the property as resolved, so an unset property is not looked up
     * again until resetAll.
     */
    protected final void setCachedValue(@Nullable Object value) {
        cachedValue = value;
        resolved = true;
    }

    /**
     * Returns a snapshot, so callers can iterate over it while new properties register.
     */
    public static List getInstances() {
        synchronized (instances) {
            return new ArrayList<>(instances);
        }
    }

    @SuppressWarnings("unchecked")
    public static void resetAll() {
        // Forces every property to re-read its settings on the next access.
        synchronized (instances) {
            for (BaseProperty property: (List<BaseProperty>) instances) {
                property.resolved = false;
                property.cachedValue = null;
            }
        }
    }
}
