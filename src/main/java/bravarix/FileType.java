/*
 * Maps JGit's FileMode constants onto an enum whose values carry the matching octal mode bits,
 * which toString prints.
 */
package bravarix;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.NotNull;

public enum FileType {
    REGULAR_FILE(0100644),
    EXECUTABLE_FILE(0100755),
    TREE(0040000),
    GITLINK(0160000),
    SYMLINK(0120000),
    MISSING(0000000);

    private static final Logger LOG = LoggerFactory.getLogger("smartgit.core.filemode");

    /**
     * Compares by identity against the FileMode constants. Any other mode is logged as a warning
     * and treated as a regular file rather than rejected.
     */
    @NotNull
    public static FileType fromFileMode(@NotNull FileMode mode) {
        if (mode == FileMode.REGULAR_FILE) {
            return REGULAR_FILE;
        } else if (mode == FileMode.EXECUTABLE_FILE) {
            return EXECUTABLE_FILE;
        } else if (mode == FileMode.TREE) {
            return TREE;
        } else if (mode == FileMode.GITLINK) {
            return GITLINK;
        } else if (mode == FileMode.SYMLINK) {
            return SYMLINK;
        } else if (mode == FileMode.MISSING) {
            return MISSING;
        } else {
            LOG.warn("Invalid file-mode bits '" + mode.getBits() + "' encountered.");
            return REGULAR_FILE;
        }
    }

    private final int bits;


    FileType(int bits) {
        this.bits = bits;
    }

    /**
     * For example, TREE prints as 40000 because toOctalString drops leading zeros, and MISSING
     * prints as 0.
     */
    @Override
    public String toString() {
        return Integer.toOctalString(bits);
    }
}
