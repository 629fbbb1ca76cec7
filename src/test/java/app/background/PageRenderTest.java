package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing.BillingManager;
import app.connection.ConnectionManager;
import app.connection2.ConnectionThread;
import app.snapshot.ButtonStateCache;
import app.touch.SliderView;
import app.touch.TextButtonView;
import app.touch.TouchButton;
import app.ui.GridConfig;
import rils.apps.touchportal.MainActivity;

/** Pages as the desktop server sends them, rendered into a 1000 x 600 button container. */
@RunWith(RobolectricTestRunner.class)
public class PageRenderTest {
    private AppCompatActivity activity;
    private RelativeLayout container;

    public static String page(String title, int reset, String buttons) throws Exception {
        JSONObject page = new JSONObject("{\"KEY_COLUMNS\":3,\"KEY_ROWS\":2,\"BTN_MARGIN\":2,\"kFM\":1,\"BUTTONS\":" + buttons + "}");
        page.put("KEY_TITLE", title).put("pagePath", title + ".tml");
        return new JSONObject().put("pageReset", reset).put("COMMUNICATION_RESULT_PAGE", page.toString()).toString();
    }

    static final String BUTTONS = "[[{\"kCT\":1,\"T\":\"On\",\"COLS\":2,\"BG\":-65536,\"I\":\"lamp.png\"},{},"
            + "{\"kCT\":2,\"T\":\"Vol\",\"connectorIdsV2\":[{\"connectorId\":\"c1\",\"rangeStart\":0,\"rangeEnd\":200}]}],"
            + "[{\"kCT\":6,\"T\":\"Web\",\"kWvU\":\"about:blank\"},{},{}]]";

    @Before
    public void setUp() {
        BillingManager.fullVersionOwned = true;
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        container = new RelativeLayout(activity);
        activity.setContentView(container);
        container.layout(0, 0, 1000, 600);
        ButtonStateCache.cache.clear();
        PageUpdater.pageTitle = "";
    }

    @After
    public void tearDown() {
        BillingManager.fullVersionOwned = false;
    }

    private void show(String title, int reset) throws Exception {
        PageUpdater.updatePage(activity, page(title, reset, BUTTONS), container, true);
    }

    private static String text(View v) {
        return ((TextButtonView) v).titleView.getText().toString();
    }

    @Test
    public void pageBecomesButtonSliderAndWebViewOnTheGrid() throws Exception {
        show("Lights", 0);
        ButtonGrid grid = PageUpdater.buttonGrid;
        View button = grid.findControlAt(0, 0);
        assertTrue(button instanceof TouchButton);
        assertEquals("On", text(button));
        // 1000 x 600, margins 6: cells 288 px with gaps 61 x 12, grid offset 1 px; COLS 2 spans 637.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals(637, p.width);
        assertEquals(288, p.height);
        assertEquals(7, p.leftMargin);
        assertEquals(6, p.topMargin);
        assertNull(grid.findControlAt(1, 0));
        SliderView slider = (SliderView) grid.findControlAt(2, 0);
        assertEquals(705, ((RelativeLayout.LayoutParams) slider.getLayoutParams()).leftMargin);
        TextButtonView web = (TextButtonView) grid.findControlAt(0, 1);
        assertFalse(web instanceof TouchButton);
        assertEquals(306, ((RelativeLayout.LayoutParams) web.getLayoutParams()).topMargin);
        assertEquals(View.VISIBLE, web.webView.getVisibility());
    }

    @Test
    public void emptyPageShowsTheNoButtonsMessage() throws Exception {
        PageUpdater.updatePage(activity, page("Empty", 0, "[[{},{}]]"), container, false);
        assertEquals(1, container.getChildCount());
        assertTrue(((TextView) container.getChildAt(0)).getText().toString().startsWith("No buttons"));
    }

    @Test
    public void freeVersionClampsTheGridTo4x2UnlessThePageIs4x2Or2x4() {
        BillingManager.fullVersionOwned = false;
        GridConfig g = PageUpdater.pageLayout;
        PageUpdater.computeLayout(1000, 600, 3, 5, 4, 10);
        assertEquals(2, g.rows);
        assertEquals(4, g.cols);
        PageUpdater.computeLayout(1000, 600, 4, 2, 4, 10);
        assertEquals(4, g.rows);
        assertEquals(2, g.cols);
        BillingManager.fullVersionOwned = true;
        PageUpdater.computeLayout(1000, 600, 3, 5, 4, 10);
        assertEquals(5, g.cols);
    }

    @Test
    public void computeLayoutSpreadsLeftoverSpaceOverTheGaps() {
        GridConfig g = PageUpdater.pageLayout;
        g.maxMode = false;
        g.stretch = false;
        PageUpdater.computeLayout(1000, 600, 3, 5, 4, 10);
        assertEquals(189, g.buttonWidth);
        assertEquals(8, g.gapX);
        assertEquals(6, g.gapY);
        assertEquals(1, g.offsetX);
        assertEquals(10, g.padding);
        g.maxMode = true;
        PageUpdater.computeLayout(1000, 600, 3, 5, 4, 10);
        assertEquals(188, g.buttonWidth);
        assertEquals(10, g.gapX);
        assertEquals(12, g.gapY);
        g.maxMode = false;
    }

    private Intent update(int x, int y) {
        return new Intent("ACTION_UPDATE_BUTTON").putExtra("INCOMING_REQUEST_UPDATE_BUTTON_PAGE_NAME", "Lights.tml")
                .putExtra("INCOMING_REQUEST_UPDATE_BUTTON_X", x).putExtra("INCOMING_REQUEST_UPDATE_BUTTON_Y", y);
    }

    @Test
    public void updatesReachButtonsWebViewsAndSlidersOfTheShownPageOnly() throws Exception {
        show("Lights", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        ButtonGrid grid = PageUpdater.buttonGrid;
        PageUpdater.updateButton(main, update(0, 0).putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TITLE", "Off")
                .putExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_START", -16711936).putExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_END", -16776961));
        TouchButton button = (TouchButton) grid.findControlAt(0, 0);
        assertEquals("Off", text(button));
        assertEquals(-16711936, button.gradientStart);

        BillingManager.fullVersionOwned = false;
        PageUpdater.updateButton(main, update(0, 1).putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_SIZE", 20));
        TextButtonView web = (TextButtonView) grid.findControlAt(0, 1);
        assertEquals(View.INVISIBLE, web.webView.getVisibility());
        assertTrue(web.messageView.getText().toString().contains("full version"));

        PageUpdater.updateButton(main, update(2, 0).putExtra("T", "Volume"));
        assertEquals("Volume", ((SliderView) grid.findControlAt(2, 0)).titleBody);

        PageUpdater.updateButton(main, update(0, 0).putExtra("INCOMING_REQUEST_UPDATE_BUTTON_PAGE_NAME", "Other.tml")
                .putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TITLE", "Elsewhere"));
        assertEquals("Off", text(button));
    }

    @Test
    public void missingIconsAreRequestedAndShownOnceSaved() throws Exception {
        ConnectionThread connection = new ConnectionThread("127.0.0.1", 12135, "test", true, activity, new String[0], null);
        ConnectionManager.connection = connection;
        show("Lights", 0);
        ConnectionManager.connection = null;
        assertTrue(connection.messageQueue.get(0).contains("lamp.png"));
        TouchButton button = (TouchButton) PageUpdater.buttonGrid.findControlAt(0, 0);
        assertNull(button.getIconView().getDrawable());
        File icons = new File(activity.getFilesDir(), "icons");
        icons.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(icons, "lamp.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PageUpdater.buttonGrid.redrawControl(0, 0);
        assertNotNull(button.getIconView().getDrawable());
    }

    @Test
    public void controlStateComesBackWithItsPageUnlessThePageIsReset() throws Exception {
        show("Lights", 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        PageUpdater.updateButton(main, update(0, 0).putExtra("INCOMING_REQUEST_UPDATE_BUTTON_TITLE", "Off"));
        PageUpdater.buttonGrid.updateSlider("c1", 100f);
        show("Other", 0);
        assertTrue(ButtonStateCache.cache.containsKey("Lights"));
        show("Lights", 0);
        assertEquals("Off", text(PageUpdater.buttonGrid.findControlAt(0, 0)));
        assertEquals(50f, ((SliderView) PageUpdater.buttonGrid.findControlAt(2, 0)).progress, 0.01f);
        show("Lights", 1);
        assertEquals("On", text(PageUpdater.buttonGrid.findControlAt(0, 0)));
    }
}
