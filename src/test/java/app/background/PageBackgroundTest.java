/*
 * Robolectric tests of the page background MainActivity shows for what the server sends. Purchases
 * held in the fake Play store decide what may apply. A page carries a colour and, optionally, a
 * style group id and option, and most checks read the container's background drawable. Others
 * drive BackgroundStyler directly to see each border animator stop when replaced, and check that
 * animated borders leave the canvas untouched and stop asking for frames once hidden.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Looper;
import android.widget.RelativeLayout;

import java.time.Duration;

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
    /**
     * Opaque red as ARGB, the page colour every page here sends.
     */
    private static final int RED = 0xFFFF0000;
    /**
     * Style data used as the array for the edge pages, group 101 option 6.
     */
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
        // These ownership flags are static and would otherwise stay set for the next test's
        // activity.
        BillingManager.fullVersionOwned = false;
        BillingManager.edgeUpgradeOwned = false;
        BillingManager.rgbUpgradeOwned = false;
    }

    private void hold(String... skus) throws Exception {
        for (String sku : skus) {
            // Registers a purchase of each SKU with the fake store before the first page is shown,
            // so the app finds them owned.
            store.hold(RuntimeEnvironment.getApplication().getPackageName(), sku, 0, true);
        }
    }

    /** A red 4 x 2 page with the given style group (0 for none). */
    private static String page(String title, int guid, int option, String data) throws Exception {
        JSONObject page = new JSONObject().put("KEY_TITLE", title).put("KEY_COLUMNS", 4).put("KEY_ROWS", 2)
                .put("BG", RED).put("BUTTONS", new JSONArray("[[{\"T\":\"a\"}]]"));
        if (guid != 0) {
            // GUdata is a JSON string, not an object: page Edge, 101, 6, EDGE gives
            // {"optionId":6,"data":{"array":[...]}} as text. data is only read when guid is
            // non-zero, so plain pages pass null.
            page.put("GUid", guid).put("GUdata", "{\"optionId\":" + option + ",\"data\":{\"array\":" + data + "}}");
        }
        return page.toString();
    }

    private void show(String page) throws Exception {
        if (activity == null) {
            // The first page starts and connects the activity; later pages go to the same
            // activity.
            activity = PageRenderTest.start(screen, server, page);
        } else {
            PageRenderTest.show(activity, server, page);
        }
    }

    private RelativeLayout container() {
        return activity.buttonContainer;
    }

    private int grey() {
        // The fallback colour expected whenever the page's own colour is not applied.
        return activity.getResources().getColor(R.color.backgroundGrey);
    }

    /**
     * Whether drawing leaves the view's canvas as it was: no clip or transform left outside a
     * save, no matrix set outright. Robolectric's legacy canvas records neither; this one notes them.
     */
    public static boolean drawsCleanly(Drawable drawable) {
        // The flag is an array so the anonymous canvas can set it from inside its methods.
        boolean[] left = {false};
        drawable.draw(new Canvas(Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888)) {
            private void change() {
                // A new canvas starts at save count 1, so a clip or concat made at that depth is
                // outside any save and remains after drawing.
                left[0] |= getSaveCount() == 1;
            }
            @Override public boolean clipPath(Path path) { change(); return super.clipPath(path); }
            @Override public boolean clipPath(Path path, Region.Op op) { change(); return super.clipPath(path, op); }
            @Override public boolean clipRect(RectF rect, Region.Op op) { change(); return super.clipRect(rect, op); }
            @Override public void concat(Matrix matrix) { change(); super.concat(matrix); }
            // setMatrix replaces the matrix outright, so it counts at any save depth.
            @Override public void setMatrix(Matrix matrix) { left[0] = true; super.setMatrix(matrix); }
        });
        return !left[0];
    }

    /** Whether the drawable asks to be redrawn over the next 100 ms of frames. */
    private static boolean animates(Drawable drawable) {
        class Asked implements Drawable.Callback {
            boolean asked;
            @Override public void invalidateDrawable(Drawable who) { asked = true; }
            @Override public void scheduleDrawable(Drawable who, Runnable what, long when) {}
            @Override public void unscheduleDrawable(Drawable who, Runnable what) {}
        }
        Asked callback = new Asked();
        drawable.setCallback(callback);
        // Advancing the main looper by 100 ms lets running animators post frames, which would
        // invalidate the drawable.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return callback.asked;
    }

    /**
     * Draws the drawable while shown, then hides it as its view does when it is replaced or leaves
     * the window (the test's window counts as hidden throughout, so the test shows it first): the
     * draw leaves the canvas as it was, and the hidden drawable asks for no more frames.
     */
    public static void drawsCleanlyAndStopsOnceHidden(Drawable drawable) {
        // The second argument, false, changes only visibility and asks for no restart.
        drawable.setVisible(true, false);
        assertTrue(drawsCleanly(drawable));
        drawable.setVisible(false, false);
        assertFalse(animates(drawable));
    }

    @Test
    public void pageColourNeedsTheFullVersion() throws Exception {
        show(page("Plain", 0, 0, null));
        // No upgrade is held, so even the page's red gives way to grey.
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
        // The style is applied twice in a row, and the second call must stop the animator the
        // first call started.
        styler.applyStyleDrawable(activity);
        ValueAnimator pulse = styler.borderAnimator;
        styler.applyStyleDrawable(activity);
        assertFalse(pulse.isStarted());
        pulse = styler.borderAnimator;
        // A plain page's background must stop the current pulse as well.
        styler.applyBackground(activity, new JSONObject(page("Plain", 0, 0, null)), container());
        assertFalse(pulse.isStarted());
        show(page("Retro", 501, 7, "[{\"kC\":\"#ff9900\"}]"));
        // The full version is held but no upgrade covering group 501 is, so the page's own red
        // shows.
        assertEquals(RED, ((ColorDrawable) container().getBackground()).getColor());
    }

    @Test
    public void rgbBordersLeaveTheCanvasAsFoundAndAnimateOnlyWhileShown() throws Exception {
        hold("touchportal_full_version", "tp_graphics_upgrade_rgb");
        for (int option : new int[] {25, 26}) {
            // Options 25 and 26 of group 201 get the same checks with the same data.
            show(page("Rgb " + option, 201, option, "[{\"kT\":\"2\"}]"));
            Drawable border = container().getBackground();
            drawsCleanlyAndStopsOnceHidden(border);
            // The helper left the border hidden; showing it again must bring its frames back.
            border.setVisible(true, false);
            assertTrue(animates(border));
        }
    }

    @Test
    public void lostConnectionDropsTheStyleAndShowsGrey() throws Exception {
        hold("touchportal_full_version", "tp_graphics_upgrade_edge");
        show(page("Edge", 101, 6, EDGE));
        // After the edge page, the renderer's options hold its group id.
        assertEquals(101, PageUpdater.renderer.options.groupId);
        server.close();
        // With the default disconnection setting, the grid empties once the lost link is handled.
        TestDesktopServer.idleUntil(() -> PageUpdater.buttonGrid.findControlAt(0, 0) == null);
        // -1 means no style group.
        assertEquals(-1, PageUpdater.renderer.options.groupId);
        assertEquals(grey(), ((ColorDrawable) container().getBackground()).getColor());
    }
}
