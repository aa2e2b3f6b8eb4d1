/*
 * Deletes a tree bottom-up during a file walk: files are removed as they are visited and each
 * directory after its contents, including the start directory. Names are checked against
 * fileFilter for files and against dirFilter for directories. A mismatch throws IOException, which
 * aborts the walk, and entries already deleted stay gone. force is only handed on to
 * FileUtil.deleteFile.
 */
package com.miratra.io;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.function.Predicate;

/**
 * Recursively deletes files and directories, failing on names that don't match the respective predicate.
 *
 */
class RecursiveDeleteVisitor implements FileVisitor {
    final Predicate fileFilter;
    final boolean force;
    final Predicate dirFilter;

    RecursiveDeleteVisitor(Predicate fileFilter, boolean force, Predicate dirFilter) {
        this.fileFilter = fileFilter;
        this.force = force;
        this.dirFilter = dirFilter;
    }

    @Override
    public FileVisitResult preVisitDirectory(Object dir, BasicFileAttributes attrs) {
        return onDirectory((Path) dir, attrs);
    }

    public FileVisitResult onDirectory(Path dir, BasicFileAttributes attrs) {
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Object file, BasicFileAttributes attrs) throws IOException {
        return deleteFile((Path) file, attrs);
    }

    public FileVisitResult deleteFile(Path file, BasicFileAttributes attrs) throws IOException {
        String fileName = file.getFileName().toString();

        // A path reported here that Files.isDirectory sees as a directory bypasses fileFilter and
        // still goes to FileUtil.deleteFile.
        if (!Files.isDirectory(file) && !fileFilter.test(fileName)) {
            throw new IOException("'" + fileName + "' does not match recursive-deletion pattern.");
        }

        FileUtil.deleteFile(file, force);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFileFailed(Object file, IOException exc) {
        return logDeleteFailure((Path) file, exc);
    }

    public FileVisitResult logDeleteFailure(Path file, IOException exc) {
        // Entries that cannot be read are only logged. If one stays on disk, deleting its parent
        // later fails, because Files.delete needs an empty directory.
        FileUtil.logger().debug("Could not delete file/directory " + file, exc);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult postVisitDirectory(Object dir, IOException exc) throws IOException {
        return deleteDirectory((Path) dir, exc);
    }

    public FileVisitResult deleteDirectory(Path dir, IOException exc) throws IOException {
        String name = dir.getFileName().toString();

        // This runs after all children were visited. exc from listing the directory is ignored,
        // and Files.delete reports anything left inside it.
        if (!dirFilter.test(name)) {
            throw new IOException("'" + name + "' does not match recursive-deletion pattern.");
        }

        Files.delete(dir);
        return FileVisitResult.CONTINUE;
    }
}
