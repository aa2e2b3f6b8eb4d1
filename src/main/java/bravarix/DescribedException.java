/*
 * An exception that can give an optional description, which may be null.
 */
package bravarix;

import org.jetbrains.annotations.Nullable;

public interface DescribedException {
    @Nullable
    String getDescription();
}
