/*
 * Limits an SSL socket to the TLSv1, TLSv1.1 and TLSv1.2 protocols that the socket supports; every
 * other protocol is left disabled.
 */
package bravarix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;

class TlsOnlySocketConfigurer extends SocketConfigurer {
    final BugReport task;

    TlsOnlySocketConfigurer(BugReport bugReport)
    {
        this.task = bugReport;
    }

    @Override
    protected void configure(SSLSocket socket)
    {
        // Copied into an ArrayList because the list from Arrays.asList cannot have elements
        // removed by retainAll.
        List<String> protocols = new ArrayList<>(Arrays.asList(socket.getSupportedProtocols()));
        protocols.retainAll(Arrays.asList(new String[] { "TLSv1", "TLSv1.1", "TLSv1.2" }));
        // If the socket supports none of the three, an empty array is set.
        socket.setEnabledProtocols(protocols.toArray(new String[0]));
    }
}
