/*
 * Computes a second list of changes from the populated change list. It gets the open repository, a
 * node cache, a progress callback and the cancel flag.
 */
package bravarix;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ExtraChangesCalculator {

	List<BlameData> calculate( @NotNull List<BlameData> changeList, @NotNull ManagedRepository repo, @NotNull NodeCache cache,
							   @NotNull ProgressCallback callback, @NotNull FlagState flag ) throws AlreadyDoneException, CommandException, IOException;
}
