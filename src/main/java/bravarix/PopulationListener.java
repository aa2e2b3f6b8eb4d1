/*
 * Callbacks for a population run: its start, each progress step, and the final change lists.
 */
package bravarix;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PopulationListener {
	void onStart();

	void onProgress( int offset );

	void onResult( @NotNull List<BlameData> changeList, @NotNull List<BlameData> updatedChanges );
}
