/*
 * Robolectric tests that start MainActivity against a local test server, send pages and updates as
 * the desktop does, and check the views PageUpdater places on the button grid. The static helpers
 * page, start and show are shared with the other background tests. start points the settings at
 * the server, starts the activity, answers the handshake and waits for the first page's title. The
 * layout and animation-layer tests call PageUpdater.computeLayout and AnimationLayerView directly,
 * without an activity. Static state in ButtonPool, ButtonStateCache and BillingManager is reset
 * around each test.
 */
package app.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static app.connection.TestDesktopServer.idleUntil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.billing.BillingManager;
import app.billing.PlayStore;
import app.connection.TestDesktopServer;
import app.snapshot.ButtonStateCache;
import app.touch.AnimationLayerView;
import app.touch.ButtonPool;
import app.touch.SliderView;
import app.touch.TextButtonView;
import app.touch.TouchButton;
import app.ui.GridConfig;
import playstore.PlayBillingService;
import rils.apps.touchportal.MainActivity;

/** Pages and updates as the desktop server sends them, drawn on MainActivity's 1000 x 600 button container. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h664dp")
public class PageRenderTest {
    private final ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class);
    private PlayBillingService store;
    private TestDesktopServer server;

    /** A page as the desktop sends it: 3 x 2 cells with margins, its title and its .tml path. */
    public static String page(String title, String buttons) {
        // The title also forms the path: page Lights gets pagePath Lights.tml, which the update
        // lines then address.
        return "{\"KEY_TITLE\":\"" + title + "\",\"pagePath\":\"" + title + ".tml\",\"KEY_COLUMNS\":3,\"KEY_ROWS\":2,"
                + "\"BTN_MARGIN\":2,\"kFM\":1,\"BUTTONS\":" + buttons + "}";
    }

    /** MainActivity's own start, connected to the server, with the server's first page on screen. */
    public static MainActivity start(ActivityController<MainActivity> screen, TestDesktopServer server, String page) throws Exception {
        // A pool left ready by an earlier test's screen would stand in for this screen's own.
        ButtonPool.ready = false;
        // Set before the activity starts, so the activity's own start connects to this server.
        server.pointSettingsHere();
        MainActivity activity = PlayStore.startMain(screen);
        // Answers the app's authentication before any page is sent.
        server.authenticate();
        show(activity, server, page);
        return activity;
    }

    /** Sends the page as the desktop's loadPage and waits until the screen shows its title. */
    public static void show(MainActivity activity, TestDesktopServer server, String page) throws Exception {
        // MainActivity shows the page title with a leading space, so the wait compares against
        // that form.
        String title = " " + new JSONObject(page).getString("KEY_TITLE");
        server.sendPage(page);
        // idleUntil runs the looper until the title matches, so the page has been applied when
        // this returns.
        idleUntil(() -> title.equals(activity.getTitle().toString()));
    }

    /**
     * Row 0 holds a two-column red button with the lamp.png icon, the cell its span covers, and a
     * slider on connector c1 over 0 to 200. Row 1 holds a web cell and two empty cells.
     */
    static final String BUTTONS = "[[{\"kCT\":1,\"T\":\"On\",\"COLS\":2,\"BG\":-65536,\"I\":\"lamp.png\"},{},"
            + "{\"kCT\":2,\"T\":\"Vol\",\"connectorIdsV2\":[{\"connectorId\":\"c1\",\"rangeStart\":0,\"rangeEnd\":200}]}],"
            + "[{\"kCT\":6,\"T\":\"Web\",\"kWvU\":\"about:blank\"},{},{}]]";

    @Before
    public void setUp() throws Exception {
        store = PlayStore.install();
        server = new TestDesktopServer();
        // The screens of earlier tests stored their pages on pause.
        ButtonStateCache.cache.clear();
    }

    @After
    public void tearDown() throws Exception {
        // The layout rules need no screen.
        if (screen.get().buttonContainer != null) screen.pause().stop().destroy();
        server.close();
        // The flag is static, so it is cleared for the next test.
        BillingManager.fullVersionOwned = false;
    }

    private MainActivity startWithFullVersion() throws Exception {
        // Held before start, so the first page is laid out with the full version.
        store.hold(RuntimeEnvironment.getApplication().getPackageName(), "touchportal_full_version", 0, true);
        return start(screen, server, page("Lights", BUTTONS));
    }

    /** One updatePkg line: a single button update of the named page. */
    private static String update(String page, int x, int y, String type, String fields) throws Exception {
        JSONObject update = new JSONObject(fields).put("btnX", x).put("btnY", y).put("pageTitle", page).put("type", type);
        // msg holds the array as a quoted JSON string, so it is parsed twice: once for the line
        // and once for the updates.
        return "{\"type\":\"updatePkg\",\"data\":{\"type\":\"array\",\"msg\":" + JSONObject.quote("[" + update + "]") + "}}";
    }

    private static String text(View v) {
        // Only for TextButtonView cells; a slider here would throw ClassCastException.
        return ((TextButtonView) v).titleView.getText().toString();
    }

    @Test
    public void pageBecomesButtonSliderAndWebViewOnTheGrid() throws Exception {
        startWithFullVersion();
        ButtonGrid grid = PageUpdater.buttonGrid;
        View button = grid.findControlAt(0, 0);
        assertTrue(button instanceof TouchButton);
        assertEquals("On", text(button));
        // 1000 x 600, margins 6: cells 288 px with gaps 61 x 12, grid offset 1 px; COLS 2 spans 637.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals(637, p.width);
        assertEquals(288, p.height);
        // The left margin of 6 plus the 1 px grid offset.
        assertEquals(7, p.leftMargin);
        assertEquals(6, p.topMargin);
        // Column 1 of row 0 is covered by the span, so no control sits there.
        assertNull(grid.findControlAt(1, 0));
        SliderView slider = (SliderView) grid.findControlAt(2, 0);
        // 7 + 2 × (288 + 61) = 705, the third column.
        assertEquals(705, ((RelativeLayout.LayoutParams) slider.getLayoutParams()).leftMargin);
        TextButtonView web = (TextButtonView) grid.findControlAt(0, 1);
        // A web cell is a TextButtonView but not a TouchButton.
        assertFalse(web instanceof TouchButton);
        // Second row: 6 + 288 + 12 = 306.
        assertEquals(306, ((RelativeLayout.LayoutParams) web.getLayoutParams()).topMargin);
        assertEquals(View.VISIBLE, web.webView.getVisibility());
    }

    @Test
    public void emptyPageShowsTheNoButtonsMessage() throws Exception {
        MainActivity activity = start(screen, server, page("Empty", "[[{},{}]]"));
        // Two empty cells give no controls, so the container's only child is the message.
        assertEquals(1, activity.buttonContainer.getChildCount());
        assertTrue(((TextView) activity.buttonContainer.getChildAt(0)).getText().toString().startsWith("No buttons"));
    }

    @Test
    public void freeVersionClampsTheGridTo4x2UnlessThePageIs4x2Or2x4() {
        GridConfig g = PageUpdater.pageLayout;
        // The arguments after the size are rows, then columns: 3 rows by 5 columns is clamped to 2
        // by 4.
        PageUpdater.computeLayout(1000, 600, 3, 5, 4, 10);
        assertEquals(2, g.rows);
        assertEquals(4, g.cols);
        // 4 rows by 2 columns is one of the two allowed shapes and stays as given.
        PageUpdater.computeLayout(1000, 600, 4, 2, 4, 10);
        assertEquals(4, g.rows);
        assertEquals(2, g.cols);
    }

    @Test
    public void maxModeFillsTheCellsAndGrowsTheGapsWithTheGrid() {
        GridConfig g = PageUpdater.pageLayout;
        // maxMode is static state on the shared layout, so it is switched off again straight
        // after.
        g.maxMode = true;
        // 980 x 580 inside the margins: cells 245 x 290 less twice the padding.
        PageUpdater.computeLayout(1000, 600, 2, 4, 4, 10);
        g.maxMode = false;
        // 980 / 4 = 245 less 2 × 4 gives 237, and 580 / 2 = 290 less 8 gives 282, with a padding
        // of 4.
        assertEquals(237, g.buttonWidth);
        assertEquals(282, g.buttonHeight);
        assertEquals(10, g.gapX);
        assertEquals(16, g.gapY);
    }

    @Test
    public void anAnimationLayerLoadedBeforeLayoutIsScaledToItsSizeAtTheFirstDraw() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 10 x 10 PNG, Base64-encoded as the server sends images.
        Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AnimationLayerView layer = new AnimationLayerView(RuntimeEnvironment.getApplication());
        // The image is loaded while the view has no size yet.
        layer.loadBase64Image(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        layer.layout(0, 0, 100, 50);
        layer.draw(new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888)));
        assertEquals(50, layer.getImage().getWidth());
        // Scaled to fit the 50 px height, the square is 50 wide and centred at (100 - 50) / 2 =
        // 25.
        assertEquals(25, layer.getCorrectedOffsetX());
    }

    @Test
    public void updatesReachButtonsWebViewsAndSlidersOfTheShownPageOnly() throws Exception {
        startWithFullVersion();
        ButtonGrid grid = PageUpdater.buttonGrid;
        // This update is addressed to another page, so the shown button keeps its title On.
        server.send(update("Other.tml", 0, 0, "updateButtonTitle", "{\"btnTitle\":\"Elsewhere\"}"));
        server.send(update("Lights.tml", 0, 0, "updateButtonBackground",
                "{\"btnBgStart\":-16711936,\"btnBgEnd\":-16776961,\"btnTransparency\":true}"));
        server.send(update("Lights.tml", 2, 0, "updateSliderText",
                "{\"kSTP\":1,\"T\":\"Volume\",\"FF\":\"Roboto\",\"TC\":-1,\"TA\":5,\"TS\":20,\"TO\":4,\"TELS\":0,\"ITS\":false}"));
        server.send(update("Lights.tml", 0, 1, "loadUrlWebview", "{\"webviewUrl\":\"https://example.org/\"}"));
        TextButtonView web = (TextButtonView) grid.findControlAt(0, 1);
        // The URL update is sent last; the checks below rely on the earlier lines having been
        // handled by the time it shows.
        idleUntil(() -> "https://example.org/".equals(shadowOf(web.webView).getLastLoadedUrl()));
        TouchButton button = (TouchButton) grid.findControlAt(0, 0);
        assertEquals(-16711936, button.gradientStart);
        // The slider text update reaches the slider's title.
        assertEquals("Volume", ((SliderView) grid.findControlAt(2, 0)).titleBody);
        assertEquals("On", text(button));
    }

    @Test
    public void missingIconsAreRequestedAndShownOnceUploaded() throws Exception {
        start(screen, server, page("Lights", BUTTONS));
        // The app asks the server for the missing icon by file name and cell.
        JSONObject request = new JSONObject(server.await("\"IMG\"")).getJSONObject("data");
        assertEquals("lamp.png", request.getString("imageName"));
        assertEquals(0, request.getInt("x"));
        assertEquals(0, request.getInt("y"));
        TouchButton button = (TouchButton) PageUpdater.buttonGrid.findControlAt(0, 0);
        // The icon stays empty until the image arrives.
        assertNull(button.getIconView().getDrawable());

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The upload names the same image and cell as the request.
        JSONObject upload = new JSONObject().put("imageName", "lamp.png").put("gridPositionX", 0).put("gridPositionY", 0)
                .put("imageData", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        server.send(new JSONObject().put("type", "imageUpload").put("data", upload).toString());
        // Waits for the decoded image to reach the button's icon view.
        idleUntil(() -> button.getIconView().getDrawable() != null);
    }

    @Test
    public void controlStateComesBackWithItsPageUntilTheButtonIsReset() throws Exception {
        MainActivity activity = start(screen, server, page("Lights", BUTTONS));
        ButtonGrid grid = PageUpdater.buttonGrid;
        server.send(update("Lights.tml", 0, 0, "updateButtonTitle", "{\"btnTitle\":\"Off\"}"));
        server.send("{\"type\":\"cval\",\"id\":\"c1\",\"val\":100}");
        // Connector c1 spans 0 to 200, so a value of 100 sets progress to 100 / 200 × 100 = 50.
        idleUntil(() -> ((SliderView) grid.findControlAt(2, 0)).progress == 50f);
        // Another page takes the pooled buttons meanwhile.
        show(activity, server, page("Other", "[[{\"T\":\"Elsewhere\"}]]"));
        assertEquals("Elsewhere", text(grid.findControlAt(0, 0)));
        // Back on Lights, the title and slider return as they were before leaving, not as the page
        // defines them.
        show(activity, server, page("Lights", BUTTONS));
        assertEquals("Off", text(grid.findControlAt(0, 0)));
        assertEquals(50f, ((SliderView) grid.findControlAt(2, 0)).progress, 0.01f);
        server.send(update("Lights.tml", 0, 0, "resetButton", "{}"));
        // resetButton drops the kept state, so the page's own title, On, returns.
        idleUntil(() -> "On".equals(text(grid.findControlAt(0, 0))));
    }
}
