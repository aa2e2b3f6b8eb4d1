/*
 * Holds two shared wrappers, one around the detected JGit file system and one around a
 * DelegatingFs over it. The configure method sets JGit's global attribute cache and read-pipe
 * flag, so it affects both.
 */
package bravarix;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

public class Environment {
    public static final Environment fs = new Environment(org.eclipse.jgit.util.FS.detect());
    public static final Environment wrappedFs = new Environment(new DelegatingFs(org.eclipse.jgit.util.FS.detect()));

    public static void configure() {
        FS.FileStoreAttributes.configureAttributesPathCache(1000, 0.5f);
    }

    private final org.eclipse.jgit.util.FS fs2;

    private Environment(org.eclipse.jgit.util.FS fs) {
        this.fs2 = fs;
    }

    @NotNull
    public org.eclipse.jgit.util.FS getFs() {
        return fs2;
    }
}
