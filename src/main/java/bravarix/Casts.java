package bravarix;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class Casts {
    private Casts() {
    }

    /**
     * The value as the given type, or null if it is of another type.
     */
    @Nullable
    public static <T> T castOrNull(@Nullable Object value, @NotNull Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static <T> T cast(@Nullable Object value, @NotNull Class<T> type) {
        return type.cast(value);
    }

    /**
     * A resource relative to the class, or absolute if the path starts with a slash.
     */
    @Nullable
    public static URL getResource(@NotNull Class<?> owner, @NotNull String path) {
        return owner.getResource(path);
    }

    @NotNull
    public static InputStream openResource(@NotNull String path) throws IOException {
        final InputStream stream = Casts.class.getResourceAsStream(path);
        if (stream == null) {
            throw new FileNotFoundException(path);
        }
        return stream;
    }

    /**
     * The jar file or class folder that the class was loaded from.
     */
    @NotNull
    public static Path getJarPath(@NotNull Class<?> owner) {
        try {
            return Paths.get(owner.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new ActionException(e);
        }
    }
}
