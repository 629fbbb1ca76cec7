package app.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.connection.TestDesktopServer;
import app.ui.ToolUtil;

/** The subnet scan, with the Wi-Fi address on loopback so that only 127.0.0.x is probed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PortScannerTest {
    @Test
    public void scanFindsTheServerOnItsSubnet() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.9"));
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        String address = ToolUtil.getWifiIpAddress(activity);
        assertEquals("127.0.0.9", address);

        List<String> found = new ArrayList<>();
        double[] progress = {0};
        CountDownLatch done = new CountDownLatch(1);
        try (TestDesktopServer server = new TestDesktopServer()) {
            new PortScanner(activity, address, server.port(), new PortScanner.ScanCallback() {
                @Override
                public void onComplete(ArrayList<String> results) {
                    found.addAll(results);
                    done.countDown();
                }

                @Override
                public void onProgress(double percent) {
                    progress[0] = Math.max(progress[0], percent);
                }
            }).start();
            assertTrue(done.await(90, TimeUnit.SECONDS));
            assertNotNull(server.await("\"discovery\""));
        }
        assertEquals(List.of("127.0.0.1"), found);
        Thread.sleep(100);
        assertEquals(100.0, progress[0], 0.001);
    }
}
