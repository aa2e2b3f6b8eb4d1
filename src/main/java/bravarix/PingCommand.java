/*
 * Answers the "ping" command with a single "ok", ignoring the channel and input stream, so a
 * successful send shows that a server answered on that port.
 */
package bravarix;

import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class PingCommand implements ServerCommandHandler
{
	@Override
	@NotNull
	public String getName ()
	{
		return "ping";
	}

	@Override
	@NotNull
	public List handle (SocketChannel channel, InputStream inputStream)
	{
		List list;
		list = Collections.singletonList ("ok");
		return list;
	}
}
