/*
 * Wraps a BlameMapper as a LinkSource. getSource and unwrap both return the wrapped value.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public class RefWrapper implements LinkSource {
    private final BlameMapper value;

    public RefWrapper(@NotNull BlameMapper value) {
        this.value = value;
    }

    @Override
    public @NotNull BlameMapper getSource() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hash code are delegated to the mapper, so wrappers of equal mappers are
        // equal; a null or non-RefWrapper argument gives false.
        return obj != null && obj instanceof RefWrapper ? this.value.equals(((RefWrapper)obj).value) : false;
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    public @NotNull BlameMapper unwrap() {
        return this.value;
    }
}
