/*
 * Base for license file handling: it keeps a search directory and a file name to build the file
 * path, and turns the raw result of a LicenseRequest into a validated License paired with the
 * loaded bytes. setDirectory must be called before getFile.
 */
package bravarix;

import java.io.IOException;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

import com.miratra.app.io.ResourcePath;
import com.miratra.io.StreamSource;

public abstract class LicenseFileBase {
    protected LicenseFileBase(@NotNull Path defaultSearchPath, @NotNull String fileNameForTest) {
        // Runtime guards back the @NotNull annotations, so a null argument fails at construction
        // rather than later in getFile.
        if (defaultSearchPath == null) {
            throw new IllegalArgumentException("defaultSearchPath must not be null");
        }
        if (fileNameForTest == null) {
            throw new IllegalArgumentException("fileNameForTest must not be null");
        }

        this.basePath = defaultSearchPath;
        this.fileName = fileNameForTest;
    }

    public final void setDirectory(Path searchPath) {
        this.directory = searchPath;
    }

    public final Path getFile() {
        // Fails through Assertions.checkNotNull when setDirectory has not been called yet.
        Assertions.checkNotNull(directory);
        return directory.resolve(fileName);
    }

    @Deprecated
    @NotNull
    protected final IndexPair loadLicense(StreamSource source, String primaryFileNameForRead, String failoverRead, boolean fixedPath) throws LicenseException, IOException {
        // Keeps validation on by passing doNotValidate as false.
        return loadLicense(source, primaryFileNameForRead, failoverRead, fixedPath, false);
    }

    @NotNull
    protected final IndexPair loadLicense(StreamSource source, String primaryFileNameForRead, String failoverRead, boolean fixedPath, boolean doNotValidate) throws LicenseException, IOException {
        IndexPair index = new LicenseRequest(ResourcePath.of(primaryFileNameForRead), ResourcePath.of(failoverRead), fixedPath)
                .load(source);

        // The request yields the LicenseSource as first and the raw bytes as second; the License
        // constructor may throw LicenseException, which propagates to the caller.
        return new IndexPair(new License((LicenseSource) index.first, doNotValidate), (byte[]) index.second);
    }

    public static final DateFormat dateFormat = DateFormat.getDateInstance(2, Locale.US);

    private final Path basePath;
    private final String fileName;
    private Path directory;
}
