package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.BillingManager;
import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;

/** Page backgrounds: colour, the graphics-upgrade styles behind their ownership, and reset. */
@RunWith(RobolectricTestRunner.class)
public class PageBackgroundTest {
    private static final int RED = 0xFFFF0000;
    private AppCompatActivity activity;
    private RelativeLayout container;
    private int grey;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        container.layout(0, 0, 1000, 600);
        grey = activity.getResources().getColor(R.color.backgroundGrey);
    }

    @After
    public void tearDown() {
        BillingManager.fullVersionOwned = false;
        BillingManager.edgeUpgradeOwned = false;
        BillingManager.rgbUpgradeOwned = false;
    }

    private void show(int guid, int option, String data) throws Exception {
        JSONObject page = new JSONObject().put("KEY_TITLE", "Bg").put("KEY_COLUMNS", 4).put("KEY_ROWS", 2)
                .put("BG", RED).put("BUTTONS", new org.json.JSONArray("[[{\"T\":\"a\"}]]"));
        if (guid != 0) {
            page.put("GUid", guid).put("GUdata", "{\"optionId\":" + option + ",\"data\":{\"array\":" + data + "}}");
        }
        String text = new JSONObject().put("COMMUNICATION_RESULT_PAGE", page.toString()).toString();
        PageUpdater.updatePage(activity, text, container, false);
    }

    private int colour() {
        return ((ColorDrawable) container.getBackground()).getColor();
    }

    @Test
    public void pageColourNeedsTheFullVersion() throws Exception {
        show(0, 0, null);
        assertEquals(grey, colour());
        BillingManager.fullVersionOwned = true;
        show(0, 0, null);
        assertEquals(RED, colour());
    }

    @Test
    public void edgeAndRgbStylesApplyOnlyWhenTheirUpgradeIsOwned() throws Exception {
        BillingManager.fullVersionOwned = true;
        String edge = "[{\"kBC\":\"#00ff00\"},{\"kBS\":\"2\"}]";
        show(101, 6, edge);
        assertEquals(RED, colour());
        BillingManager.edgeUpgradeOwned = true;
        show(101, 6, edge);
        assertTrue(container.getBackground() instanceof LayerDrawable);

        String pulse = "[{\"kT\":\"1\"},{\"kC\":\"#0000ff\"},{\"kS\":\"1000\"}]";
        show(201, 21, pulse);
        assertEquals(RED, colour());
        BillingManager.rgbUpgradeOwned = true;
        show(201, 21, pulse);
        assertEquals(2, ((LayerDrawable) container.getBackground()).getNumberOfLayers());
    }

    @Test
    public void resetBackgroundDropsTheStyleAndShowsGrey() throws Exception {
        BillingManager.fullVersionOwned = true;
        BillingManager.edgeUpgradeOwned = true;
        show(101, 6, "[{\"kBS\":\"2\"}]");
        BackgroundStyler renderer = PageUpdater.renderer;
        assertEquals(101, renderer.options.groupId);
        renderer.resetBackground(Robolectric.buildActivity(MainActivity.class).get());
        assertEquals(-1, renderer.options.groupId);
        assertEquals(grey, colour());
    }
}
