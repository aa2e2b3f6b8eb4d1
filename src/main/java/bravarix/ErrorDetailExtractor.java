package bravarix;

import org.jetbrains.annotations.Nullable;

/**
 * Helper to only report the part of an exception that is relevant without potentially sensitive data.
 */
public interface ErrorDetailExtractor {
    ErrorDetailExtractor DEFAULT = new DefaultErrorDetailExtractor();

    @Nullable
    String describe(Throwable error);
}
