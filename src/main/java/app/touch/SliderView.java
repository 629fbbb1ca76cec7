/*
 * Draws a slider control, with a background, a bar, a filled value segment, a knob, an optional
 * title and an icon, and turns touches into a progress value from 0 to 100. configure reads sizing
 * and styling from a JSON object and the shared page grid, then clears setup. The next onDraw
 * computes the bar, value and knob geometry from the view's current size, loads bitmaps, and
 * caches the results in fields that later draws and updateProgress reuse. onTouchEvent maps each
 * touch to a progress value and passes it to updateProgress, which moves the fill edge and knob
 * and redraws. The same touch value goes to an InputEventSender that lives from ACTION_DOWN until
 * ACTION_UP or ACTION_CANCEL. A barOrientation of 1 lays the bar out horizontally, and any other
 * value lays it out vertically with the fill growing from the bottom.
 */
package app.touch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.text.TextUtils;

import app.ui.DeferredActionRunnable;
import app.ui.GridConfig;
import app.ui.SmoothingTask;
import app.ui.InputEventSender;

import app.background.Logger;
import app.background.PageUpdater;

import app.ui.button.ButtonImageStore;
import app.snapshot.ButtonState;
import app.snapshot.ButtonStateCache;
import widgets.ConnectorInfo;
import widgets.TextRenderable;
import fonts.TypefaceHelper;
import imaging.BitmapScaler;

public final class SliderView extends View {
    public static final int ZERO_VALUE = 0;
    /**
     * When on, onDraw recolors the bar on every draw by blending from Color1 at progress 0 to
     * Color2 at progress 100. The alpha comes from Color1 alone.
     */
    public boolean adjustmentColorContainerPercentageIsOn;
    public int adjustmentColorContainerPercentageColor1 = 1;
    public int adjustmentColorContainerPercentageColor2 = 1000;
    /**
     * When on, onDraw gives valuePaint a shader from getSliderValueGradient, which uses these
     * colors in the way adjustmentColorValueMethod selects.
     */
    public boolean adjustmentColorValueIsOn;
    public int adjustmentColorValueColor1 = 1;
    public int adjustmentColorValueColor2 = 1;
    public int adjustmentColorValueMethod = 1;
    /**
     * When on, each "$sliderval" in adjustmentTitleText is replaced with the formatted progress.
     * Type 1 formats progress itself, and other types map it into
     * sliderRangeStart..sliderRangeEnd.
     */
    public boolean adjustmentTitleTextIsOn;
    public int adjustmentTitleDecimalCount;
    public String adjustmentTitleText = "";
    public int adjustmentTitleType = 1;
    public int barBackgroundColor = Color.GRAY;
    public int backgroundColorEnd = Color.GRAY;
    public int backgroundColorStart = Color.GRAY;
    public int backgroundDirection = 1;
    public boolean backgroundRounded;
    public float backgroundRoundness;
    public boolean backgroundVisible = true;
    public float barEndPointMargin;
    public int barOrientation;
    public float barRadius;
    public boolean barRounded;
    public float barSidesMargin;
    /**
     * Horizontal pitch of one grid cell (buttonWidth + gapX), set by configure. It also sets the
     * base title text size in onDraw.
     */
    public float baseWidth = 100.0f;
    public Paint bgGradient;
    public Paint barPaint;
    public Paint shadowPaint;
    public Paint valuePaint;
    public Paint controlPaint;
    public Paint bitmapPaint;
    /**
     * Space left above the title and bar in a horizontal layout, set during setup and reused to
     * place the title.
     */
    public float centeringVerticalOffset;
    public int columnCount = 1;
    /**
     * Plain connector ids, filled only when the JSON has no connectorIdsV2.
     */
    public final ArrayList<String> connectors = new ArrayList<>();
    public final ArrayList<ConnectorInfo> connectorsV2 = new ArrayList<>();
    public int controlColor = Color.GRAY;
    public Bitmap controlImageBitmap;
    public String controlImageName = "";
    /**
     * Center of the knob, set in setup and moved by updateProgress.
     */
    public PointF controlLocation = new PointF();
    public float controlRadius = 10.0f;
    /**
     * Width (x) and height (y) of the rectangular or bitmap knob.
     */
    public PointF controlShape = new PointF();
    /**
     * 1 draws a circle, 2 draws a rectangle, 3 draws controlImageBitmap, and any other value draws
     * no knob.
     */
    public int controlType;
    public RectF fullsizeRect = new RectF();
    public int gridLayoutX;
    public int gridLayoutY;
    /**
     * Set to true at the end of every gesture. Nothing in this class sets it back to false.
     */
    public boolean hasBeenPressed;
    public Bitmap iconBitmap;
    public String iconImageName = "";
    public int iconLocation;
    public float iconOffset;
    /**
     * The initial value 1.0 marks an icon that setup has not sized. onDraw then counts no icon
     * space when placing a vertical title in the middle.
     */
    public float iconSize = 1.0f;
    public boolean inlayed = true;
    /**
     * Value of the last handled touch. Each gesture end sets it back to Float.MIN_VALUE, so the
     * next gesture's first move is never skipped as a repeat of the previous gesture.
     */
    public float lastValue = Float.MIN_VALUE;
    /**
     * Upper end of the touch mapping in onTouchEvent. The result is then capped at 100 whatever
     * max is.
     */
    public int max = 100;
    /**
     * Turns progress (0..100) into a fraction of the bar's length. For example, 40 * 0.01 = 0.4 of
     * the length.
     */
    public float multiplier = 0.01f;
    /**
     * Kept within 0..100 by updateProgress. setProgress and the restored cache value write it
     * unclamped.
     */
    public float progress = 40.0f;
    public float sliderRangeEnd = 100.0f;
    public float sliderRangeStart;
    public Paint textPaint;
    public TextRenderable textRenderable;
    /**
     * Non-null only between ACTION_DOWN and the end of the gesture. Its timer repeats a smoothing
     * task every 100 ms.
     */
    public InputEventSender throttledSender;
    public long timeLastUpdateWasReceived = System.currentTimeMillis();
    public int titleAlignment;
    public String titleBody = "";
    public boolean titleShadowEnabled;
    public int titleColor = Color.GRAY;
    /**
     * -1 lets the text size follow the column count. Any other value scales the base size by value
     * / 12.
     */
    public int titleFontSize = -1;
    /**
     * Title vertical offset and extra line space are percentages of the view height. onDraw
     * multiplies them by height and then by 0.01.
     */
    public int titleOffset = 4;
    public int titleHorizontalOffset = 4;
    public int titleExtraLineSpace = 2;
    public String titleFont = "";
    public List<String> titleLines = Arrays.asList("".split("\n", -1));
    /**
     * 0 draws no title. In a vertical bar, 1 puts it at the top, 2 at the bottom and 3 in the
     * middle. In a horizontal bar, 2 puts it below the bar and other values above it.
     */
    public int titleLocation;
    /**
     * When true, the whole view maps to the full range. When false, only the bar's span does, so
     * touches past the bar's start give 0.
     */
    public boolean useFullControlAreaForSliding;
    public int valueColor = Color.BLUE;
    public float valueRadius;
    public RectF barRect = new RectF();
    public RectF valueRect = new RectF();
    /**
     * False makes the next onDraw rebuild paints, geometry and bitmaps from the current size and
     * fields. The rebuild sets it back to true.
     */
    public boolean setup;

    /**
     * Must run before the view is drawn. It sets layout params from grid position and span, copies
     * style keys into fields, adds connectors, optionally restores cached progress and clears
     * setup. JSONExceptions from the strict getters propagate unchecked through sneakyThrow.
     */
    public final void configure(Context context, JSONObject sliderObject, int gridX, int gridY) {
        try {
            GridConfig pageLayoutInfo = PageUpdater.pageLayout;
            // COLS and ROWS give the slider's span in grid cells and default to a single cell.
            Point pageLayoutForSlider = new Point(sliderObject.optInt("COLS", 1), sliderObject.optInt("ROWS", 1));
            this.gridLayoutX = gridX;
            this.gridLayoutY = gridY;
            this.baseWidth = (float) (pageLayoutInfo.buttonWidth + pageLayoutInfo.gapX);
            this.columnCount = pageLayoutForSlider.x;
            int rowHeight = pageLayoutInfo.gapY + pageLayoutInfo.buttonHeight;
            // Top margin = padding + gridY rows of pitch + offsetY. For example, padding 8, gridY
            // 2, rowHeight 110 and offsetY 0 give 8 + 220 = 228.
            int computedTopMargin = pageLayoutInfo.padding + (gridY * rowHeight) + pageLayoutInfo.offsetY;
            // A span of N columns covers N cells and the N-1 gaps between them, but not the
            // trailing gap. For example, buttonWidth 100, gapX 10 and COLS 3 give 100 + 2 * 110
            // = 320.
            int computedWidth = pageLayoutInfo.buttonWidth + (this.columnCount - 1) * ((int) this.baseWidth);
            // Same span rule as the width. For example, buttonHeight 100, gapY 10 and ROWS 2 give
            // 100 + 110 = 210.
            int computedHeight = pageLayoutInfo.buttonHeight + (rowHeight * (pageLayoutForSlider.y - 1));
            ViewGroup.MarginLayoutParams layoutParams = new RelativeLayout.LayoutParams(computedWidth, computedHeight);
            // The left margin uses the column pitch, so gridX 3 with pitch 110 and padding 8
            // starts at 8 + 330 + offsetX.
            layoutParams.setMargins(pageLayoutInfo.padding + (gridX * ((int) this.baseWidth)) + pageLayoutInfo.offsetX, computedTopMargin, 0, 0);
            setLayoutParams(layoutParams);
            // BiT true hides the background.
            this.backgroundVisible = !sliderObject.optBoolean("BiT", false);
            this.backgroundColorStart = sliderObject.optInt("BG", Color.GRAY);
            this.backgroundColorEnd = sliderObject.optInt("BE", Color.GRAY);
            this.backgroundDirection = sliderObject.optInt("BD", 1);
            this.backgroundRounded = sliderObject.optBoolean("BiR", false);
            // Corner radius is 5% of the larger page dimension, not of this view. A page 1080 wide
            // gives 54.
            this.backgroundRoundness = ((float) Math.max(pageLayoutInfo.width, pageLayoutInfo.height)) * 0.05f;
            this.barBackgroundColor = sliderObject.optInt("kSCAC", Color.RED);
            this.barOrientation = sliderObject.optInt("kSD", 0);
            this.barRounded = sliderObject.optBoolean("kSCHRC", true);
            // kSCM is a percentage of the bar's cross dimension, taken from each side. The default
            // 25 leaves a bar half the view's thickness.
            this.barSidesMargin = (float) sliderObject.optInt("kSCM", 25);
            // kSCTM is scaled by 0.1 here and used as a percentage of the bar's length in onDraw.
            // The default 25 gives 2.5% at each end.
            this.barEndPointMargin = ((float) sliderObject.optInt("kSCTM", 25)) * 0.1f;
            this.inlayed = sliderObject.optBoolean("kSCIIVA", true);
            this.useFullControlAreaForSliding = sliderObject.optBoolean("kSCIUFATS", true);
            this.valueColor = sliderObject.optInt("kSVAC", Color.BLUE);
            this.controlColor = sliderObject.optInt("kSCC", Color.GREEN);
            this.controlType = sliderObject.optInt("kSCTY", 0);
            this.controlImageName = sliderObject.optString("kSCI", "invalid_image");
            this.titleLocation = sliderObject.optInt("kSTP", 0);
            String title = sliderObject.optString("T", "");
            this.titleBody = title;
            // A limit of -1 keeps trailing empty strings, so "a\n" becomes two lines, "a" and "".
            this.titleLines = Arrays.asList(title.split("\n", -1));
            this.titleFont = sliderObject.optString("FF", "");
            this.titleColor = sliderObject.optInt("TC", Color.GRAY);
            this.titleAlignment = sliderObject.optInt("TA", 0);
            this.titleFontSize = sliderObject.optInt("TS", -1);
            this.titleShadowEnabled = sliderObject.optBoolean("ITS", false);
            this.titleOffset = sliderObject.optInt("TO", 4);
            this.titleHorizontalOffset = sliderObject.optInt("THO", 4);
            this.titleExtraLineSpace = sliderObject.optInt("TELS", 2);
            this.iconLocation = sliderObject.optInt("kSIP", 0);
            this.iconImageName = sliderObject.optString("I", "invalid_image");
            // connectorIdsV2 takes precedence, and connectorIds is read only when it is absent.
            // Entries are appended, since neither list is cleared here.
            if (sliderObject.has("connectorIdsV2")) {
                JSONArray connectorArray = sliderObject.getJSONArray("connectorIdsV2");
                int length = connectorArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject connectorJson = connectorArray.getJSONObject(i);
                    String mobileSideType = connectorJson.has("mobileSideType") ? connectorJson.getString("mobileSideType") : "";
                    // When mobileSideType is present, mobileSideData must be an object. Otherwise
                    // getJSONObject throws and configure rethrows the JSONException.
                    JSONObject mobileSideData = connectorJson.has("mobileSideType") ? connectorJson.getJSONObject("mobileSideData") : new JSONObject();
                    String connectorId = connectorJson.optString("connectorId");
                    // A connector without range keys covers 0 to 100.
                    float rangeStart = (float) connectorJson.optDouble("rangeStart", 0.0d);
                    float rangeEnd = (float) connectorJson.optDouble("rangeEnd", 100.0d);
                    this.connectorsV2.add(new ConnectorInfo(connectorId, rangeStart, rangeEnd, mobileSideType, mobileSideData));
                }
            } else if (sliderObject.has("connectorIds")) {
                JSONArray connectorArray = sliderObject.getJSONArray("connectorIds");
                int length = connectorArray.length();
                for (int i = 0; i < length; i++) {
                    this.connectors.add(connectorArray.get(i).toString());
                }
            }
            // Unless kNFR is true, the cached state for this grid cell on the current page title
            // replaces the default progress of 40.
            if (!sliderObject.optBoolean("kNFR", false)) {
                String pageName = pageLayoutInfo.title;
                ButtonState buttonState = ButtonStateCache.getState(gridX, gridY, pageName);
                if (buttonState != null) {
                    this.progress = buttonState.getProgress();
                }
            }
            this.setup = false;
        } catch (JSONException exception) {
            // sneakyThrow itself throws. The throw keyword only marks this path as ending for the
            // Java language.
            throw sneakyThrow(exception);
        }
    }

    /**
     * Depends on barRect, barRadius and controlRadius from the setup pass in onDraw, and it moves
     * only the fill edge and the knob. Before the first setup those fields are zero, so the
     * positions computed here are not meaningful.
     */
    public final void updateProgress(float progress) {
        Logger.log("TP_TEST", "Update slider progress from " + this.progress + " to " + progress + " with multiplier " + this.multiplier + " on version 100000");
        this.progress = Math.min(Math.max(progress, 0.0f), 100.0f);
        if (this.barOrientation == 1) {
            // Below 1, the fill shrinks to two radii long, so a rounded value bar still shows both
            // caps, and the knob rests one radius in from the bar's start.
            if (this.progress < 1.0f) {
                this.valueRect.right = this.barRect.left + this.barRadius + this.barRadius;
                this.controlLocation.x = this.barRect.left + this.controlRadius;
            } else {
                // Fill spans the bar length minus both radii. For example, width 300, radius 15
                // and progress 50 give 0.5 * 270 = 135, so right = left + 135 + 30 - 2.
                float filled = this.progress * this.multiplier * (this.barRect.width() - this.barRadius - this.barRadius);
                this.valueRect.right = this.barRect.left + filled + this.barRadius + this.barRadius - 2;
                // Keeps the knob center at least controlRadius from either view edge. If the view
                // is narrower than two radii, the lower bound wins.
                this.controlLocation.x = Math.max(this.controlRadius, Math.min(this.valueRect.right, getWidth() - this.controlRadius));
            }
            this.controlLocation.y = ((this.barRect.bottom - this.barRect.top) * 0.5f) + this.barRect.top;
        } else if (this.progress < 1.0f) {
            this.valueRect.top = this.barRect.bottom - this.barRadius - this.barRadius;
            this.controlLocation.y = this.barRect.bottom - this.controlRadius;
            this.controlLocation.x = ((this.valueRect.right - this.valueRect.left) * 0.5f) + this.valueRect.left;
        } else {
            float filled = this.progress * this.multiplier * (this.barRect.height() - this.barRadius - this.barRadius);
            // Mirrors the horizontal formula. Height 300, radius 15 and progress 50 give top =
            // bottom - 135 - 30 + 2.
            this.valueRect.top = this.barRect.bottom - filled - this.barRadius - this.barRadius + 2;
            this.controlLocation.y = Math.max(this.controlRadius, Math.min(this.valueRect.top, getHeight() - this.controlRadius));
            this.controlLocation.x = ((this.valueRect.right - this.valueRect.left) * 0.5f) + this.valueRect.left;
        }
        // Range mapping example: start 10, end 30, progress 50 gives 0.5 * 20 + 10 = 20, shown as
        // "20.0" with one decimal. String.format uses the default locale, so the decimal separator
        // can differ.
        if (this.adjustmentTitleTextIsOn) {
            String format;
            if (this.adjustmentTitleType == 1) {
                format = String.format("%." + this.adjustmentTitleDecimalCount + "f", this.progress);
            } else {
                format = String.format("%." + this.adjustmentTitleDecimalCount + "f", (this.progress * 0.01f * (this.sliderRangeEnd - this.sliderRangeStart)) + this.sliderRangeStart);
            }
            TextRenderable textRenderable = this.textRenderable;
            // textRenderable exists only after a setup pass with a title. titleBody itself is left
            // unchanged here and is rebuilt at the next setup.
            if (textRenderable != null) {
                // String.replace substitutes every "$sliderval", and the lines are split again so
                // multi-line templates redraw correctly.
                textRenderable.text = this.adjustmentTitleText.replace("$sliderval", format);
                textRenderable.lines = Arrays.asList(textRenderable.text.split("\n", -1));
            }
        }
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The setup pass needs getWidth and getHeight, so it runs inside onDraw once the view has
        // a size. It is skipped on later draws until setup is cleared again.
        if (!this.setup) {
            // The background gradient spans the view size at setup time. A later size change keeps
            // the old span until setup is cleared.
            this.bgGradient.setShader(getBackgroundShader());
            this.barPaint.setColor(this.barBackgroundColor);
            this.valuePaint.setColor(this.valueColor);
            this.textPaint.setColor(this.titleColor);
            this.controlPaint.setColor(this.controlColor);
            String controlImagePath = ButtonImageStore.resolve(getContext(), this.controlImageName);
            String iconImagePath = ButtonImageStore.resolve(getContext(), this.iconImageName);
            if (this.titleShadowEnabled) {
                this.textPaint.setShadowLayer(10.6f, 0.0f, 0.0f, Color.BLACK);
            } else {
                this.textPaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.BLACK);
            }
            this.textPaint.setTypeface(TypefaceHelper.load(getContext(), this.titleFont));
            // Base size is the cell pitch / 8.34. Pitch 110 gives about 13.2, and TS 24 doubles it
            // to about 26.4. With no TS and COLS 2, it is also doubled, so TS overrides the column
            // scaling.
            float textSize = this.baseWidth;
            textSize /= 8.34f;
            if (this.titleFontSize != -1) {
                textSize *= ((float) this.titleFontSize) / 12.0f;
            } else if (this.columnCount > 1) {
                textSize *= (float) this.columnCount;
            }
            this.textPaint.setTextSize(textSize);
            // 4 aligns left, 6 aligns right, and any other value centers.
            switch (this.titleAlignment) {
                case 4:
                    this.textPaint.setTextAlign(Paint.Align.LEFT);
                    break;
                case 5:
                default:
                    this.textPaint.setTextAlign(Paint.Align.CENTER);
                    break;
                case 6:
                    this.textPaint.setTextAlign(Paint.Align.RIGHT);
                    break;
            }
            // The orientation passed to TextRenderable is 1 for barOrientation 0 and 2 for every
            // other bar orientation.
            int textOrientation = 1;
            if (this.barOrientation != 0) {
                textOrientation = 2;
            }
            // Same formatting as in updateProgress, but written into titleBody so the
            // TextRenderable built below starts from the current value.
            if (this.adjustmentTitleTextIsOn) {
                String format;
                if (this.adjustmentTitleType == 1) {
                    format = String.format("%." + this.adjustmentTitleDecimalCount + "f", this.progress);
                } else {
                    format = String.format("%." + this.adjustmentTitleDecimalCount + "f", (this.progress * 0.01f * (this.sliderRangeEnd - this.sliderRangeStart)) + this.sliderRangeStart);
                }
                this.titleBody = this.adjustmentTitleText.replace("$sliderval", format);
            }
            // Space taken from the bar's start and end by the title and the icon
            int leadingSpace = 0;
            int trailingSpace = 0;
            // A TextRenderable is built when there is text or a non-zero location. With location 0
            // it is built and, in a horizontal bar, still shifts the bar, but the title is never
            // drawn.
            if (!TextUtils.isEmpty(this.titleBody) || this.titleLocation != 0) {
                // Percent offsets become pixels. Height 200 with titleOffset 4 gives 800 here and
                // 8 px after the 0.01 factor.
                double titleOffsetPixels = (double) (getHeight() * this.titleOffset);
                double titleHorizontalOffsetPixels = (double) (getWidth() * this.titleHorizontalOffset);
                double extraLineSpacePixels = (double) (getHeight() * this.titleExtraLineSpace);
                TextRenderable textRenderable = new TextRenderable(this.titleBody, this.textPaint, titleOffsetPixels * 0.01, extraLineSpacePixels * 0.01, textOrientation);
                this.textRenderable = textRenderable;
                int location = this.titleLocation;
                // Title space is reserved along the bar only when barOrientation is 0. Location 3
                // shrinks textHeight by the offset instead of reserving space.
                if (location != 0 && this.barOrientation == 0) {
                    if (location == 1) {
                        trailingSpace = (int) textRenderable.textHeight.floatValue();
                    } else if (location != 3) {
                        leadingSpace = (int) textRenderable.textHeight.floatValue();
                    } else {
                        double textHeight = textRenderable.textHeight.floatValue();
                        double offsetPixels = (double) (getHeight() * this.titleOffset);
                        textRenderable.textHeight = (float) (textHeight - offsetPixels * 0.01);
                    }
                }
            }
            // Used only by the vertical branch, where sides margin of 40 or more changes it to 0.5
            // for fully round ends.
            float radiusFactor = 0.15f;
            // The icon is 70% of the cross dimension with a 15% gap. Width 100 in a vertical bar
            // gives size 70, offset 15 and 85 px taken from the bar. Location 3 draws the icon
            // without taking space, and orientations other than 0 or 1 give size 0.
            if (this.iconLocation != 0 && !TextUtils.isEmpty(this.iconImageName)) {
                float iconBase;
                if (this.barOrientation == 0) {
                    iconBase = (float) getWidth();
                } else if (this.barOrientation == 1) {
                    iconBase = (float) getHeight();
                } else {
                    iconBase = 0.0f;
                }
                this.iconSize = 0.7f * iconBase;
                this.iconOffset = iconBase * 0.15f;
                float iconSpace = this.iconSize + this.iconOffset;
                if (this.iconLocation == 1) {
                    leadingSpace += (int) iconSpace;
                }
                if (this.iconLocation == 2) {
                    trailingSpace += (int) iconSpace;
                }
                // An icon loads only when the path names an existing file. The scaled copy is kept
                // and the decoded original recycled. Otherwise iconBitmap keeps whatever it held
                // before.
                if (!TextUtils.isEmpty(iconImagePath) && new File(iconImagePath).exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(iconImagePath);
                    if (bitmap != null) {
                        int scaledSize = (int) this.iconSize;
                        if (scaledSize > 0) {
                            this.iconBitmap = BitmapScaler.scale(scaledSize, bitmap);
                        }
                        bitmap.recycle();
                    }
                }
            }
            // Horizontal layout: end margins are percentages of width and side margins of height.
            // Width 400, height 100 and defaults give 10 px per end and a bar 50 thick.
            if (this.barOrientation == 1) {
                float endMargin = getWidth() * 0.01f * this.barEndPointMargin;
                float sideMargin = getHeight() * 0.01f * this.barSidesMargin;
                float leading = (float) leadingSpace;
                float barLength = getWidth() - endMargin - endMargin - leading - trailingSpace;
                float barThickness = getHeight() - sideMargin - sideMargin;
                TextRenderable textRenderable = this.textRenderable;
                // Half the height left over after title and bar goes above them. Height 100, text
                // 20 and thickness 50 give 15.
                float contentHeight = (textRenderable != null ? textRenderable.textHeight : 0.0f) + barThickness;
                float mainTextVerticalOffset = (getHeight() - contentHeight) * 0.5f;
                this.centeringVerticalOffset = mainTextVerticalOffset;
                this.barRect.left = endMargin + leading;
                this.barRect.right = this.barRect.left + barLength;
                int location = this.titleLocation;
                // Location 2 starts the bar at the centering offset with the title below it.
                // Location 3 centers the bar alone. Other locations put the bar under the title,
                // at 35 in the example above.
                if (location != 2) {
                    if (location != 3) {
                        mainTextVerticalOffset += textRenderable != null ? textRenderable.textHeight : 0.0f;
                    } else {
                        mainTextVerticalOffset = getHeight() * 0.5f - barThickness * 0.5f;
                    }
                }
                this.barRect.top = mainTextVerticalOffset;
                this.barRect.bottom = this.barRect.top + barThickness;
                if (this.barRounded) {
                    // With side margins under 40, the radius is 15% of view height (15 px for
                    // height 100). Otherwise it is half the thickness, which rounds the ends
                    // fully.
                    this.barRadius = this.barSidesMargin < 40.0f ? ((float) getHeight()) * 0.15f : barThickness * 0.5f;
                } else {
                    this.barRadius = 0.0f;
                }
                this.valueRadius = this.barRadius;
                // Inlaid fills sit 2 px inside the bar on each side.
                int inset = !this.inlayed ? 0 : 2;
                float amountFilledPixels = (this.progress * this.multiplier) * this.barRect.width();
                this.valueRect.bottom = this.barRect.bottom - inset;
                this.valueRect.left = this.barRect.left + inset;
                float filledEdge = this.barRect.left + amountFilledPixels;
                this.valueRect.right = filledEdge + inset;
                this.valueRect.top = this.barRect.top + inset;
                this.controlLocation.x = filledEdge;
                float barHeight = this.barRect.bottom - this.barRect.top;
                this.controlLocation.y = barHeight * 0.5f + this.barRect.top;
                // The circle knob is 1.5 times the bar thickness across. The rectangle knob is 10%
                // of the bar length wide and 1.5 thicknesses tall, capped at the view height.
                this.controlRadius = 0.75f * barHeight;
                this.controlShape.x = barLength * 0.1f;
                this.controlShape.y = Math.min(barHeight * 1.5f, (float) getHeight());
                if (!TextUtils.isEmpty(controlImagePath) && new File(controlImagePath).exists()) {
                    Bitmap controlBitmap = BitmapFactory.decodeFile(controlImagePath);
                    if (controlBitmap != null) {
                        this.controlImageBitmap = BitmapScaler.scale((int) this.controlShape.y, controlBitmap);
                    }
                }
            } else {
                // Vertical layout: end margins are percentages of height and side margins of
                // width. Leading space comes off the bottom and trailing space off the top.
                float endMargin = getHeight() * 0.01f * this.barEndPointMargin;
                float sideMargin = getWidth() * 0.01f * this.barSidesMargin;
                float trailing = (float) trailingSpace;
                float barLength = getHeight() - endMargin - endMargin - leadingSpace - trailing;
                float barThickness = getWidth() - sideMargin - sideMargin;
                float radius;
                if (this.barRounded) {
                    // With side margins under 40, the radius uses the full view width (width 80
                    // gives 12 px) even though the bar itself stays narrower. Otherwise it is half
                    // the bar thickness.
                    if (this.barSidesMargin < 40.0f) {
                        barThickness = (float) getWidth();
                    } else {
                        radiusFactor = 0.5f;
                    }
                    radius = barThickness * radiusFactor;
                } else {
                    radius = 0.0f;
                }
                this.barRadius = radius;
                this.valueRadius = radius;
                this.barRect.left = sideMargin;
                this.barRect.right = ((float) getWidth()) - sideMargin;
                this.barRect.top = trailing + endMargin;
                this.barRect.bottom = this.barRect.top + barLength;
                int inset = !this.inlayed ? 0 : 2;
                float amountFilledPixels = (this.progress * this.multiplier) * this.barRect.height();
                this.valueRect.bottom = this.barRect.bottom - inset;
                float left = this.barRect.left + inset;
                this.valueRect.left = left;
                float right = this.barRect.right - inset;
                this.valueRect.right = right;
                float bottom = this.barRect.bottom;
                // The fill edge sits fraction * bar height above the bottom. Bar 200 tall at
                // progress 25 puts it 50 px up.
                float filledEdge = bottom - amountFilledPixels;
                this.valueRect.top = inset + filledEdge;
                this.controlLocation.y = filledEdge;
                float barWidth = this.barRect.right - this.barRect.left;
                this.controlLocation.x = barWidth * 0.5f + this.barRect.left;
                // The knob radius is 0.75 of the bar width. The rectangle knob is 1.5 value widths
                // wide and 10% of the bar height tall.
                this.controlRadius = barWidth * 0.75f;
                this.controlShape.x = (right - left) * 1.5f;
                this.controlShape.y = (bottom - this.barRect.top) * 0.1f;
                if (!TextUtils.isEmpty(controlImagePath) && new File(controlImagePath).exists()) {
                    Bitmap controlBitmap = BitmapFactory.decodeFile(controlImagePath);
                    if (controlBitmap != null) {
                        int bitmapScale = (int) this.controlShape.x;
                        // Height keeps the bitmap's aspect ratio. A 200x100 image at width 60
                        // becomes 60x30.
                        this.controlImageBitmap = Bitmap.createScaledBitmap(controlBitmap, bitmapScale, Math.round(((float) bitmapScale) / (((float) controlBitmap.getWidth()) / ((float) controlBitmap.getHeight()))), false);
                    }
                }
            }
            this.setup = true;
        }
        if (this.backgroundVisible) {
            if (this.backgroundRounded) {
                canvas.drawRoundRect(this.fullsizeRect, this.backgroundRoundness, this.backgroundRoundness, this.bgGradient);
            } else {
                canvas.drawRect(this.fullsizeRect, this.bgGradient);
            }
        }
        Logger.log("TP_TEST", "On Draw: " + this.barRect.width());
        // The blend is recomputed on every draw so the bar color follows progress, and this
        // overwrites the color set during setup.
        if (this.adjustmentColorContainerPercentageIsOn) {
            this.barPaint.setColor(blendColors(this.adjustmentColorContainerPercentageColor1, this.adjustmentColorContainerPercentageColor2, this.progress * 0.01f));
        }
        canvas.drawRoundRect(this.barRect, this.barRadius, this.barRadius, this.barPaint);
        if (this.adjustmentColorValueIsOn) {
            this.valuePaint.setShader(getSliderValueGradient());
        }
        canvas.drawRoundRect(this.valueRect, this.valueRadius, this.valueRadius, this.valuePaint);
        // The rectangle and bitmap knobs are centered on controlLocation, as the circle is.
        switch (this.controlType) {
            case 1:
                canvas.drawCircle(this.controlLocation.x, this.controlLocation.y, this.controlRadius, this.controlPaint);
                break;
            case 2: {
                float left = this.controlLocation.x - (this.controlShape.x * 0.5f);
                float top = this.controlLocation.y - (this.controlShape.y * 0.5f);
                canvas.drawRect(left, top, this.controlShape.x + left, top + this.controlShape.y, this.controlPaint);
                break;
            }
            case 3: {
                Bitmap it = this.controlImageBitmap;
                if (it != null) {
                    canvas.drawBitmap(it, this.controlLocation.x - (this.controlShape.x * 0.5f), this.controlLocation.y - (this.controlShape.y * 0.5f), this.bitmapPaint);
                }
                break;
            }
        }
        // The title is drawn only for positive locations and only for orientations 0 and 1.
        if (this.titleLocation > 0) {
            TextRenderable textRenderable = this.textRenderable;
            float height;
            if (this.barOrientation == 0) {
                float iconSpace = this.iconSize;
                if (iconSpace == 1.0f) {
                    iconSpace = 0.0f;
                }
                // In a vertical bar, location 2 places the title at the bottom, less its vertical
                // offset. Location 3 centers it, shifted down by half the icon size. Other
                // locations place it at the top.
                switch (this.titleLocation) {
                    case 2:
                        height = ((float) getHeight()) - (textRenderable != null ? (float) textRenderable.verticalOffset : 0.0f);
                        break;
                    case 3:
                        height = iconSpace * 0.5f + ((textRenderable != null ? textRenderable.textHeight : 0.0f) * 0.5f + ((float) getHeight()) * 0.5f);
                        break;
                    default:
                        if (textRenderable != null) {
                            double textHeight = textRenderable.textHeight;
                            height = (float) (textHeight - textRenderable.verticalOffset);
                        } else {
                            height = 0.0f;
                        }
                        break;
                }
                if (textRenderable != null) {
                    switch (this.titleAlignment) {
                        case 4:
                            textRenderable.draw(canvas, 2, 0.0f, height);
                            break;
                        case 5:
                        default:
                            textRenderable.draw(canvas, 2, ((float) getWidth()) * 0.5f, height);
                            break;
                        case 6:
                            textRenderable.draw(canvas, 2, (float) getWidth(), height);
                            break;
                    }
                }
            } else if (this.barOrientation == 1) {
                // In a horizontal bar, the title sits in the space centeringVerticalOffset leaves
                // above or below the bar, and its x aligns to the bar's edges rather than the
                // view's.
                switch (this.titleLocation) {
                    case 2:
                        height = ((float) getHeight()) - this.centeringVerticalOffset;
                        break;
                    case 3:
                        height = ((float) getHeight()) * 0.5f - (textRenderable != null ? textRenderable.textHeight : 0.0f) * 0.5f;
                        break;
                    default:
                        height = this.centeringVerticalOffset;
                        break;
                }
                int anchor = this.titleLocation == 2 ? 2 : 1;
                if (textRenderable != null) {
                    switch (this.titleAlignment) {
                        case 4:
                            textRenderable.draw(canvas, anchor, this.barRect.left, height);
                            break;
                        case 5:
                        default:
                            textRenderable.draw(canvas, anchor, ((this.barRect.right - this.barRect.left) * 0.5f) + this.barRect.left, height);
                            break;
                        case 6:
                            textRenderable.draw(canvas, anchor, this.barRect.right, height);
                            break;
                    }
                }
            }
        }
        // The icon is placed in the space setup reserved. In a vertical bar, location 1 is the
        // bottom and location 2 the top, each kept clear of a title on the same side. In a
        // horizontal bar, location 2 is the top right and other locations the top left.
        Bitmap icon = this.iconBitmap;
        if (icon != null) {
            TextRenderable textRenderable = this.textRenderable;
            float textHeight = textRenderable != null ? textRenderable.textHeight : 0.0f;
            float iconX = this.iconOffset;
            float iconY;
            switch (this.iconLocation) {
                case 1:
                    if (this.barOrientation != 0) {
                        iconY = this.iconOffset;
                    } else {
                        float bottomLimit = this.titleLocation != 2 ? (float) getHeight() : ((float) getHeight()) - textHeight;
                        iconY = bottomLimit - this.iconOffset - this.iconSize;
                    }
                    break;
                case 2:
                    if (this.barOrientation == 0) {
                        iconY = this.titleLocation == 1 ? textHeight + this.iconOffset : this.iconOffset;
                    } else {
                        iconY = this.iconOffset;
                        iconX = ((float) getWidth()) - this.iconOffset - this.iconSize;
                    }
                    break;
                case 3:
                    if (this.barOrientation != 0) {
                        iconY = this.iconOffset;
                    } else if (this.titleLocation == 2) {
                        iconY = ((float) getHeight()) - textHeight - this.iconOffset - this.iconSize;
                    } else if (this.titleLocation == 3) {
                        // This reduces to height / 2 - iconSize / 2 - textHeight / 2. Height 200,
                        // icon 70 and text 20 give 100 - 35 - 10 = 55.
                        iconY = ((float) getHeight()) * 0.5f - this.iconSize * 0.5f - ((textHeight + this.iconSize) - this.iconSize) * 0.5f;
                    } else {
                        iconY = ((float) getHeight()) - this.iconOffset - this.iconSize;
                    }
                    break;
                default:
                    iconY = this.iconOffset;
                    break;
            }
            canvas.drawBitmap(icon, iconX, iconY, this.bitmapPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Orientations other than 0 and 1 leave progress at 0 for every touch.
        float progress = 0.0f;
        if (this.barOrientation == 0) {
            if (this.useFullControlAreaForSliding) {
                // Vertical mapping runs from max at the top to 0 at the bottom. Max 100, height
                // 200 and y 50 give 75.
                progress = this.max - (((((float) this.max) * event.getY()) / ((float) getHeight())));
            } else {
                // Bar-relative mapping. With bar top 20, bar height 160 and y 100 the offset is
                // 80, giving 100 - 50 = 50. Touches above the bar give max.
                progress = Math.max(event.getY() - this.barRect.top, 0.0f);
                progress = this.max - (((((float) this.max) * progress) / this.barRect.height()));
            }
        }
        if (this.barOrientation == 1) {
            if (this.useFullControlAreaForSliding) {
                // Horizontal mapping runs from 0 at the left to max at the right. x 150 of width
                // 300 gives 50.
                progress = (((float) this.max) * event.getX()) / ((float) getWidth());
            } else {
                progress = Math.max(event.getX() - this.barRect.left, 0.0f);
                progress = (((float) this.max) * progress) / this.barRect.width();
            }
        }
        // Only the upper bound is applied here. updateProgress also clamps at 0 for the drawn
        // state.
        progress = Math.min(progress, 100.0f);
        Logger.log("TP_TEST", "Calculated Progress Value: " + progress);
        switch (event.getAction()) {
            // ACTION_DOWN starts a new sender and a SmoothingTask that runs immediately and then
            // every 100 ms. The timer of a sender left by a down without an up stops first.
            case MotionEvent.ACTION_DOWN: {
                updateProgress(progress);
                if (this.throttledSender != null) {
                    this.throttledSender.timer.cancel();
                }
                // The sender is tied to this slider's grid cell, and the current value it holds is
                // what the smoothing task reads.
                InputEventSender throttledSender = new InputEventSender(getContext(), this.gridLayoutX, this.gridLayoutY);
                this.throttledSender = throttledSender;
                throttledSender.currentValue = progress;
                throttledSender.timer.scheduleAtFixedRate(new SmoothingTask(throttledSender), 0L, 100L);
                break;
            }
            // ACTION_UP stops the timer and sends the sender's current value once. That value is
            // the last move's value, not the release position. A main-thread action then runs 300
            // ms later. ACTION_CANCEL ends the gesture the same way, so its timer stops too.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                updateProgress(progress);
                InputEventSender throttledSender = this.throttledSender;
                if (throttledSender != null) {
                    throttledSender.timer.cancel();
                    throttledSender.sendValue(throttledSender.typeRelease, throttledSender.currentValue);
                }
                this.throttledSender = null;
                this.hasBeenPressed = true;
                new Handler(Looper.getMainLooper()).postDelayed(new DeferredActionRunnable(3, this), 300L);
                // The reset stops the next gesture's first move from being skipped as unchanged.
                this.lastValue = Float.MIN_VALUE;
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                // An unchanged move causes no redraw and no sender update.
                if (this.lastValue == progress) {
                    return true;
                }
                updateProgress(progress);
                InputEventSender throttledSender = this.throttledSender;
                if (throttledSender != null) {
                    throttledSender.currentValue = progress;
                }
                break;
            }
            default:
                // Other actions, such as pointer events, change nothing.
                return true;
        }
        // Records the value handled by a down or a changed move, for the repeat check above.
        this.lastValue = progress;
        return true;
    }

    /**
     * Direction 2 runs left to right, 3 runs from the top-left corner to the bottom-right corner,
     * and other values run top to bottom. Each is clamped at the ends.
     */
    private final LinearGradient getBackgroundShader() {
        LinearGradient backgroundShader;
        switch (this.backgroundDirection) {
            case 2:
                backgroundShader = new LinearGradient(0.0f, 0.0f, (float) getWidth(), 0.0f, this.backgroundColorStart, this.backgroundColorEnd, Shader.TileMode.CLAMP);
                break;
            case 3:
                backgroundShader = new LinearGradient(0.0f, 0.0f, (float) getWidth(), (float) getHeight(), this.backgroundColorStart, this.backgroundColorEnd, Shader.TileMode.CLAMP);
                break;
            default:
                backgroundShader = new LinearGradient(0.0f, 0.0f, 0.0f, (float) getHeight(), this.backgroundColorStart, this.backgroundColorEnd, Shader.TileMode.CLAMP);
                break;
        }
        return backgroundShader;
    }

    /**
     * Method 1 spans the whole bar, so the fill shows part of a fixed gradient. Method 2 spans the
     * fill itself, so the gradient stretches with it. Method 3 is a solid color that follows
     * progress. Other values give a solid Color1.
     */
    private final Shader getSliderValueGradient() {
        Shader linearGradient;
        switch (this.adjustmentColorValueMethod) {
            case 1:
                if (this.barOrientation != 1) {
                    linearGradient = new LinearGradient(0.0f, 0.0f, 0.0f, this.barRect.height(), this.adjustmentColorValueColor1, this.adjustmentColorValueColor2, Shader.TileMode.CLAMP);
                    break;
                }
                // Horizontal gradients run from Color1 at x = bar width back to Color2 at x 0, in
                // view coordinates.
                linearGradient = new LinearGradient(this.barRect.width(), 0.0f, 0.0f, 0.0f, this.adjustmentColorValueColor1, this.adjustmentColorValueColor2, Shader.TileMode.CLAMP);
                break;
            case 2:
                if (this.barOrientation != 1) {
                    linearGradient = new LinearGradient(0.0f, this.valueRect.top, 0.0f, this.valueRect.bottom, this.adjustmentColorValueColor1, this.adjustmentColorValueColor2, Shader.TileMode.CLAMP);
                    break;
                }
                linearGradient = new LinearGradient(this.valueRect.width(), 0.0f, 0.0f, 0.0f, this.adjustmentColorValueColor1, this.adjustmentColorValueColor2, Shader.TileMode.CLAMP);
                break;
            case 3: {
                // Below 0.01 the color is exactly Color2. Otherwise it blends toward Color1, so at
                // progress 50 the color is halfway between them. Equal start and end colors make a
                // uniform fill.
                int color = this.progress < 0.01f ? this.adjustmentColorValueColor2 : blendColors(this.adjustmentColorValueColor2, this.adjustmentColorValueColor1, this.progress * 0.01f);
                linearGradient = new LinearGradient(0.0f, 0.0f, this.valueRect.width(), this.valueRect.height(), color, color, Shader.TileMode.CLAMP);
                break;
            }
            default: {
                int color = this.adjustmentColorValueColor1;
                linearGradient = new LinearGradient(0.0f, 0.0f, this.valueRect.width(), this.valueRect.height(), color, color, Shader.TileMode.CLAMP);
                break;
            }
        }
        return linearGradient;
    }

    public final Paint getBgGradient() {
        return bgGradient;
    }

    public final void setBgGradient(Paint paint) {
        bgGradient = paint;
    }

    public final Paint getBarPaint() {
        return barPaint;
    }

    public final void setBarPaint(Paint paint) {
        barPaint = paint;
    }

    public final Paint getShadowPaint() {
        return shadowPaint;
    }

    public final void setShadowPaint(Paint paint) {
        shadowPaint = paint;
    }

    public final Paint getValuePaint() {
        return valuePaint;
    }

    public final void setValuePaint(Paint paint) {
        valuePaint = paint;
    }

    public final Paint getControlPaint() {
        return controlPaint;
    }

    public final void setControlPaint(Paint paint) {
        controlPaint = paint;
    }

    public final Paint getTextPaint() {
        return textPaint;
    }

    public final void setTextPaint(Paint paint) {
        textPaint = paint;
    }

    public final Paint getBitmapPaint() {
        return bitmapPaint;
    }

    public final void setBitmapPaint(Paint paint) {
        bitmapPaint = paint;
    }

    public final int getMax() {
        return this.max;
    }

    /**
     * Changes only the touch mapping, since drawn progress stays in 0..100.
     */
    public final void setMax(int value) {
        this.max = value;
    }

    public final float getProgress() {
        return this.progress;
    }

    /**
     * Unlike updateProgress, this neither clamps, moves the fill and knob nor redraws.
     */
    public final void setProgress(float value) {
        this.progress = value;
    }

    public final RectF getFullsizeRect() {
        return this.fullsizeRect;
    }

    public final void setFullsizeRect(RectF rectF) {
        this.fullsizeRect = rectF;
    }

    public final void setBackgroundVisible(boolean value) {
        this.backgroundVisible = value;
    }

    public final int getBackgroundColorStart() {
        return this.backgroundColorStart;
    }

    public final void setBackgroundColorStart(int value) {
        this.backgroundColorStart = value;
    }

    public final int getBackgroundColorEnd() {
        return this.backgroundColorEnd;
    }

    public final void setBackgroundColorEnd(int value) {
        this.backgroundColorEnd = value;
    }

    public final int getBackgroundDirection() {
        return this.backgroundDirection;
    }

    public final void setBackgroundDirection(int value) {
        this.backgroundDirection = value;
    }

    public final int getBarBackgroundColor() {
        return this.barBackgroundColor;
    }

    public final void setBarBackgroundColor(int value) {
        this.barBackgroundColor = value;
    }

    public final void setBarRounded(boolean value) {
        this.barRounded = value;
    }

    public final float getBarSidesMargin() {
        return this.barSidesMargin;
    }

    public final void setBarSidesMargin(float value) {
        this.barSidesMargin = value;
    }

    public final float getBarEndPointMargin() {
        return this.barEndPointMargin;
    }

    public final void setBarEndPointMargin(float value) {
        this.barEndPointMargin = value;
    }

    public final int getBarOrientation() {
        return this.barOrientation;
    }

    public final void setBarOrientation(int value) {
        this.barOrientation = value;
    }

    public final float getBarRadius() {
        return this.barRadius;
    }

    public final void setBarRadius(float value) {
        this.barRadius = value;
    }

    public final RectF getBarRect() {
        return this.barRect;
    }

    /**
     * updateProgress and onDraw work from this rectangle, so a replacement is used as is until the
     * next setup recomputes it.
     */
    public final void setBarRect(RectF rectF) {
        this.barRect = rectF;
    }

    public final RectF getValueRect() {
        return this.valueRect;
    }

    public final void setValueRect(RectF rectF) {
        this.valueRect = rectF;
    }

    public final float getValueRadius() {
        return this.valueRadius;
    }

    public final void setValueRadius(float value) {
        this.valueRadius = value;
    }

    public final int getValueColor() {
        return this.valueColor;
    }

    public final void setValueColor(int value) {
        this.valueColor = value;
    }

    public final PointF getControlLocation() {
        return this.controlLocation;
    }

    public final void setControlLocation(PointF pointF) {
        this.controlLocation = pointF;
    }

    public final boolean getUseFullControlAreaForSliding() {
        return this.useFullControlAreaForSliding;
    }

    public final void setUseFullControlAreaForSliding(boolean value) {
        this.useFullControlAreaForSliding = value;
    }

    public final void setBarShadowEnabled(boolean value) {
    }

    public final float getControlRadius() {
        return this.controlRadius;
    }

    public final void setControlRadius(float value) {
        this.controlRadius = value;
    }

    public final String getControlImageName() {
        return this.controlImageName;
    }

    public final void setControlImageName(String value) {
        this.controlImageName = value;
    }

    public final PointF getControlShape() {
        return this.controlShape;
    }

    public final void setControlShape(PointF pointF) {
        this.controlShape = pointF;
    }

    public final void setInlayed(boolean value) {
        this.inlayed = value;
    }

    public final int getControlColor() {
        return this.controlColor;
    }

    public final void setControlColor(int value) {
        this.controlColor = value;
    }

    public final void setBackgroundRounded(boolean value) {
        this.backgroundRounded = value;
    }

    public final float getBackgroundRoundness() {
        return this.backgroundRoundness;
    }

    public final void setBackgroundRoundness(float value) {
        this.backgroundRoundness = value;
    }

    public final String getIconImageName() {
        return this.iconImageName;
    }

    public final void setIconImageName(String value) {
        this.iconImageName = value;
    }

    public final int getIconLocation() {
        return this.iconLocation;
    }

    public final void setIconLocation(int value) {
        this.iconLocation = value;
    }

    public final float getIconOffset() {
        return this.iconOffset;
    }

    public final void setIconOffset(float value) {
        this.iconOffset = value;
    }

    public final float getIconSize() {
        return this.iconSize;
    }

    /**
     * Setting 1.0 brings back the "no icon sized" case in vertical title placement.
     */
    public final void setIconSize(float value) {
        this.iconSize = value;
    }

    public final List<String> getTitleLines() {
        return this.titleLines;
    }

    public final void setTitleLines(List<String> list) {
        this.titleLines = list;
    }

    public final String getTitleBody() {
        return this.titleBody;
    }

    public final void setTitleBody(String value) {
        this.titleBody = value;
    }

    public final int getTitleColor() {
        return this.titleColor;
    }

    public final void setTitleColor(int value) {
        this.titleColor = value;
    }

    public final int getTitleFontSize() {
        return this.titleFontSize;
    }

    public final void setTitleFontSize(int value) {
        this.titleFontSize = value;
    }

    public final int getTitleLocation() {
        return this.titleLocation;
    }

    public final void setTitleLocation(int value) {
        this.titleLocation = value;
    }

    public final int getTitleOffset() {
        return this.titleOffset;
    }

    public final void setTitleOffset(int value) {
        this.titleOffset = value;
    }

    public final void setTitleShadowEnabled(boolean value) {
        this.titleShadowEnabled = value;
    }

    public final int getTitleAlignment() {
        return this.titleAlignment;
    }

    public final void setTitleAlignment(int value) {
        this.titleAlignment = value;
    }

    public final int getTitleHorizontalOffset() {
        return this.titleHorizontalOffset;
    }

    public final void setTitleHorizontalOffset(int value) {
        this.titleHorizontalOffset = value;
    }

    public final int getTitleExtraLineSpace() {
        return this.titleExtraLineSpace;
    }

    public final void setTitleExtraLineSpace(int value) {
        this.titleExtraLineSpace = value;
    }

    public final String getTitleFont() {
        return this.titleFont;
    }

    public final void setTitleFont(String value) {
        this.titleFont = value;
    }

    public final float getBaseWidth() {
        return this.baseWidth;
    }

    public final void setBaseWidth(float value) {
        this.baseWidth = value;
    }

    public final int getColumnCount() {
        return this.columnCount;
    }

    public final void setColumnCount(int value) {
        this.columnCount = value;
    }

    /**
     * Returns the live list that configure appends to.
     */
    public final ArrayList<String> getConnectors() {
        return this.connectors;
    }

    public final ArrayList<ConnectorInfo> getConnectorsV2() {
        return this.connectorsV2;
    }

    public final int getControlType() {
        return this.controlType;
    }

    public final void setControlType(int value) {
        this.controlType = value;
    }

    public final float getLastValue() {
        return this.lastValue;
    }

    public final void setLastValue(float value) {
        this.lastValue = value;
    }

    public final long getTimeLastUpdateWasReceived() {
        return this.timeLastUpdateWasReceived;
    }

    public final void setTimeLastUpdateWasReceived(long value) {
        this.timeLastUpdateWasReceived = value;
    }

    public final InputEventSender getThrottledSender() {
        return this.throttledSender;
    }

    public final void setThrottledSender(InputEventSender inputEventSender) {
        this.throttledSender = inputEventSender;
    }

    public final int getGridLayoutX() {
        return this.gridLayoutX;
    }

    public final void setGridLayoutX(int value) {
        this.gridLayoutX = value;
    }

    public final int getGridLayoutY() {
        return this.gridLayoutY;
    }

    public final void setGridLayoutY(int value) {
        this.gridLayoutY = value;
    }

    public final boolean getHasBeenPressed() {
        return this.hasBeenPressed;
    }

    public final void setHasBeenPressed(boolean value) {
        this.hasBeenPressed = value;
    }

    /**
     * Passing false makes the next draw redo the full layout and bitmap loading.
     */
    public final void setSetup(boolean value) {
        this.setup = value;
    }

    public final Bitmap getControlImageBitmap() {
        return this.controlImageBitmap;
    }

    public final void setControlImageBitmap(Bitmap bitmap) {
        this.controlImageBitmap = bitmap;
    }

    public final Bitmap getIconBitmap() {
        return this.iconBitmap;
    }

    public final void setIconBitmap(Bitmap bitmap) {
        this.iconBitmap = bitmap;
    }

    public final float getSliderRangeStart() {
        return this.sliderRangeStart;
    }

    public final void setSliderRangeStart(float value) {
        this.sliderRangeStart = value;
    }

    public final float getSliderRangeEnd() {
        return this.sliderRangeEnd;
    }

    public final void setSliderRangeEnd(float value) {
        this.sliderRangeEnd = value;
    }

    public final float getMultiplier() {
        return this.multiplier;
    }

    public final void setMultiplier(float value) {
        this.multiplier = value;
    }

    public final float getCenteringVerticalOffset() {
        return this.centeringVerticalOffset;
    }

    public final void setCenteringVerticalOffset(float value) {
        this.centeringVerticalOffset = value;
    }

    public final int getAdjustmentColorContainerPercentageColor1() {
        return this.adjustmentColorContainerPercentageColor1;
    }

    public final void setAdjustmentColorContainerPercentageColor1(int value) {
        this.adjustmentColorContainerPercentageColor1 = value;
    }

    public final int getAdjustmentColorContainerPercentageColor2() {
        return this.adjustmentColorContainerPercentageColor2;
    }

    public final void setAdjustmentColorContainerPercentageColor2(int value) {
        this.adjustmentColorContainerPercentageColor2 = value;
    }

    public final boolean getAdjustmentColorContainerPercentageIsOn() {
        return this.adjustmentColorContainerPercentageIsOn;
    }

    public final void setAdjustmentColorContainerPercentageIsOn(boolean value) {
        this.adjustmentColorContainerPercentageIsOn = value;
    }

    public final boolean getAdjustmentColorValueIsOn() {
        return this.adjustmentColorValueIsOn;
    }

    public final void setAdjustmentColorValueIsOn(boolean value) {
        this.adjustmentColorValueIsOn = value;
    }

    public final int getAdjustmentColorValueColor1() {
        return this.adjustmentColorValueColor1;
    }

    public final void setAdjustmentColorValueColor1(int value) {
        this.adjustmentColorValueColor1 = value;
    }

    public final int getAdjustmentColorValueColor2() {
        return this.adjustmentColorValueColor2;
    }

    public final void setAdjustmentColorValueColor2(int value) {
        this.adjustmentColorValueColor2 = value;
    }

    public final int getAdjustmentColorValueMethod() {
        return this.adjustmentColorValueMethod;
    }

    public final void setAdjustmentColorValueMethod(int value) {
        this.adjustmentColorValueMethod = value;
    }

    public final int getAdjustmentTitleDecimalCount() {
        return this.adjustmentTitleDecimalCount;
    }

    public final void setAdjustmentTitleDecimalCount(int value) {
        this.adjustmentTitleDecimalCount = value;
    }

    public final boolean getAdjustmentTitleTextIsOn() {
        return this.adjustmentTitleTextIsOn;
    }

    public final void setAdjustmentTitleTextIsOn(boolean value) {
        this.adjustmentTitleTextIsOn = value;
    }

    public final int getAdjustmentTitleType() {
        return this.adjustmentTitleType;
    }

    public final void setAdjustmentTitleType(int value) {
        this.adjustmentTitleType = value;
    }

    public final String getAdjustmentTitleText() {
        return this.adjustmentTitleText;
    }

    public final void setAdjustmentTitleText(String value) {
        this.adjustmentTitleText = value;
    }

    public final TextRenderable getTextRenderable() {
        return this.textRenderable;
    }

    public final void setTextRenderable(TextRenderable textRenderable) {
        this.textRenderable = textRenderable;
    }

    /**
     * The setup pass overwrites the colors of the bar, value, text and control paints with
     * configured values and gives bgGradient a shader. The shadow paint uses a solid blur of
     * radius 100.
     */
    public SliderView(Context context) {
        super(context);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.FILL);
        this.bgGradient = paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        this.barPaint = paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setMaskFilter(new BlurMaskFilter(100.0f, BlurMaskFilter.Blur.SOLID));
        this.shadowPaint = paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        this.valuePaint = paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.FILL);
        this.controlPaint = paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        this.textPaint = paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        this.bitmapPaint = paint;
    }

    /**
     * Linear blend per channel, truncated toward zero, with alpha taken from color1. For red 200
     * to 100 at ratio 0.5, the result is (100 - 200) * 0.5 + 200 = 150.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        int alpha = Color.alpha(color1);
        int red = Color.red(color1);
        int red1 = (int) ((Color.red(color2) - red) * ratio + red);
        int green = Color.green(color1);
        int green1 = (int) ((Color.green(color2) - green) * ratio + green);
        int blue = Color.blue(color1);
        return Color.argb(alpha, red1, green1, (int) ((Color.blue(color2) - blue) * ratio + blue));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.fullsizeRect.top = (float) h;
        this.fullsizeRect.bottom = 0.0f;
        this.fullsizeRect.left = 0.0f;
        this.fullsizeRect.right = (float) w;
        measure(w, h);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so the original exception object
        // propagates unchanged.
        throw (T) thrown;
    }
}
