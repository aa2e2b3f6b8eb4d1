package com.miratra.io;

import bravarix.ActionException;
import bravarix.StringUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Utils for Path API.
 *
 */
public class PathUtils {
    @Deprecated
    public static Path parsePath(String pathText) {
        return Paths.get(pathText);
    }

    @Nullable
    public static Path parsePathOrNull(@Nullable String pathText) {
        if (pathText == null) {
            return null;
        }
        try {
            return Paths.get(pathText);
        } catch (InvalidPathException ignore) {
            return null;
        }
    }

    public static Path joinPath(String parent, String child) {
        return Paths.get(parent, child);
    }

    @Nullable
    public static Path joinPathOrNull(@NotNull String parent, @Nullable String child) {
        if (child == null) {
            return null;
        }
        try {
            return Paths.get(parent, child);
        } catch (InvalidPathException ignore) {
            return null;
        }
    }

    /**
     * @throws IOException in case <code>more</code> is an invalid path.
     */
    public static Path resolvePath(@NotNull Path parent, @NotNull String more) throws IOException {
        try {
            return parent.resolve(more);
        } catch (InvalidPathException e) {
            throw new IOException(e);
        }
    }

    /**
     * @return <code>null</code> if <code>more</code> is an invalid path.
     */
    @Nullable
    public static Path resolvePathOrNull(@NotNull Path parent, @NotNull String more) {
        try {
            return parent.resolve(more);
        } catch (InvalidPathException e) {
            return null;
        }
    }

    /**
     * Same as <code>path.resolveSibling(newName)</code> plus assertion for hasParent case.
     *
     * @param path      path with defined parent
     * @param fileName  name of the sibling
     */
    public static Path resolveSiblingChecked(Path path, String fileName) {
        Path siblingPath = path.resolveSibling(fileName);
        Path siblingPath2 = new File(path.toFile().getParentFile(), fileName).toPath();

        if (!Objects.equals(siblingPath, siblingPath2)) {
            throw new ActionException("resolveSibling: " + path + ", " + fileName);
        }
        return siblingPath;
    }

    /**
     * Returns a new path with <code>suffix</code> appended to the original's
     * {@link #nameOf(Path) filename}.
     *
     * E.g., <code>appendToName(Paths.get("path/to/foo-bar"), "-suffix")</code> will return 'path/to/foo-bar-suffix'
     *
     * @param path      path with defined parent
     * @param suffix    appended to {@link #nameOf(Path)}
     */
    public static Path appendToName(Path path, String suffix) {
        return resolveSiblingChecked(path, nameOf(path) + suffix);
    }

    public static String nameOf(Path path) {
        Path fileName = path.getFileName();
        return fileName != null ? fileName.toString() : "";
    }

    public static String absolutePathString(Path path) {
        Path pathAbsolute = path.toAbsolutePath();
        return pathAbsolute.toString();
    }

    /**
     * @return last modification time in milliseconds or <code>0</code> on IO errors.
     */
    public static long lastModifiedMillis(Path path) {
        try {
            return Files.getLastModifiedTime(path).toMillis();
        } catch (IOException ignore) {
            return 0L;
        }
    }

    /**
     * @return file size or <code>0</code> on IO errors.
     */
    public static long sizeOf(Path filePath) {
        try {
            return Files.size(filePath);
        } catch (IOException e) {
            return 0L;
        }
    }

    public static boolean deleteQuietly(Path path) {
        try {
            Files.delete(path);
        } catch (IOException ignore) {
            return false;
        }
        return true;
    }

    /**
     * @return <code>true</code> on success, <code>false</code> if an IO error occurs
     */
    public static boolean createDirectoriesQuietly(Path path) {
        try {
            Files.createDirectories(path);
        } catch (IOException ignore) {
            return false;
        }
        return true;
    }

    /**
     * @return <code>true</code> on success, <code>false</code> if file already exists
     * @throws IOException
     *         i.e. missing directory for <code>path</code>.
     */
    @SneakyThrows
    public static boolean createFileIfAbsent(Path path) {
        try {
            Files.createFile(path);
            return true;
        } catch (FileAlreadyExistsException ignore) {
            return false;
        }
    }

    public static boolean moveQuietly(Path source, Path target) {
        try {
            Files.move(source, target);
        } catch (IOException ignore) {
            return false;
        }
        return true;
    }

    @NotNull
    public static BufferedReader openReader(Path pathFile, boolean streamedIO) throws IOException {
        if (streamedIO) {
            InputStream stream = Files.newInputStream(pathFile);
            return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        } else {
            return Files.newBufferedReader(pathFile, StandardCharsets.UTF_8);
        }
    }

    /**
     * @throws IOException
     *         on IO error
     */
    public static BufferedWriter openWriter(Path branchReflogUpdateFile) throws IOException {
        return Files.newBufferedWriter(branchReflogUpdateFile, StandardCharsets.UTF_8);
    }

    public static OutputStream openOutputStream(Path path) throws IOException {
        return Files.newOutputStream(path);
    }

    /**
     * Same as <code>path.getFileName()</code>, but reports a {@link StringIndexOutOfBoundsException}
     * for an invalid path as {@link ActionException}.
     */
    public static Path getFileNameChecked(Path path) {
        try {
            return path.getFileName();
        } catch (StringIndexOutOfBoundsException e) {
            String msg = "invalid path: " + path.toString() + "\n"
                + StringUtil.appendBytesHex(path.toString().getBytes(StandardCharsets.UTF_8), new StringBuilder())
                + "\n"
                + e.getMessage();
            throw new ActionException(msg, e);
        }
    }
}
