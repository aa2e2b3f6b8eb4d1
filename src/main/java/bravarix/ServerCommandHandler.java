/*
 * A named handler that reads a request from a socket's input stream and returns a list as its
 * reply.
 */
package bravarix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.SocketChannel;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface ServerCommandHandler
{
	@NotNull
	String getName ();

	@NotNull
	List handle (SocketChannel channel, InputStream inputStream) throws IOException;
}
