/*
 * Probes every host 1 to 255 of the subnet given by the address up to its last dot, starting one
 * DiscoveryThread per host on the same port 20 ms apart. Each probe's result, found or failed,
 * bumps a shared response counter, and the run loop bumps a launch counter; both feed a percentage
 * to the callback. When the 255th response arrives, the callback gets the found hosts, or the
 * fallback list if none were found.
 */
package app.discovery;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import app.background.Logger;
import app.connection.DiscoveryThread;
import kotlin.jvm.internal.Intrinsics;

public final class PortScanner extends Thread {
    public final String address;
    public final ScanCallback callback;
    public final Context context;
    /**
     * Probe threads add to this list while holding its own lock.
     */
    public final ArrayList<String> found;
    public final int port;

    /**
     * Counts finished probes; the probe that brings it to 255 reports completion.
     */
    public final AtomicInteger responses;
    public final AtomicInteger launched;
    public final ArrayList<String> fallback;
    public PortScanner(FragmentActivity context, String address, int port, ScanCallback callback) {
        super();
        this.context = context;
        this.address = address;
        this.port = port;
        this.callback = callback;
        this.responses = new AtomicInteger(0);
        this.launched = new AtomicInteger(0);
        this.found = new ArrayList<>();
        this.fallback = new ArrayList<>();
    }
    
    // Each of the 255 hosts counts once when launched and once when it answers (2 * 255 = 510).
    public final void reportProgress() {
        final int responded = this.responses.get();
        final int started = this.launched.get();
        // For example, 100 launched and 40 answered gives 140 / 510 * 100, about 27.45 percent.
        this.callback.onProgress((responded + started) / 510.0 * 100.0);
    }
    
    @Override
    public final void run() {
        try {
            super.run();
            Logger.log("Scanning", "Started scan on port " + this.port + "... ");
            final String address = this.address;
            if (address == null) {
                return;
            }
            final String prefix = address.substring(0, address.lastIndexOf(".") + 1);
            for (int i = 1; i < 256; ++i) {
                final String host = prefix + i;
                new DiscoveryThread(host, this.port, this.context, new DiscoveryThread.DiscoveryCallback() {
                    @Override
                    public void onFailure(final String ip) {
                        Intrinsics.checkNotNullParameter(ip, "ip");
                        // incrementAndGet returns the new value, so only the 255th response passes
                        // this test. It runs on a probe thread, so onComplete can be called from
                        // any of them.
                        if (responses.incrementAndGet() > 254) {
                            ArrayList<String> list;
                            if (found.size() > 0) {
                                list = found;
                            }
                            else {
                                list = fallback;
                            }
                            callback.onComplete(list);
                        }
                        reportProgress();
                    }
                    
                    @Override
                    public void onFound(final String ip) {
                        Intrinsics.checkNotNullParameter(ip, "ip");
                        Logger.log("Scanning", "Found Touch Portal on " + host);
                        synchronized (found) {
                            // Records the host captured by the loop, not the ip argument.
                            found.add(host);
                        }
                        if (responses.incrementAndGet() > 254) {
                            ArrayList<String> list;
                            if (found.size() > 0) {
                                list = found;
                            }
                            else {
                                list = fallback;
                            }
                            callback.onComplete(list);
                        }
                        reportProgress();
                    }
                }).start();
                launched.getAndIncrement();
                reportProgress();
                // An interrupt here leaves later hosts unprobed, so the response count cannot
                // reach 255 and onComplete is not called.
                Thread.sleep(20L);
            }
        } catch (Throwable thrown) {
            throw PortScanner.<RuntimeException>sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable (such as InterruptedException) without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Both methods are called from the scanner thread and probe threads, often at once.
     */
    public interface ScanCallback {
        void onComplete(ArrayList<String> results);

        void onProgress(double percent);
    }
}
