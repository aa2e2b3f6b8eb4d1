package bravarix;

import java.nio.file.Path;
import java.util.List;

import com.miratra.io.PathUtils;
import com.miratra.bravarix.AppContext;
import com.miratra.bravarix.ServerEndpoint;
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
		ServerEndpoint endpoint;
		endpoint = ServerEndpoint.fromStrings ((String[]) rawArguments.toArray (new String[0]));
		if (endpoint == null)
			return;

		UiThread.runLater (() -> {
			BravaRixView bravaRixView;
			bravaRixView = new BravaRixView (context, endpoint.getCharset ());
			bravaRixView.setVisible (true);
			Path filePath;
			filePath = PathUtils.parsePathOrNull (endpoint.getHost ());
			if (filePath == null)
				return;
			bravaRixView.openPath (filePath.toAbsolutePath (), endpoint.getPath (), endpoint.getPort ());
		});
	}
}
