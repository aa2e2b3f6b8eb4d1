/*
 * Answers the "exit" command with a single "ok". When a MainWindow was registered through
 * setServer, closing it is queued with UiThread.runLater; otherwise the JVM exits at once with
 * status 0, and no reply is returned in that case.
 */
package bravarix;

import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ExitCommand implements ServerCommandHandler
{
	private MainWindow server;

	@Override
	@NotNull
	public String getName ()
	{
		return "exit";
	}

	@Override
	@NotNull
	public List handle (SocketChannel channel, InputStream inputStream)
	{
		if (server != null)
			UiThread.runLater (
				() -> {
					server.close ();
				}, null);
		else
			System.exit (0);
		List list;
		list = Collections.singletonList ("ok");
		return list;
	}

	public void setServer (@NotNull MainWindow server)
	{
		this.server = server;
	}
}
