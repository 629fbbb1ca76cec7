/*
 * Decides the outcome of one discovery probe from the first message the server sends. A message
 * containing requestAuth means a server answered: the discovery message is written back and the
 * host is reported found. Any other message, or a read error, reports failure. Every path ends by
 * closing the DiscoveryThread, which clears its scanning flag and ends its wait loop.
 */
package app.connection;

import java.io.IOException;
import java.io.PrintWriter;

import app.background.Logger;

import kotlin.jvm.internal.Intrinsics;

public final class DiscoveryListener implements MessageListener {
    public final DiscoveryThread discovery;

    public DiscoveryListener(DiscoveryThread discoveryThread) {
        this.discovery = discoveryThread;
    }

    @Override
    public void onMessage(String message) throws IOException {
        Intrinsics.checkNotNullParameter(message, "msg");
        if (message.contains("requestAuth")) {
            final PrintWriter writer = this.discovery.writer;
            if (writer != null) {
                // The reply is sent only if the writer is still open, and flush pushes the line
                // out immediately.
                writer.println(this.discovery.discoveryMessage.toString());
                writer.flush();
            }
            Logger.log(this.discovery.tag, "Discovered: " + message + " (" + this.discovery.ip + ")");
            this.discovery.callback.onFound(this.discovery.ip);
        } else {
            Logger.log(this.discovery.tag, "Unknown response to discovery: " + message + " (" + this.discovery.ip + ")");
            this.discovery.callback.onFailure(this.discovery.ip);
        }
        this.discovery.close();
    }

    @Override
    public void onError(int code) throws IOException {
        Logger.log(this.discovery.tag, "Connection failed (" + code + "): (" + this.discovery.ip + ")");
        this.discovery.callback.onFailure(this.discovery.ip);
        this.discovery.close();
    }
}
