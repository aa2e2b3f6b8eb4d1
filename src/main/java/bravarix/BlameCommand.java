/*
 * Handles the "blame" server command: the raw arguments are parsed into BlameArguments, then a
 * BravaRixView is created, shown and pointed at the requested file, commit and line, all deferred
 * through UiThread.runLater. Arguments that fail to parse end the command with no window opened.
 */
package bravarix;

import java.nio.file.Path;
import java.util.List;

import com.miratra.io.PathUtils;
import com.miratra.bravarix.AppContext;
import com.miratra.bravarix.BlameArguments;
import org.jetbrains.annotations.NotNull;

public class BlameCommand extends ServerCommand
{
	private final AppContext context;

	public BlameCommand (AppContext context)
	{
		super (4);
		this.context = context;
	}

	@Override
	@NotNull
	public String getName ()
	{
		return "blame";
	}

	@Override
	public final void execute (@NotNull List rawArguments)
	{
		BlameArguments arguments;
		// The raw List is copied into a String array for parsing; a null result means the
		// arguments were rejected.
		arguments = BlameArguments.fromStrings ((String[]) rawArguments.toArray (new String[0]));
		if (arguments == null)
			return;

		UiThread.runLater (() -> {
			BravaRixView bravaRixView;
			bravaRixView = new BravaRixView (context, arguments.getCharset ());
			bravaRixView.setVisible (true);
			Path filePath;
			// The view is already visible at this point, so a file argument that does not parse as
			// a path still leaves an empty window open.
			filePath = PathUtils.parsePathOrNull (arguments.getFile ());
			if (filePath == null)
				return;
			bravaRixView.openPath (filePath.toAbsolutePath (), arguments.getCommit (), arguments.getLineIndex ());
		});
	}
}
