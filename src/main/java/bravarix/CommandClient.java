/*
 * Sends a named command with string arguments to a server on the IPv4 loopback, reads the string
 * answer, and opens the server-side channel. The command name goes out with writeUTF, followed by
 * a string list written as an int count and then each string; the reply uses the same list format.
 * writeStrings and readStrings are shared with the server so that both ends frame data the same
 * way.
 */
package bravarix;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.ServerSocketChannel;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CommandClient
{
	/**
	 * Connection wait in milliseconds; READ_TIMEOUT is the default wait for the reply, also in
	 * milliseconds.
	 */
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 30000;
	// IPv4 on both ends: the program's start prefers the IPv4 stack, the updater's doesn't
	private static final byte[] LOOPBACK = { 127, 0, 0, 1 };

	public static boolean send (int port, @NotNull String command, @NotNull String[] arguments) throws IOException
	{
		return sendWithTimeout (port, command, READ_TIMEOUT, arguments);
	}

	public static boolean sendWithTimeout (int port, @NotNull String command, int timeout, @NotNull String[] arguments) throws IOException
	{
		try (Socket socket = new Socket ())
		{
			socket.connect (new InetSocketAddress (InetAddress.getByAddress (LOOPBACK), port), CONNECT_TIMEOUT);
			// Bounds each blocking read of the answer, so a silent server causes a
			// SocketTimeoutException rather than a hang.
			socket.setSoTimeout (timeout);
			DataOutputStream out = new DataOutputStream (new BufferedOutputStream (socket.getOutputStream ()));
			out.writeUTF (command);
			writeStrings (out, List.of (arguments));
			out.flush ();
			List<String> answer = readStrings (new DataInputStream (socket.getInputStream ()));
			// Succeeds only when the reply's first string is exactly "ok"; an empty reply counts
			// as failure.
			return !answer.isEmpty () && "ok".equals (answer.get (0));
		}
	}

	@NotNull
	public static ServerSocketChannel openServerSocket (int preferredPort) throws IOException
	{
		ServerSocketChannel channel = ServerSocketChannel.open ();
		InetAddress loopback = InetAddress.getByAddress (LOOPBACK);
		try
		{
			channel.bind (new InetSocketAddress (loopback, preferredPort));
		}
		catch (BindException ex)
		{
			// Port 0 lets the system choose a free port when the preferred one is taken, so
			// callers must read the real port from the channel.
			channel.bind (new InetSocketAddress (loopback, 0));
		}
		return channel;
	}

	static void writeStrings (@NotNull DataOutputStream out, @NotNull List<?> strings) throws IOException
	{
		out.writeInt (strings.size ());
		// String.valueOf writes a null element as the text "null".
		for (Object string : strings)
			out.writeUTF (String.valueOf (string));
	}

	@NotNull
	static List<String> readStrings (@NotNull DataInputStream in) throws IOException
	{
		int count = in.readInt ();
		// Checks the count before allocating, so a corrupt count cannot size a huge list; at most
		// 1024 strings are accepted.
		if (count < 0 || count > 1024)
			throw new IOException ("Invalid argument count " + count);
		List<String> strings = new ArrayList<> (count);
		for (int i = 0; i < count; i++)
			strings.add (in.readUTF ());
		return strings;
	}
}
