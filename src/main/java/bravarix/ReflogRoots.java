/*
 * Collects every commit id that a repository's reflogs mention by walking the logs directory under
 * the git directory, with or without following symlinks. ReflogFileVisitor records a size and
 * modification stamp for each file into reflogFiles, which persists across calls. Only files whose
 * stamp is new or changed lose their cached ids and are read again through readReflog. The union
 * of all cached id sets is returned, so a second call on an unchanged directory rereads no file.
 */
package bravarix;

import com.miratra.q.core.prop.QPropDescB;

import java.io.IOException;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ReflogRoots {
    private static final Logger LOG = LoggerFactory.getLogger("git.nodecache.reflogroots");

    /**
     * Evaluated once when the class is initialised, so the value stays fixed for the lifetime of
     * the loaded class.
     */
    private static final boolean followSymlinks = new @QPropDescB(
            key = "nodecache.reflogRoots.followSymlinks",
            def = true,
            desc = "Specifies whether to follow symlinks in .git/logs directory when collecting reflogs " +
                    "for the nodecache (you should change this property only if requested by our support)."
    ) FollowSymlinksProperty().getValue();

    /**
     * Maps a reflog path relative to the logs directory, with '/' separators, to its FileStamp.
     * The path doubles as the ref name, so logs/refs/heads/main is stored under "refs/heads/main".
     */
    final Map reflogFiles = new HashMap();

    @NotNull
    public Set collectReflogRoots(@NotNull Repository2 repository) throws IOException {
        Path reflogsDir = repository.getGitDir().resolve("logs");
        // A repository without a logs directory has no reflogs, so an empty set is returned
        // instead of attempting a walk.
        if (!Files.isDirectory(reflogsDir)) {
            return Collections.emptySet();
        }

        Set options;
        // Even when the property allows it, link following is turned off whenever isBadFileSystem
        // reports true.
        if (followSymlinks) {
            if (isBadFileSystem(reflogsDir)) {
                LOG.debug("Disabling following of symlinks due to bad file system (File ID is not supported).");
                options = EnumSet.noneOf(FileVisitOption.class);
            } else {
                options = Collections.singleton(FileVisitOption.FOLLOW_LINKS);
            }
        } else {
            options = EnumSet.noneOf(FileVisitOption.class);
        }

        try {
            // Depth is unlimited so that nested ref names such as refs/remotes/origin/x are
            // reached.
            Files.walkFileTree(reflogsDir, options, Integer.MAX_VALUE, new ReflogFileVisitor(this, reflogsDir));
        } catch (FileSystemLoopException e) {
            throw new DetailedIOException("File system loop encountered",
                    "Try to set Low-Level Property 'nodecache.reflogRoots.followSymlinks' to 'false'.",
                    e);
        }

        Set ids = new HashSet();
        for (Iterator it = reflogFiles.keySet().iterator(); it.hasNext(); ) {
            Object reflogFile = it.next();
            // A reflog file that no longer exists is dropped from the cache.
            if (!Files.exists(reflogsDir.resolve((String) reflogFile))) {
                it.remove();
                continue;
            }
            FileStamp cachedFile = (FileStamp) reflogFiles.get(reflogFile);
            // A null set means the stamp was just recorded or replaced, so this file is read now;
            // otherwise the set from an earlier call is reused.
            if (cachedFile.reflogIds == null) {
                cachedFile.reflogIds = readReflog(repository, (String) reflogFile);
            }
            ids.addAll(cachedFile.reflogIds);
        }

        return ids;
    }

    // A directory that looks identical to its parent means the file system cannot tell files apart,
    // so following symlinks is not safe there.
    private static boolean isBadFileSystem(@NotNull Path reflogsDir) {
        // The check runs only on Windows; on other platforms the property alone decides.
        if (!Platform2.isWindows()) {
            return false;
        }
        Path parent = reflogsDir.getParent();
        if (parent == null) {
            return false;
        }
        try {
            return Files.isSameFile(reflogsDir, parent);
        } catch (IOException e) {
            LOG.error(e.getMessage());
            return true;
        }
    }

    @NotNull
    private static Set readReflog(@NotNull Repository2 repository, @NotNull String refName) {
        try {
            // A missing ref or a failed lookup yields an empty set, and that set stays cached in
            // the FileStamp until the file's stamp changes.
            if (repository.findRef(refName) == null) {
                LOG.debug("Reading reflog for " + refName + "failed (ref not present)");
                return Collections.emptySet();
            }
        } catch (IOException e) {
            LOG.debug("Reading reflog for " + refName + "failed (other reasons)", e);
            return Collections.emptySet();
        }

        LOG.trace("Reading reflog for " + refName);
        Set ids = new HashSet();
        List changes = repository.readReflog(refName);
        // Each entry contributes both its old and its new id, skipping nulls, and ids repeated
        // across entries collapse in the set.
        for (RefChange change : (List<RefChange>) changes) {
            GitOid newId = change.getNewId();
            if (newId != null) {
                ids.add(newId);
            }
            GitOid oldId = change.getOldId();
            if (oldId != null) {
                ids.add(oldId);
            }
        }
        return ids;
    }
}
