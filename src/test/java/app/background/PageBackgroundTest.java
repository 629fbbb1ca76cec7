package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.RelativeLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.billing.BillingManager;
import app.billing.PlayStore;
import app.connection.TestDesktopServer;
import playstore.PlayBillingService;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;

/** Page backgrounds from the server: colour, the graphics-upgrade styles behind their ownership, and reset. */
@RunWith(RobolectricTestRunner.class)
public class PageBackgroundTest {
    private static final int RED = 0xFFFF0000;
    private static final String EDGE = "[{\"kBC\":\"#00ff00\"},{\"kBS\":\"2\"}]";
    private final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
    private PlayBillingService store;
    private TestDesktopServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        store = PlayStore.install();
        server = new TestDesktopServer();
    }

    @After
    public void tearDown() throws Exception {
        screen.pause().stop().destroy();
        server.close();
        BillingManager.fullVersionOwned = false;
        BillingManager.edgeUpgradeOwned = false;
        BillingManager.rgbUpgradeOwned = false;
    }

    private void hold(String... skus) throws Exception {
        for (String sku : skus) {
            store.hold(RuntimeEnvironment.getApplication().getPackageName(), sku, 0, true);
        }
    }

    /** A red 4 x 2 page with the given style group (0 for none). */
    private static String page(String title, int guid, int option, String data) throws Exception {
        JSONObject page = new JSONObject().put("KEY_TITLE", title).put("KEY_COLUMNS", 4).put("KEY_ROWS", 2)
                .put("BG", RED).put("BUTTONS", new JSONArray("[[{\"T\":\"a\"}]]"));
        if (guid != 0) {
            page.put("GUid", guid).put("GUdata", "{\"optionId\":" + option + ",\"data\":{\"array\":" + data + "}}");
        }
        return page.toString();
    }

    private void show(String page) throws Exception {
        if (activity == null) {
            activity = PageRenderTest.start(screen, server, page);
        } else {
            PageRenderTest.show(activity, server, page);
        }
    }

    private RelativeLayout container() {
        return activity.buttonContainer;
    }

    private int grey() {
        return activity.getResources().getColor(R.color.backgroundGrey);
    }

    @Test
    public void pageColourNeedsTheFullVersion() throws Exception {
        show(page("Plain", 0, 0, null));
        assertEquals(grey(), ((ColorDrawable) container().getBackground()).getColor());
    }

    @Test
    public void stylesApplyOnlyWhenTheirUpgradeIsOwnedElseThePageColourShows() throws Exception {
        hold("touchportal_full_version", "tp_graphics_upgrade_edge", "tp_graphics_upgrade_rgb");
        show(page("Edge", 101, 6, EDGE));
        assertTrue(container().getBackground() instanceof LayerDrawable);
        show(page("Pulse", 201, 21, "[{\"kT\":\"1\"},{\"kC\":\"#0000ff\"},{\"kS\":\"1000\"}]"));
        assertEquals(2, ((LayerDrawable) container().getBackground()).getNumberOfLayers());
        // Drawn again and then left for a plain page, with no time between: each pulse stops with its background.
        BackgroundStyler styler = PageUpdater.renderer;
        styler.applyStyleDrawable(activity);
        ValueAnimator pulse = styler.borderAnimator;
        styler.applyStyleDrawable(activity);
        assertFalse(pulse.isStarted());
        pulse = styler.borderAnimator;
        styler.applyBackground(activity, new JSONObject(page("Plain", 0, 0, null)), container());
        assertFalse(pulse.isStarted());
        show(page("Retro", 501, 7, "[{\"kC\":\"#ff9900\"}]"));
        assertEquals(RED, ((ColorDrawable) container().getBackground()).getColor());
    }

    @Test
    public void lostConnectionDropsTheStyleAndShowsGrey() throws Exception {
        hold("touchportal_full_version", "tp_graphics_upgrade_edge");
        show(page("Edge", 101, 6, EDGE));
        assertEquals(101, PageUpdater.renderer.options.groupId);
        server.close();
        TestDesktopServer.idleUntil(() -> PageUpdater.buttonGrid.findControlAt(0, 0) == null);
        assertEquals(-1, PageUpdater.renderer.options.groupId);
        assertEquals(grey(), ((ColorDrawable) container().getBackground()).getColor());
    }
}
