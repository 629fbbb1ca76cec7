/*
 * Applies page descriptions and per-control update requests to a grid of touch controls held in a
 * RelativeLayout, keeping the grid geometry in shared static state. updatePage parses a JSON page
 * message, records its raw text and title, derives pixel margins from the layout size, and calls
 * computeLayout before handing the page to the styler and the button grid. updateButton takes an
 * Intent aimed at one grid cell and acts only when the request's page name matches the stored
 * pageTitle; it then patches a touch button, text button or slider in place. Because the three
 * helpers and the title are static, every call shares one page at a time and updateButton depends
 * on updatePage having run for the current page.
 */
package app.background;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rils.apps.touchportal.MainActivity;
import rils.apps.touchportal.R;

import app.billing.BillingManager;
import app.billing.InAppBillingUtils;
import screensaver.FeedbackTimer;
import app.snapshot.ButtonStateCache;
import app.snapshot.PageSnapShot;
import app.touch.SliderView;
import app.touch.TextButtonView;
import app.touch.TouchButton;
import app.ui.ButtonSizeInfo;
import app.ui.GridConfig;
import app.ui.ToolUtil;
import app.ui.button.ButtonImageStore;
import kotlin.jvm.internal.Intrinsics;

public final class PageUpdater {
    /**
     * Shared grid geometry: computeLayout writes it, and updateButton reads it to place spanned
     * text buttons, so both see the same cell size, gaps and offsets.
     */
    public static final GridConfig pageLayout = new GridConfig();
    public static final ButtonGrid buttonGrid = new ButtonGrid();
    public static final BackgroundStyler renderer = new BackgroundStyler();

    /**
     * Title of the page last accepted by updatePage; updateButton compares incoming page names
     * with it, and computeLayout copies it into pageLayout.
     */
    public static String pageTitle = "";
    /**
     * Raw text of the last message that had a COMMUNICATION_RESULT_PAGE entry; it is stored before
     * the page is parsed further, so it stays set even if later parsing fails.
     */
    public static String pageData = "";


    public static void updatePage(final Context context, final String text, final RelativeLayout layout, final boolean saveState) {
        // Null or empty text leaves everything unchanged, including the saved snapshot and the
        // stored title.
        if (text == null || text.length() == 0) {
            return;
        }

        // The snapshot is stored under the title of the page being replaced, because pageTitle is
        // only overwritten further down.
        if (saveState) {
            ButtonStateCache.store(pageTitle, PageSnapShot.SnapshotFactory.fromLayout(layout));
        }

        // Default spacing of 1 dp each; the page keys BTN_MARGIN and kFM replace them with values
        // scaled to the layout.
        int buttonMargin = ToolUtil.dpToPx(context, 1f);
        int topStackedMargin = ToolUtil.dpToPx(context, 1f);

        try {
            JSONObject message = new JSONObject(text);
            // Only a pageReset value of exactly 1 asks the button grid to reset; a missing key
            // counts as 0.
            int requiredPageReset = (message.has("pageReset") ? message.getInt("pageReset") : 0);

            boolean hasReset = (requiredPageReset == 1);

            // Without this entry the method returns early, leaving pageData and pageTitle from the
            // previous page.
            if (!message.has("COMMUNICATION_RESULT_PAGE")) {
                Logger.log("Updating Page", "Failed: Page has not Page Result object");

                return;
            }

            pageData = text;

            String content = message.getString("COMMUNICATION_RESULT_PAGE");
            JSONObject page = new JSONObject(content);
            String title = (page.has("KEY_TITLE") ? page.getString("KEY_TITLE") : "");

            pageTitle = title;

            Logger.log("Updating Page", "Page title: " + pageTitle);

            pageLayout.maxMode = page.optBoolean("MAX", false);
            pageLayout.stretch = page.optBoolean("kGB", false);

            // scaleFactor is 1% of the shorter layout side, e.g. a 1000x600 layout gives 6.0, so
            // BTN_MARGIN 10 becomes 10*6.0*0.5 = 30 px; a layout that has not been measured yet
            // has size 0, which turns both page margins into 0.
            int size = Math.min(layout.getWidth(), layout.getHeight());
            float scaleFactor = 0.010f * size;

            // Grid size falls back in three steps: page KEY_COLUMNS/KEY_ROWS, then message
            // KEY_PAGE_LAYOUT_COLUMNS/ROWS, then 5 columns by 3 rows; computeLayout may still
            // override the result without the full version.
            int buttonColumns = (message.has("KEY_PAGE_LAYOUT_COLUMNS") ? message.getInt("KEY_PAGE_LAYOUT_COLUMNS") : 5);
            int buttonRows = (message.has("KEY_PAGE_LAYOUT_ROWS") ? message.getInt("KEY_PAGE_LAYOUT_ROWS") : 3);
            int cols = (page.has("KEY_COLUMNS") ? page.getInt("KEY_COLUMNS") : buttonColumns);
            int rows = (page.has("KEY_ROWS") ? page.getInt("KEY_ROWS") : buttonRows);

            if (page.has("BTN_MARGIN")) {
                buttonMargin = (int) (page.getDouble("BTN_MARGIN") * scaleFactor * 0.5);
            }

            if (page.has("kFM")) {
                topStackedMargin = (int) (page.getInt("kFM") * scaleFactor);
            }

            // screen layout configuration
            computeLayout(layout.getWidth(), layout.getHeight(), rows, cols, buttonMargin, topStackedMargin);

            // Runs only after computeLayout, so the styler and loadPage work with the freshly
            // computed pageLayout.
            renderer.applyBackground(context, page, layout);

            // generate buttons and edit/reset contents
            buttonGrid.loadPage(context, layout, page, hasReset);
        } catch (JSONException e) {
            // Both catches only log, so a failure after pageTitle and the layout flags were set
            // leaves them set for the partly applied page.
            Logger.log("Updating Page", "Failed (1): " + e.getMessage());
        } catch (Exception ex) {
            Logger.log("Updating Page", "Failed (2): " + ex.getMessage());
        }
    }


    /*
     * Updates a button when a request has been received to update a button
     */
    public static void updateButton(MainActivity main, Intent info) throws JSONException {
        String pageName;

        // replace removes every ".tml" occurrence in the name, not only a trailing one.
        String requestedPage = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_PAGE_NAME");

        if (requestedPage != null) {
            requestedPage = requestedPage.replace(".tml", "");
        }

        int index = -1;
        if (requestedPage != null) {
            // Splits on a backslash, so a request named pages\main.tml is reduced to main before
            // the comparison below.
            index = requestedPage.lastIndexOf("\\");
        }

        // When lastIndexOf returns a position, only the text after it is compared with pageTitle;
        // otherwise the whole name with ".tml" removed is used.
        if (index > -1) {
            if (requestedPage != null) {
                pageName = requestedPage.substring(index + 1);
            } else {
                pageName = null;
            }

        } else {
            pageName = requestedPage;
        }

        // A request for any other page is ignored without logging; two null names also count as
        // equal here.
        if (Objects.equals(pageName, pageTitle)) {
            // A missing coordinate reads as -1, which the branch below treats as an index error
            // rather than a missing button.
            final int buttonX = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_X", -1);
            final int buttonY = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_Y", -1);
            final View control = buttonGrid.findControlAt(buttonX, buttonY);

            if (control == null) {
                if (buttonX != -1 && buttonY != -1) {
                    Log.e("TP", "Updating non-existing button at " + buttonX + ", " + buttonY);

                    // A new control at an empty cell is created as a 1x1 span, then looked up
                    // again so the intent is applied to the button that addButton placed there.
                    JSONObject page = new JSONObject();
                    page.put("COLS", 1);
                    page.put("ROWS", 1);

                    View button = null;

                    if (buttonGrid.addButton(buttonX, buttonY, main, page, false)) {
                        button = buttonGrid.findControlAt(buttonX, buttonY);
                    }

                    if (button != null) {
                        ((TouchButton) button).handleIntent(main, info);
                    }
                } else {
                    Log.e("TP", "Updating button, error in index at " + buttonX + ", " + buttonY + ":");
                    Log.e("TP", "info: " + info.getAction());
                    Log.e("TP", "info: " + info.getExtras());
                }
            } else if (control instanceof TouchButton) {
                ((TouchButton) control).handleIntent(main, info);
            } else if (control instanceof TextButtonView) {
                boolean isDynamicButton = false;
                TextButtonView button = (TextButtonView) control;

                // When the screen-saver behaviour includes feedback, an update restarts the
                // countdown: any running timer is cancelled and, unless the type is "None", a new
                // FeedbackTimer with timeoutMillis is started.
                if (InAppBillingUtils.screenSaverBehavior.contains("When Pressed and on Feedback")) {
                    if (InAppBillingUtils.screenSaverTimer != null) {
                        InAppBillingUtils.screenSaverTimer.cancel();
                    }

                    if (!Objects.equals(InAppBillingUtils.screenSaverType, "None")) {
                        InAppBillingUtils.screenSaverTimer = new FeedbackTimer(InAppBillingUtils.timeoutMillis);

                        if (!Objects.equals(InAppBillingUtils.screenSaverType, "None")) {
                            if (InAppBillingUtils.screenSaverTimer != null) {
                                InAppBillingUtils.screenSaverTimer.start();
                            }
                        }
                    }
                }

                // Title and font extras alone do not set isDynamicButton, so an update carrying
                // only these skips the reapply block near the end.
                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TITLE")) {
                    String bodyString = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_TITLE");
                    button.setButtonTitle(bodyString, null);
                }
                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_FONT")) {
                    String fontString = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_FONT");
                    button.setFontFamily(fontString);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TRANSPARENCY")) {
                    isDynamicButton = true;
                    boolean transparent = info.getBooleanExtra("INCOMING_REQUEST_UPDATE_BUTTON_TRANSPARENCY", false);
                    button.setCustomBackgroundIsTransparant(transparent);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_START")) {
                    isDynamicButton = true;
                    int startColor = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_START", 0);
                    // The end colour is read only when a start colour is sent; without BG_END it
                    // becomes 0.
                    int endColor = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_END", 0);

                    button.setGradientColors(startColor, endColor);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_POSITION")) {
                    isDynamicButton = true;
                    int textPosition = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_POSITION", 0);
                    button.setTextPosition(textPosition);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_OFFSET")) {
                    isDynamicButton = true;
                    int offset = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_OFFSET", 4);
                    button.setTextOffset(offset);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_HORIZONTAL_OFFSET")) {
                    isDynamicButton = true;
                    int offset = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_HORIZONTAL_OFFSET", 4);
                    button.setTextHorizontalOffset(offset);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_ROUNDED_CORNERS")) {
                    isDynamicButton = true;
                    boolean useRoundedCorners = info.getBooleanExtra("INCOMING_REQUEST_UPDATE_BUTTON_ROUNDED_CORNERS", true);

                    button.setRoundedCorners(useRoundedCorners);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_USE_TEXT_SHADOW")) {
                    isDynamicButton = true;
                    boolean useTextShadow = info.getBooleanExtra("INCOMING_REQUEST_UPDATE_BUTTON_USE_TEXT_SHADOW", button.useTextShadow);

                    button.useTextShadow = useTextShadow;
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_COLOR")) {
                    isDynamicButton = true;
                    int textColor = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_COLOR", 0);

                    // Changes the colour only, passing the current title back in unchanged.
                    button.setButtonTitle(button.buttonTitle, textColor);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_ALIGNMENT")) {
                    isDynamicButton = true;
                    int alignment = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_ALIGNMENT", 5);
                    button.setTextAlign(alignment);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_DIRECTION")) {
                    isDynamicButton = true;
                    // The current direction is the fallback, so an extra of another type leaves
                    // the direction as it was.
                    int direction = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_BG_DIRECTION", button.backgroundDirection);
                    button.setBackgroundDirection(direction);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_GUID")) {
                    String contentImageName = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_GUID");
                    String data = info.getStringExtra("INCOMING_REQUEST_UPDATE_BUTTON_GUDATA");

                    if (contentImageName != null) {
						int strLen = contentImageName.length();
						int fromIndex = 0;
						int endIndex = strLen - 1;
						boolean startFound = false;

						// Scans inward from both ends, skipping characters that compare at or
						// below 32 (space). The trimmed copy is the id that is checked and
						// parsed below.
						while (fromIndex <= endIndex) {
							int index2;
							if (!startFound) {
								index2 = fromIndex;
							} else {
								index2 = endIndex;
							}
							// contentImageName.charAt(index2)
							boolean match = Intrinsics.compare(contentImageName
									.charAt(index2), 32) <= 0;
							if (!startFound) {
								if (!match) {
									startFound = true;
								} else {
									fromIndex++;
								}
							} else {
								if (!match) {
									break;
								}
								endIndex--;
							}
						}
						
                        // contentImageName.subSequence
						String one = contentImageName.subSequence(fromIndex, endIndex + 1).toString();
						
                        // if not blank
                        if (one.length() != 0) {
                            // The trimmed id must be owned and must be numeric, because
                            // Integer.parseInt throws on anything else and that exception is not
                            // caught here.
                            if (BillingManager.isPurchaseIdOwned(one)) {
                                button.graphicsUpgradeId = Integer.parseInt(one);

                                 HashMap<String, String> options = new HashMap<>();

                                try {
                                    // optionId is stored before the array is read, so it survives
                                    // a failure further into the data.
                                    JSONObject dataInfo = new JSONObject(data);

                                    if (dataInfo.has("optionId")) {
                                        button.graphicsUpgradeOptionId = dataInfo.getInt("optionId");
                                    }

                                    // Expects data.array to be a list of objects; each object
                                    // contributes only its first key and that key's string value,
                                    // and a later entry with the same key replaces an earlier one.
                                    JSONArray entries = dataInfo.getJSONObject("data").getJSONArray("array");
                                    int entriesLength = entries.length();

                                    for (int i = 0; i < entriesLength; ++i) {
                                        JSONObject obj = entries.getJSONObject(i);

                                        // Entries with no keys are skipped rather than stored.
                                        if(obj.keys().hasNext()) {
                                            String firstKey = obj.keys().next();

                                            String x = obj.getString(firstKey);

                                            options.put(firstKey, x);
                                        }
                                    }
                                }
                                catch (JSONException err)
                                {
                                    err.printStackTrace();
                                }

                                // Assigned after the try block, so a JSONException partway through
                                // still leaves the options parsed so far on the button.
                                button.graphicsUpgradeData = options;
                            }
                        }
                    }

                    // Set whenever a GUID extra is present, even when the id is blank or not
                    // owned, so the button is still reapplied.
                    isDynamicButton = true;
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_SIZE")) {
                    isDynamicButton = true;
                    int textSize = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_TEXT_SIZE", -1);
                    button.setTextSize(textSize);
                }

                if (info.hasExtra("INCOMING_REQUEST_UPDATE_BUTTON_COLS")) {
                    isDynamicButton = true;
                    // Rows are read only when COLS is sent; either value defaults to 1.
                    int cols = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_COLS", 1);
                    int rows = info.getIntExtra("INCOMING_REQUEST_UPDATE_BUTTON_ROWS", 1);

                    Point position = button.gridPosition;
                    int column = position.x;
                    int row = position.y;

                    int gravity = TextButtonView.gravity;
                    // The span starts at the button's grid cell and grows right and down;
                    // pageLayout.padding holds the page margin. Example: column 2 with buttonWidth
                    // 240, gapX 6, padding 10 and offsetX 1 gives bx = 2*246+10+1 = 503, and cols
                    // 2 gives bw = 2*246-6 = 486.
                    int bx = column * (pageLayout.buttonWidth + pageLayout.gapX) + pageLayout.padding + pageLayout.offsetX;
                    int by = row * (pageLayout.buttonHeight + pageLayout.gapY) + pageLayout.padding + pageLayout.offsetY;
                    int bw = cols * (pageLayout.buttonWidth + pageLayout.gapX) - pageLayout.gapX;
                    int bh = rows * (pageLayout.buttonHeight + pageLayout.gapY) - pageLayout.gapY;
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bw, bh);

                    params.setMargins(bx, by, 0, 0);

                    // sizeInfo keeps both the spanned size and the single-cell size taken from
                    // pageLayout.
                    ButtonSizeInfo sizeInfo = button.sizeInfo;
                    sizeInfo.width = bw;
                    sizeInfo.height = bh;
                    sizeInfo.singleSizeWidth = pageLayout.buttonWidth;
                    sizeInfo.singleSizeHeight = pageLayout.buttonHeight;

                    button.refreshLayout();
                    button.setLayoutParams(params);
                }

                if (info.hasExtra("wvUrl")) {
                    isDynamicButton = true;

                    String url = info.getStringExtra("wvUrl");

                    // A null URL is passed on as an empty string; zoom defaults to 1.0 and each
                    // margin to 0.
                    if (url == null) {
                        url = "";
                    }

                    double zoomLevel = info.getDoubleExtra("wvZoomFactor", 1.0);
                    double marginTop = info.getDoubleExtra("wvMarginTop", 0.0);
                    double marginBottom = info.getDoubleExtra("wvMarginBottom", 0.0);
                    double marginLeft = info.getDoubleExtra("wvMarginLeft", 0.0);
                    double marginRight = info.getDoubleExtra("wvMarginRight", 0.0);
                    // The margins are passed in the order top, right, bottom, left.
                    button.setWebViewUrl(url, zoomLevel, marginTop, marginRight, marginBottom, marginLeft);
                }

                // Both web view requests need the full version and an existing web view;
                // webviewRefresh reloads the current page, while webviewUrl loads a new, non-null
                // address.
                if (info.hasExtra("webviewRefresh")) {
                    // only in the full version
                    if (BillingManager.fullVersionOwned) {
                        WebView webView = button.webView;

                        if (webView != null) {
                            webView.reload();
                        }
                    }
                }

                if (info.hasExtra("webviewUrl")) {
                    // only in the full version
                    if (BillingManager.fullVersionOwned) {
                        WebView webView = button.webView;

                        if (webView != null) {
                            String url = info.getStringExtra("webviewUrl");
                            if (url != null) {
                                webView.loadUrl(url);
                            }
                        }
                    }
                }

                // After all extras are read, every stored property is pushed back through its
                // setter, so values set by several extras end up applied together.
                if (isDynamicButton) {
                    button.refreshLayout();
                    button.setFontFamily(button.fontFamily);
                    button.setTextOffset(button.textOffset);
                    button.setTextHorizontalOffset(button.textHorizontalOffset);
                    button.setTextSize(button.textSize);
                    button.setTextAlign(button.textAlign);
                    button.setButtonTitle(button.buttonTitle, button.textColorValue);
                    button.setGradientColors(button.gradientStart, button.gradientEnd);
                    button.setTextPosition(button.textPosition);

                    // Runs on each dynamic update, so without the full version the web view is
                    // hidden again and the message text replaced even if an earlier update showed
                    // them.
                    if (!BillingManager.fullVersionOwned) {
                        // in the free version: hide the webview and show a message instead
                        if (button.webView != null) {
                            button.webView.setVisibility(View.INVISIBLE);
                        }

                        if (button.messageView != null) {
                            button.messageView.setText(button.getResources().getString(R.string.webview_requires_pro));
                        }
                    }

                    button.invalidate();
                }
            } else if (control instanceof SliderView) {
                SliderView button = (SliderView) control;

                // Each slider extra falls back to the field's current value, so an extra of an
                // unexpected type keeps the old setting.
                if (info.hasExtra("sIsTrans")) {
                    // sIsTrans is inverted: true hides the background; the fallback
                    // !backgroundVisible keeps the current state.
                    button.backgroundVisible = !info.getBooleanExtra("sIsTrans", !button.backgroundVisible);
                }
                if (info.hasExtra("sCS")) {
                    button.backgroundColorStart = info.getIntExtra("sCS", button.backgroundColorStart);
                }
                if (info.hasExtra("sCE")) {
                    button.backgroundColorEnd = info.getIntExtra("sCE", button.backgroundColorEnd);
                }
                if (info.hasExtra("sCD")) {
                    button.backgroundDirection = info.getIntExtra("sCD", button.backgroundDirection);
                }
                if (info.hasExtra("sHasC")) {
                    button.backgroundRounded = info.getBooleanExtra("sHasC", button.backgroundRounded);
                }
                if (info.hasExtra("sBHasR")) {
                    // If both sBHasR and kSCHRC arrive, kSCHRC is applied second and its value is
                    // kept.
                    button.barRounded = info.getBooleanExtra("sBHasR", button.barRounded);
                }
                if (info.hasExtra("kSVAC")) {
                    button.valueColor = info.getIntExtra("kSVAC", button.valueColor);
                }
                if (info.hasExtra("kSCAC")) {
                    button.barBackgroundColor = info.getIntExtra("kSCAC", button.barBackgroundColor);
                }
                if (info.hasExtra("kSD")) {
                    button.barOrientation = info.getIntExtra("kSD", button.barOrientation);
                }
                if (info.hasExtra("kSCHRC")) {
                    button.barRounded = info.getBooleanExtra("kSCHRC", button.barRounded);
                }
                if (info.hasExtra("kSCM")) {
                    button.barSidesMargin = info.getIntExtra("kSCM", (int) button.barSidesMargin);
                }
                if (info.hasExtra("kSCTM")) {
                    // kSCTM arrives in tenths, e.g. 25 becomes 2.5f; the fallback multiplies the
                    // current value by 10 so it converts back to itself.
                    float topPercentage = info.getIntExtra("kSCTM", (int) (button.barEndPointMargin * 10f)) * 0.1f;
                    button.barEndPointMargin = topPercentage;
                }
                if (info.hasExtra("kSCIIVA")) {
                    button.inlayed = info.getBooleanExtra("kSCIIVA", button.inlayed);
                }
                if (info.hasExtra("kSCIUFATS")) {
                    button.useFullControlAreaForSliding = info.getBooleanExtra("kSCIUFATS", button.useFullControlAreaForSliding);
                }
                if (info.hasExtra("kSCC")) {
                    button.controlColor = info.getIntExtra("kSCC", button.controlColor);
                }
                if (info.hasExtra("kSCTY")) {
                    button.controlType = info.getIntExtra("kSCTY", button.controlType);
                }
                if (info.hasExtra("kSCI")) {
                    String contentImageName = info.getStringExtra("kSCI");

                    // A null image name keeps the current one.
                    if (contentImageName == null) {
                        contentImageName = button.controlImageName;
                    }

                    button.controlImageName = contentImageName;

                    if (contentImageName.trim().length() != 0) {
                        String imagePath = ButtonImageStore.resolve(main, button.controlImageName);
                        File file = new File(imagePath);
                        file.exists();
                    }
                }
                if (info.hasExtra("kSTP")) {
                    button.titleLocation = info.getIntExtra("kSTP", button.titleLocation);
                }
                if (info.hasExtra("T")) {
                    String contentTitleText = info.getStringExtra("T");

                    if (contentTitleText == null) {
                        contentTitleText = button.titleBody;
                    }

                    button.titleBody = contentTitleText;
                    // The limit -1 keeps trailing empty strings, so "A\n" gives two lines, "A" and
                    // "".
                    button.titleLines = Arrays.asList(contentTitleText.split("\n", -1));
                }
                if (info.hasExtra("FF")) {
                    String contentTitleFont = info.getStringExtra("FF");

                    if (contentTitleFont == null) {
                        contentTitleFont = button.titleFont;
                    }

                    button.titleFont = contentTitleFont;
                }
                if (info.hasExtra("TC")) {
                    button.titleColor = info.getIntExtra("TC", button.titleColor);
                }
                if (info.hasExtra("TA")) {
                    button.titleAlignment = info.getIntExtra("TA", button.titleAlignment);
                }
                if (info.hasExtra("TS")) {
                    button.titleFontSize = info.getIntExtra("TS", button.titleFontSize);
                }
                if (info.hasExtra("ITS")) {
                    button.titleShadowEnabled = info.getBooleanExtra("ITS", button.titleShadowEnabled);
                }
                if (info.hasExtra("TO")) {
                    button.titleOffset = info.getIntExtra("TO", button.titleOffset);
                }
                if (info.hasExtra("THO")) {
                    button.titleHorizontalOffset = info.getIntExtra("THO", button.titleHorizontalOffset);
                }
                if (info.hasExtra("TELS")) {
                    button.titleExtraLineSpace = info.getIntExtra("TELS", button.titleExtraLineSpace);
                }
                if (info.hasExtra("kSIP")) {
                    int iconLocation = info.getIntExtra("kSIP", button.iconLocation);
                    button.iconLocation = iconLocation;

                    // Location 0 clears the icon: the bitmap is recycled and the name emptied; an
                    // "I" extra in the same intent is applied afterwards and sets a new name.
                    if (iconLocation == 0) {
                        if (button.iconBitmap != null) {
                            button.iconBitmap.recycle();
                        }

                        button.iconBitmap = null;
                        button.iconImageName = "";
                    }
                }
                if (info.hasExtra("I")) {
                    String contentIconImageName = info.getStringExtra("I");

                    if (contentIconImageName == null) {
                        contentIconImageName = button.iconImageName;
                    }

                    button.iconImageName = contentIconImageName;
                }

                // setup is cleared for every slider update, whichever extras were present, before
                // invalidate asks for a redraw.
                button.setup = false;
                button.invalidate();
            }
        }
    }


    /*
     * Sets the layout based on screen dimensions, grid size, button padding and page margin (all in pixels)
     */
    public static void computeLayout(int width, int height, int rows, int cols, int padding, int margin) {
        pageLayout.title = pageTitle;
        pageLayout.width = width;
        pageLayout.height = height;
        // The page margin is kept in pageLayout.padding; the padding parameter, which is the
        // button margin, is only used in the sizes computed below.
        pageLayout.padding = margin;

        // without the full version only a 4x2 or 2x4 grid is allowed
        if (BillingManager.fullVersionOwned || ((cols == 4 && rows == 2) || (cols == 2 && rows == 4))) {
            pageLayout.rows = rows;
            pageLayout.cols = cols;
        } else {
            pageLayout.rows = 2;
            pageLayout.cols = 4;
        }

        // computed sizes
        width = width - margin * 2;
        height = height - margin * 2;

        // Only stackW and stackH have a fallback of 100 for a zero count; wView and hView below
        // divide by the counts directly.
        if (pageLayout.cols > 0) {
            pageLayout.stackW = width / pageLayout.cols;
        } else {
            pageLayout.stackW = 100;
        }

        if (pageLayout.rows > 0) {
            pageLayout.stackH = height / pageLayout.rows;
        } else {
            pageLayout.stackH = 100;
        }

        int minDimen;
        int wView = width / pageLayout.cols;
        int hView = height / pageLayout.rows;

        if (wView < hView) {
            minDimen = wView;
        } else {
            minDimen = hView;
        }

        // length is the side of a square button: the smaller cell dimension minus the button
        // margin. Example: 1000x600 with margin 10, padding 5, 4x2 gives cells 245x290 and length
        // 240.
        int length = minDimen - padding;

        if (pageLayout.maxMode) {
            if (pageLayout.cols < 2) {
                pageLayout.gapX = 0;
            } else {
                // In max mode buttons fill each cell less twice the padding, and the gap spreads
                // 2*padding per column over the cols-1 gaps, e.g. 2*5*4/3 = 13 with buttons 245-10
                // = 235 wide.
                pageLayout.gapX = 2*padding * pageLayout.cols / (pageLayout.cols - 1);
            }

            if (pageLayout.rows >= 2) {
                pageLayout.gapY = 2*padding * pageLayout.rows / (pageLayout.rows - 1);
            } else {
                pageLayout.gapY = 0;
            }

            pageLayout.buttonWidth = wView - 2*padding;
            pageLayout.buttonHeight = hView - 2*padding;
        } else {
            if (pageLayout.stretch) {
                // Stretch mode uses the button margin itself as the gap in both directions.
                pageLayout.gapX = padding;
                pageLayout.gapY = padding;
            } else {
                // Otherwise the gaps share out the leftover cell space: with the example above
                // gapX = (245-240)*4/3 = 6 and gapY = (290-240)*2/1 = 100; a single column or row
                // divides by 1.
                pageLayout.gapX = (wView - length) * pageLayout.cols / ((pageLayout.cols - 1) < 1 ? 1 : (pageLayout.cols - 1));
                pageLayout.gapY = (height / pageLayout.rows - length) * (pageLayout.rows) / ((pageLayout.rows - 1) < 1 ? 1 : (pageLayout.rows - 1));
            }

            pageLayout.buttonWidth = length;
            pageLayout.buttonHeight = length;
        }

        // The offsets centre the grid inside the margin; for the example, offsetX =
        // 0.5*(1000-(960+18)-20) = 1 and offsetY = 0.5*(600-(480+100)-20) = 0.
        pageLayout.offsetX = (int) (0.5 * (pageLayout.width - (pageLayout.cols * pageLayout.buttonWidth + (pageLayout.cols - 1) * pageLayout.gapX) - 2*margin));
        pageLayout.offsetY = (int) (0.5 * (pageLayout.height - (pageLayout.rows * pageLayout.buttonHeight + (pageLayout.rows - 1) * pageLayout.gapY) - 2*margin));
    }


}
