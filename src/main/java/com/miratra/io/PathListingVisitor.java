/*
 * Walks the whole tree below root and appends every directory, file and unreadable entry to the
 * caller's list in the walker's visit order, each mapped by mapper through FileUtil.mapFileName.
 * Every callback returns CONTINUE, so nothing is skipped and the walk never stops early.
 */
package com.miratra.io;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.function.Function;

/**
 * Recursively lists all files and directories below root.
 *
 */
class PathListingVisitor implements FileVisitor {
    final Path root;
    final Function mapper;
    final List collected;

    PathListingVisitor(Path root, Function mapper, List collected) {
        this.root = root;
        this.mapper = mapper;
        this.collected = collected;
    }

    @Override
    public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
        return collectDirectory((Path) dir, attrs);
    }

    public FileVisitResult collectDirectory(Path dir, BasicFileAttributes attrs) {
        // This compares by value, so root is left out even when the walker passes a distinct but
        // equal Path. Directories are added before their contents.
        if (!root.equals(dir)) {
            collect(dir);
        }

        return FileVisitResult.CONTINUE;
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
        // Entries the walker could not read are still listed, and the exception is dropped.
        collect(file);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Object dir, IOException exc) {
        return finishDirectory((Path) dir, exc);
    }

    public FileVisitResult finishDirectory(Path dir, IOException exc) {
        // Any error from iterating the directory is ignored.
        return FileVisitResult.CONTINUE;
    }

    private void collect(Path fileOrDir) {
        Path mapped = FileUtil.mapFileName(fileOrDir, mapper);
        collected.add(mapped);
    }
}
