package bravarix;

import java.util.HashMap;
import java.util.Map;

/**
 * Assigns each distinct string, as judged by an {@link Equator}, a stable integer ID.
 * The comparison of line contents is done once here; after that, two lines can be
 * compared simply by {@code idA==idB}.
 */
public final class StringInterner {

    private final Map internTable = new HashMap<>();

    private final Equator equator;

    private final InternedString keyProbe;

    private int size;

    public StringInterner(Equator equator) {
        this.equator = equator;
        this.keyProbe = new InternedString(equator);
    }

    public int intern(String string, int start, int length) {
        this.keyProbe.update(string, start, length);
        InternedString interned = (InternedString) this.internTable.get(this.keyProbe);
        if (interned == null) {
            Assertions.check(this.size < Integer.MAX_VALUE);
            interned = new InternedString(string, start, length, this.equator);
            interned.id = this.size;
            this.internTable.put(interned, interned);
            ++this.size;
        } else {
            Assertions.check(interned != this.keyProbe);
            Assertions.check(interned.count < Integer.MAX_VALUE);
            ++interned.count;
        }

        return interned.id;
    }

    public int getSize() {
        return this.size;
    }

}
