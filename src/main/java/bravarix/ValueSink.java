/*
 * Target for ConfigSection.writeTo, with one put overload per stored value type, nested sections
 * and lists included.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface ValueSink {
    void put(@NotNull String key, @NotNull String value);
    void put(@NotNull String key, @NotNull Integer value);
    void put(@NotNull String key, @NotNull Long value);
    void put(@NotNull String key, @NotNull Boolean value);
    void put(@NotNull String key, @NotNull ConfigSection value);
    void put(@NotNull String key, @NotNull ConfigList value);
}
