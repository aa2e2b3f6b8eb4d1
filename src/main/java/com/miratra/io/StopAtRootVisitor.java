/*
 * Checks whether root has any entries. The walk continues only for root itself, and the first
 * other directory, file or failed entry clears resultHandler and ends the walk. The flag is never
 * set to true here, so the caller must start it as true; an empty root leaves it unchanged.
 */
package com.miratra.io;

import bravarix.BooleanFlag;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

/**
 * Fails if there are any children of a directory that is supposed to be empty.
 *
 */
class StopAtRootVisitor extends SimpleFileVisitor {
    final Path root;
    final BooleanFlag resultHandler;

    StopAtRootVisitor(Path root, BooleanFlag resultHandler) {
        this.root = root;
        this.resultHandler = resultHandler;
    }

    @Override
    public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
        return onDirectory((Path) dir, attrs);
    }

    public FileVisitResult onDirectory(Path dir, BasicFileAttributes attrs) {
        return stopUnlessRoot(dir);
    }

    @Override
    public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) {
        return onFile((Path) file, attrs);
    }

    public FileVisitResult onFile(Path file, BasicFileAttributes attrs) {
        return stopUnlessRoot(file);
    }

    @Override
    public FileVisitResult visitFileFailed(Object path, IOException exc) {
        return onFailure((Path) path, exc);
    }

    public FileVisitResult onFailure(Path path, IOException exc) {
        return stopUnlessRoot(path);
    }

    private FileVisitResult stopUnlessRoot(Path path) {
        // This is a reference comparison, so only the exact Path object given as root counts as
        // root. An equal but distinct Path would end the walk.
        if (path == root) {
            return FileVisitResult.CONTINUE;
        }

        resultHandler.set(false);
        return FileVisitResult.TERMINATE;
    }
}
