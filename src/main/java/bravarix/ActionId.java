package bravarix;

import org.jetbrains.annotations.NotNull;

public final class ActionId {

    /**
     * Creates a new identifier for the specified raw name.
     *
     * @param value the raw name
     * @return the identifier
     */
    public static ActionId of(@NotNull String value) {
        return new ActionId(value);
    }

    private final String value;

    private ActionId(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return other != null && other.getClass() == getClass() && value.equals(((ActionId) other).value);
    }

    public String getValue() {
        return value;
    }

}
