package app.connection;

import java.io.IOException;
import java.io.PrintWriter;

import app.background.Logger;

import kotlin.jvm.internal.Intrinsics;

/**
 * Judges the peer from its first message and always closes the probe afterwards, so each message
 * or error yields one result.
 */
public final class DiscoveryListener implements MessageListener {
    public final DiscoveryThread discovery;

    public DiscoveryListener(DiscoveryThread discoveryThread) {
        this.discovery = discoveryThread;
    }

    @Override
    public void onMessage(String message) throws IOException {
        Intrinsics.checkNotNullParameter(message, "msg");
        // Any message containing "requestAuth" counts as found. The discovery reply is sent before
        // the result is reported.
        if (message.contains("requestAuth")) {
            final PrintWriter writer = this.discovery.writer;
            if (writer != null) {
                writer.println(this.discovery.discoveryMessage.toString());
                writer.flush();
            }
            Logger.log(this.discovery.tag, "Discovered: " + message + " (" + this.discovery.ip + ")");
            final DiscoveryThread.DiscoveryCallback discoveryCallback = this.discovery.callback;
            final String ip = this.discovery.ip;
            discoveryCallback.onFound(ip);
        } else {
            Logger.log(this.discovery.tag, "Unknown response to discovery: " + message + " (" + this.discovery.ip + ")");
            final DiscoveryThread.DiscoveryCallback discoveryCallback2 = this.discovery.callback;
            final String ip2 = this.discovery.ip;
            discoveryCallback2.onFailure(ip2);
        }
        // Closing stops the reader and lets DiscoveryThread.run() finish.
        this.discovery.close();
    }

    @Override
    public void onError(int code) throws IOException {
        final DiscoveryThread discoveryThread = this.discovery;
        Logger.log(discoveryThread.tag, "Connection failed (" + code + "): (" + discoveryThread.ip + ")");
        discoveryThread.callback.onFailure(this.discovery.ip);
        this.discovery.close();
    }
}
