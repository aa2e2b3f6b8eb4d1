/*
 * Base for server commands with a fixed argument count. handle reads the strings from the stream
 * and replies with an error line when the count differs. Otherwise it runs execute on a copy of
 * the arguments and replies "ok".
 */
package bravarix;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ServerCommand implements ServerCommandHandler
{
	private final int argc;

	protected ServerCommand (int argc)
	{
		this.argc = argc;
	}

	public abstract void execute (@NotNull List rawArguments);

	@Override
	@NotNull
	public final List handle (SocketChannel channel, InputStream inputStream) throws IOException
	{
		List<String> arguments = CommandClient.readStrings (new DataInputStream (inputStream));
		if (arguments.size () != argc)
			return Collections.singletonList ("expected " + argc + " arguments for " + getName () + ", got " + arguments.size ());
		execute (new ArrayList<> (arguments));
		return Collections.singletonList ("ok");
	}
}
