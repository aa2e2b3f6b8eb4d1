/*
 * Wraps a range of a string as a hash map key whose equality and hash come from an Equator. One
 * probe instance can be refilled through update and used for lookups without allocating a new key
 * each time.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

final class InternedString {

    private final Equator equator;

    private String text;

    /**
     * The hash is cached by update, so changing an instance already stored as a map key would
     * leave it in the wrong bucket.
     */
    private int hash;

    private int start;

    private int end;

    int id;

    int count;

    protected InternedString(@NotNull Equator equator) {
        this.equator = equator;
    }

    protected InternedString(@NotNull String text, int start, int end, @NotNull Equator equator) {
        this.equator = equator;
        this.update(text, start, end);
    }

    void update(@NotNull String text, int start, int end) {
        this.text = text;
        this.hash = this.equator.hash(text, start, end);
        this.start = start;
        this.end = end;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            InternedString other = (InternedString) obj;
            // Unequal hashes reject a match cheaply before the full region comparison runs.
            if (other.hash != this.hash) {
                return false;
            } else {
                return this.equator.regionsEqual(this.text, this.start, this.end, other.text, other.start, other.end);
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

}
