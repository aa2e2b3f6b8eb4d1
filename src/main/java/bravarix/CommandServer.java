/*
 * Accepts connections in a daemon thread and runs each one on the process runner. Each connection
 * is dispatched by command name to a registered handler, and the handler's string-list answer is
 * written back. Handlers sit in a concurrent map keyed by name, so commands can be added while the
 * server runs, and a later handler with the same name replaces the earlier one. Framing comes from
 * CommandClient, and the loop ends when the channel is closed.
 */
package bravarix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

public final class CommandServer
{
	private final ServerSocketChannel channel;
	private final ProcessRunner processRunner;
	private final Logger logger;
	private final Map<String, ServerCommandHandler> commands = new ConcurrentHashMap<> ();

	public CommandServer (@NotNull ServerSocketChannel channel, @NotNull ProcessRunner processRunner, @NotNull Logger logger)
	{
		this.channel = channel;
		this.processRunner = processRunner;
		this.logger = logger;
	}

	public void addCommand (@NotNull ServerCommandHandler command)
	{
		commands.put (command.getName (), command);
	}

	public int getPort ()
	{
		return channel.socket ().getLocalPort ();
	}

	public void start ()
	{
		Thread thread = new Thread (this::acceptLoop, "command-server");
		// A daemon thread does not keep the JVM running at exit.
		thread.setDaemon (true);
		thread.start ();
	}

	private void acceptLoop ()
	{
		while (channel.isOpen ())
		{
			try
			{
				SocketChannel client = channel.accept ();
				processRunner.execute (() -> serve (client));
			}
			catch (ClosedChannelException ex)
			{
				// accept throws this once the channel is closed, which is how the loop ends; other
				// I/O errors are logged and accepting continues.
				return;
			}
			catch (IOException ex)
			{
				logger.error (ex.getMessage (), ex);
			}
		}
	}

	private void serve (@NotNull SocketChannel client)
	{
		try (SocketChannel socket = client)
		{
			DataInputStream in = new DataInputStream (Channels.newInputStream (socket));
			String name = in.readUTF ();
			ByteArrayOutputStream arguments = new ByteArrayOutputStream ();
			// Reads the argument list and writes it again into a byte buffer, so the handler reads
			// its arguments from an in-memory stream in the same count-and-strings format.
			CommandClient.writeStrings (new DataOutputStream (arguments), CommandClient.readStrings (in));
			ServerCommandHandler command = commands.get (name);
			List answer;
			if (command == null)
			{
				logger.warn ("Unknown command '" + name + "'");
				// An unknown name still gets an answer, a single string that is not "ok", so the
				// client's send returns false.
				answer = Collections.singletonList ("unknown command " + name);
			}
			else
			{
				logger.info ("Command '" + name + "' received");
				answer = command.handle (socket, new ByteArrayInputStream (arguments.toByteArray ()));
			}
			DataOutputStream out = new DataOutputStream (Channels.newOutputStream (socket));
			CommandClient.writeStrings (out, answer);
			out.flush ();
		}
		catch (IOException | RuntimeException ex)
		{
			// I/O and runtime failures, including those thrown by handlers, are logged;
			// try-with-resources still closes the socket, and no answer is sent.
			logger.error (ex.getMessage (), ex);
		}
	}
}
