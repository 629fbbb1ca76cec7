/*
 * Timer task run at a fixed rate after authentication. Each tick queues the connection's ping
 * message with a fresh id and drops the connection when nothing has arrived for too long.
 */
package app.connection;

import java.util.TimerTask;

import app.background.Logger;

public final class PingTask extends TimerTask {
    public final ConnectionThread connection;

    public PingTask(ConnectionThread connectionThread) {
        this.connection = connectionThread;
    }

    @Override
    public void run() {
        try {
            // The same pingMessage object is reused, and its msgId is overwritten on every tick.
            connection.pingMessage.put("msgId", ConnectionThread.generateToken(false));
            connection.messageQueue.add(connection.pingMessage.toString());
            long currentTimeMillis = System.currentTimeMillis();
            // The cutoff is two timeouts plus one second: with timeoutMillis 5000 and a last
            // message at time t, the first tick after t+11000 disconnects. The ping is still
            // queued on that tick.
            if (connection.lastMessageTime + connection.timeoutMillis + connection.timeoutMillis + 1000L < currentTimeMillis) {
                Logger.log(connection.TAG, "Disconnecting due to long ping delay...");
                connection.changeState(ConnectionState.STATE_NOT_CONNECTED, 3, "Ping timed out, killed connection");
                connection.closeConnection();
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions from run() without wrapping them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
