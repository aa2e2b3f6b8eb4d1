/*
 * Walk callback for ReflogRoots that records a FileStamp for every regular file under the root
 * into the owner's shared reflogFiles map, keyed by relative path. Directories are always entered.
 */
package bravarix;

import java.io.File;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

class ReflogFileVisitor extends SimpleFileVisitor<Path> {
    final Path root;
    final ReflogRoots owner;

    ReflogFileVisitor(ReflogRoots owner, Path root) {
        this.owner = owner;
        this.root = root;
    }

    public FileVisitResult visitDirectory(Path dir, BasicFileAttributes attrs) {
        return FileVisitResult.CONTINUE;
    }

    public FileVisitResult recordFile(Path file, BasicFileAttributes attrs) {
        // Separators are normalised to '/' so that keys match ref names on every platform; for
        // example refs\heads\main on Windows becomes refs/heads/main.
        String relativePath = root.relativize(file).toString().replace(File.separatorChar, '/');
        FileStamp stored = (FileStamp) owner.reflogFiles.get(relativePath);
        FileStamp current = new FileStamp(attrs.size(), attrs.lastModifiedTime().toMillis());
        // Replacing the entry only when the stamp differs keeps the cached reflogIds of unchanged
        // files, while a new stamp starts with null ids and forces a reread.
        if (stored == null || !FileStamp.isSameStamp(current, stored)) {
            owner.reflogFiles.put(relativePath, current);
        }
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        return this.recordFile(file, attrs);
    }

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        return this.visitDirectory(dir, attrs);
    }
}
