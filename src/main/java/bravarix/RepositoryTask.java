/*
 * Callback run against an open repository; it returns any object or fails with CommandException.
 */
package bravarix;

import org.jetbrains.annotations.NotNull;

public interface RepositoryTask {
    Object run(@NotNull Repository2 repository) throws CommandException;
}
