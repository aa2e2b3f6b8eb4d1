/*
 * Gathers the immediate entries of root into a caller-supplied list, each passed through
 * FileUtil.mapFileName with mapper. Root is the only directory the walk descends into. Every other
 * directory is recorded and its subtree skipped, while files and unreadable entries are recorded
 * as they are found.
 */
package com.miratra.io;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.function.Function;

/**
 * Collects the direct children of root (folders & files), mapped by the given function.
 *
 */
class PathCollectingVisitor extends SimpleFileVisitor {
    final Path root;
    final Function mapper;
    final List collected;

    PathCollectingVisitor(Path root, Function mapper, List collected) {
        this.root = root;
        this.mapper = mapper;
        this.collected = collected;
    }

    @Override
    public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
        return collectDirectory((Path) dir, attrs);
    }

    public FileVisitResult collectDirectory(Path dir, BasicFileAttributes attrs) {
        // This is a reference comparison, so it matches only when the walker hands back the very
        // Path object given as root. An equal but distinct Path would be collected and its subtree
        // skipped instead.
        if (dir == root) {
            return FileVisitResult.CONTINUE;
        }

        collect(dir);
        return FileVisitResult.SKIP_SUBTREE;
    }

    @Override
    public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) {
        return collectFile((Path) file, attrs);
    }

    public FileVisitResult collectFile(Path file, BasicFileAttributes attrs) {
        collect(file);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Object file, IOException exc) {
        return collectFailure((Path) file, exc);
    }

    public FileVisitResult collectFailure(Path file, IOException exc) {
        // getFileNameChecked may throw ActionException instead of returning. An entry with no name
        // element is logged and left out of the list.
        if (PathUtils.getFileNameChecked(file) == null) {
            // Path object has no file name element
            FileUtil.logger().error("File without name - " + file);
            return FileVisitResult.CONTINUE;
        }

        collect(file);
        return FileVisitResult.CONTINUE;
    }

    private void collect(Path fileOrDir) {
        Path mapped = FileUtil.mapFileName(fileOrDir, mapper);
        collected.add(mapped);
    }
}
