package bravarix;

import org.jetbrains.annotations.NotNull;

class NoneMatcher implements FileTypeMatcher {
    @Override
    @NotNull
    public String getName() {
        return "<none>";
    }

    @Override
    public boolean matches(@NotNull TokenStyleMap styles) {
        return false;
    }
}
