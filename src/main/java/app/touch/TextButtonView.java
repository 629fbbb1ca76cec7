/*
 * A RelativeLayout control stacking a background View, an optional WebView with its message
 * TextView, and a title TextView. Each setter stores its value and at once reapplies the affected
 * part: gravity, padding, text size or the background drawable. applyBackground cancels the
 * previous border animator and sets whatever createBackground returns, which is an owned
 * graphics-upgrade style or a plain gradient. WebViewDataHandler.applyGridUpdate fills the upgrade
 * fields from JSON and redraws. Sizes are read from sizeInfo only when a setter or refreshLayout
 * runs, so refreshLayout must follow any change to it.
 */
package app.touch;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.billing.BillingManager;
import app.border.BorderBrightnessListener;
import app.border.BorderColorListener;
import app.border.BorderHueListener;
import app.border.RainbowBorderDrawable;
import app.border.CornerBracketsDrawable;
import app.border.RainbowDrawable;
import app.border.WaveDrawable;
import app.connection.ConnectionManager;
import app.snapshot.ButtonState;
import app.ui.ButtonSizeInfo;
import app.ui.button.ButtonDrawables;
import fonts.TypefaceHelper;
import rils.apps.touchportal.R;

/**
 * A grid control with a gradient background and a title, and optionally a web page (kCT 6). It is
 * also the base of TouchButton. Sizes follow sizeInfo, which the grid fills before refreshLayout.
 * Text position: 1 top, 3 bottom, anything else centre; alignment: 4 left, 6 right, else centre.
 */
public class TextButtonView extends RelativeLayout {
    /** Gravity of the message shown in place of a web page. */
    public static int gravity = Gravity.CENTER;

    /**
     * getButtonLocation returns this same Point instance, so changes made to it show through.
     */
    public final Point gridPosition = new Point();
    /**
     * Cells covered in x and y; passed on to the 501 shapes.
     */
    public final Point span = new Point(1, 1);
    /**
     * Size recorded at the last refreshLayout.
     */
    public int lastWidth;
    public int lastHeight;
    /**
     * The last url given to setWebViewUrl.
     */
    public Object lastContent;
    /**
     * Child 0, behind everything else; it holds the drawable from createBackground.
     */
    public View backgroundView;
    public final ButtonSizeInfo sizeInfo = new ButtonSizeInfo();
    public final TextView titleView;

    /**
     * Read only in refreshLayout, which sets a 10.6-pixel black shadow when this is true.
     */
    public boolean useTextShadow;
    public String buttonTitle = "";
    /**
     * Passed to ButtonDrawables.createGradient and to the style drawables that take a direction.
     */
    public int backgroundDirection = 1;
    /**
     * -1 means no graphics upgrade. applyGridUpdate sets it only for an owned purchase.
     */
    public int graphicsUpgradeId = -1;
    public int graphicsUpgradeOptionId = -1;
    /**
     * Option strings keyed as they arrive; applyGridUpdate replaces the whole map.
     */
    public HashMap<String, String> graphicsUpgradeData = new HashMap<>();
    /** The endless border animator of the style drawn now, cancelled when the background is made again. */
    public ValueAnimator borderAnimator;
    public String fontFamily = "Roboto";
    public int textOffset = 4;
    public int textHorizontalOffset = 4;
    /**
     * -1 keeps the base text size in setTextSize.
     */
    public int textSize = -1;
    public int textAlign = 5;
    /**
     * Boxed, matching the nullable colour parameter of setButtonTitle.
     */
    public Integer textColorValue = Color.WHITE;
    /**
     * gradientStart and gradientEnd colour the plain background and the fill of every style built
     * here.
     */
    public int gradientStart = Color.WHITE;
    public int gradientEnd = Color.WHITE;
    public int textPosition = 2;
    public boolean textStretched = true;
    public boolean roundedCorners = true;
    public boolean customBackgroundIsTransparent = true;
    public WebView webView;
    public TextView messageView;

    public TextButtonView(Context context) {
        super(context);
        // Added first, so it stays at the back of the child order.
        backgroundView = new View(context);
        addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        // The title fills the whole control, so its gravity and padding alone place the text.
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Applies the defaults, textPosition 2 and textAlign 5, both of which map to centre.
        applyGravity();
    }

    public void setButtonTitle(String title, Integer color) {
        // A null title becomes empty, so buttonTitle is never null after this.
        buttonTitle = title == null ? "" : title;
        // A null colour keeps the current one, so a title-only update leaves the colour unchanged.
        if (color != null) {
            textColorValue = color;
        }
        titleView.setText(buttonTitle);
        titleView.setTextColor(textColorValue);
    }

    public void setFontFamily(String family) {
        fontFamily = family;
        titleView.setTypeface(TypefaceHelper.load(getContext(), family));
    }

    public void setTextPosition(int position) {
        textPosition = position;
        applyGravity();
    }

    public void setTextAlign(int align) {
        textAlign = align;
        applyGravity();
    }

    public void setTextSize(int size) {
        textSize = size;
        // Relative to the cell width, TS 12 being the base size.
        float px = sizeInfo.singleSizeWidth / 8.34f;
        if (size != -1) {
            // At singleSizeWidth 250 the base is about 29.98 px. Size 24 doubles it to about 59.95
            // px, and size 0 gives 0 px.
            px *= size / 12.0f;
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    public void setTextOffset(int offset) {
        textOffset = offset;
        applyPadding();
    }

    public void setTextHorizontalOffset(int offset) {
        textHorizontalOffset = offset;
        applyPadding();
    }

    public void setRoundedCorners(boolean rounded) {
        roundedCorners = rounded;
        // Each background setter rebuilds the drawable at once, which restarts any border
        // animation.
        applyBackground();
    }

    public void setBackgroundDirection(int direction) {
        backgroundDirection = direction;
        applyBackground();
    }

    public void setGradientColors(int start, int end) {
        gradientStart = start;
        gradientEnd = end;
        applyBackground();
    }

    public void setCustomBackgroundIsTransparant(boolean transparent) {
        customBackgroundIsTransparent = transparent;
        applyBackground();
    }

    /** Re-applies every size-dependent part after sizeInfo changed. */
    public void refreshLayout() {
        lastWidth = sizeInfo.width;
        lastHeight = sizeInfo.height;
        // Reapplies the stored size so the pixel size follows the new singleSizeWidth.
        setTextSize(textSize);
        applyPadding();
        // The shadow is set only here, so a change to useTextShadow shows after the next
        // refreshLayout.
        titleView.setShadowLayer(useTextShadow ? 10.6f : 0f, 0f, 0f, Color.BLACK);
        applyBackground();
    }

    public Point getButtonLocation() {
        return gridPosition;
    }

    /** The state kept for this control while its page is not shown. */
    public ButtonState createCacheEntry() {
        // gradientStart fills the backgroundColor slot and gradientEnd the backgroundEffect slot.
        // progress is always stored as 0.
        return new ButtonState(buttonTitle, textColorValue, textPosition, textAlign, textSize, textOffset,
                textHorizontalOffset, gradientStart, gradientEnd, roundedCorners, customBackgroundIsTransparent,
                backgroundDirection, 0f);
    }

    /**
     * Shows url in a WebView inside the control. Margins are percents of the control's size and
     * zoom 1 is 100 %. Without the full version the page is hidden and a message shown instead.
     */
    public void setWebViewUrl(String url, double zoom, double top, double right, double bottom, double left) {
        // Created on first use and reused by later calls, which only update margins, zoom and
        // content.
        if (webView == null) {
            webView = new WebView(getContext());
            webView.setWebViewClient(new WebViewClient());
            // With a WebViewClient set, link navigation stays inside this WebView instead of being
            // handed to another app.
            webView.getSettings().setJavaScriptEnabled(true);
            // Index 1 places the page above backgroundView but below titleView, so the title shows
            // over the page.
            addView(webView, 1);
            messageView = new TextView(getContext());
            // The static gravity is read only here, so a later change affects only message views
            // created afterwards.
            messageView.setGravity(gravity);
            messageView.setTextColor(Color.WHITE);
            // Added last, so the message sits on top of every other child.
            addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // At 300x200 with every margin 10, the page is inset 30 px left and right and 20 px top
        // and bottom.
        params.setMargins((int) (sizeInfo.width * left * 0.01), (int) (sizeInfo.height * top * 0.01),
                (int) (sizeInfo.width * right * 0.01), (int) (sizeInfo.height * bottom * 0.01));
        webView.setLayoutParams(params);
        // Zoom 0 or below keeps the WebView's default scale; zoom 1.5 gives setInitialScale(150).
        if (zoom > 0) {
            webView.setInitialScale((int) (zoom * 100));
        }
        // Recorded whether or not the full version is owned.
        lastContent = url;
        if (BillingManager.fullVersionOwned) {
            webView.setVisibility(View.VISIBLE);
            // Clears any message shown by an earlier call without the full version.
            messageView.setText("");
            // A null or empty url leaves whatever page is already loaded.
            if (url != null && !url.isEmpty()) {
                webView.loadUrl(url);
            }
        } else {
            // INVISIBLE keeps the page's layout space while the message covers the control.
            webView.setVisibility(View.INVISIBLE);
            messageView.setText(getResources().getString(R.string.webview_requires_pro));
        }
    }

    private void applyGravity() {
        int vertical = textPosition == 1 ? Gravity.TOP : textPosition == 3 ? Gravity.BOTTOM : Gravity.CENTER_VERTICAL;
        int horizontal = textAlign == 4 ? Gravity.LEFT : textAlign == 6 ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        // The two axes combine into one gravity; for example, position 3 and align 6 give BOTTOM |
        // RIGHT.
        titleView.setGravity(vertical | horizontal);
    }

    private void applyPadding() {
        // Offsets are percents of the control's height and width.
        int v = (int) (sizeInfo.height * textOffset * 0.01f);
        int h = (int) (sizeInfo.width * textHorizontalOffset * 0.01f);
        // Top and bottom share one value, as do left and right. At 300x200 with both offsets 4
        // that is 8 px vertically and 12 px horizontally.
        titleView.setPadding(h, v, h, v);
    }

    /** The drawable behind the title: the owned graphics-upgrade style, else the gradient. */
    protected Drawable createBackground() {
        Drawable style = null;
        // Needs both a set id and an owned purchase. An owned id whose option no style handles
        // still falls back to the gradient below.
        if (graphicsUpgradeId != -1 && BillingManager.isPurchaseIdOwned(String.valueOf(graphicsUpgradeId))) {
            style = createStyleDrawable();
        }
        if (style != null) {
            return style;
        }
        GradientDrawable gradient = ButtonDrawables.createGradient(gradientStart, gradientEnd, backgroundDirection);
        if (roundedCorners) {
            // The corner radius is a tenth of sizeInfo.minSide(), for example 20 px when that is
            // 200.
            gradient.setCornerRadius(sizeInfo.minSide() * 0.1f);
        }
        return gradient;
    }

    /**
     * The style of graphics upgrade graphicsUpgradeId (101 edge, 201 RGB, 501 retro sci-fi) and
     * option graphicsUpgradeOptionId, or null for an option that none of them draws. Sizes in the
     * options are percents of the shorter side, as for page backgrounds.
     */
    private Drawable createStyleDrawable() {
        HashMap<String, String> opt = graphicsUpgradeData;
        // 101 picks one of two ButtonDrawables builders, depending on whether a kO key is present.
        if (graphicsUpgradeId == 101) {
            if (opt.containsKey("kO")) {
                return ButtonDrawables.buildSidedBorder(opt, sizeInfo, false, gradientStart, gradientEnd, backgroundDirection);
            }
            return ButtonDrawables.buildBorderedDrawable(opt, sizeInfo, false, gradientStart, gradientEnd, backgroundDirection);
        }
        // The shape code gets a copy of the options, so it cannot alter graphicsUpgradeData.
        if (graphicsUpgradeId == 501) {
            // The option is the shape code: each retro sci-fi shape is the whole button, in kC.
            return ConnectionManager.createButtonBackground(getContext(), graphicsUpgradeOptionId,
                    new HashMap<>(opt), sizeInfo, span);
        }
        if (graphicsUpgradeId != 201) {
            return null;
        }
        // One percent of the shorter side. With minSide 200, kT 3 gives a 6 px stroke and kR 5 a
        // 10 px radius.
        double scale = sizeInfo.minSide() * 0.01;
        // A non-numeric kT or kR throws NumberFormatException out through createBackground and
        // applyBackground.
        int thick = opt.containsKey("kT") ? (int) (Integer.parseInt(opt.get("kT")) * scale) : 1;
        int radius = opt.containsKey("kR") ? (int) (Integer.parseInt(opt.get("kR")) * scale) : 0;
        // A missing kC gives black, and a malformed colour string makes parseColor throw
        // IllegalArgumentException.
        int color = Color.parseColor(opt.containsKey("kC") ? opt.get("kC") : "#000000");
        // kS is the animation time in milliseconds, 2000 when missing.
        int duration = Integer.parseInt(opt.containsKey("kS") ? opt.get("kS") : "2000");
        // kP: the palette ("Pastel", "Golden", else the rainbow), or option 21's pulse strength.
        String kind = opt.containsKey("kP") ? opt.get("kP") : "Default";
        GradientDrawable fill = ButtonDrawables.createGradient(gradientStart, gradientEnd, backgroundDirection);
        // Stroke only, with no fill colour, so the gradient layer underneath shows through.
        GradientDrawable border = new GradientDrawable();
        border.setStroke(thick, color);
        // With radius 0 both layers stay square.
        if (radius > 0) {
            fill.setCornerRadius(radius);
            border.setCornerRadius(radius);
        }
        // fill is drawn first and the border over it.
        LayerDrawable bordered = new LayerDrawable(new Drawable[] {fill, border});
        switch (graphicsUpgradeOptionId) {
            case 21: {
                // Pulses between kC and a copy brightened by kP (Gentle, Normal or Heavy).
                double mul = "Normal".equals(kind) ? 1.45 : "Heavy".equals(kind) ? 1.6 : 1.3;
                // Each channel is scaled and capped at 255: kC (100, 150, 200) with Normal gives
                // (145, 217, 255).
                int bright = Color.rgb(Math.min(255, (int) (Color.red(color) * mul)),
                        Math.min(255, (int) (Color.green(color) * mul)), Math.min(255, (int) (Color.blue(color) * mul)));
                // Half of kS per direction, so with REVERSE one full pulse out and back takes kS.
                startBorderAnimator(new BorderBrightnessListener(border, thick), duration / 2, color, bright);
                return bordered;
            }
            case 22: {
                // kC2 is the second colour, black when missing; one full swing out and back again
                // takes kS.
                int color2 = Color.parseColor(opt.containsKey("kC2") ? opt.get("kC2") : "#000000");
                startBorderAnimator(new BorderColorListener(border, thick), duration / 2, color, color2);
                return bordered;
            }
            case 23:
                // Full kS per direction. With REVERSE the hues run forward and then backward
                // instead of wrapping.
                startBorderAnimator(new BorderHueListener(border, thick), duration, Color.RED, Color.YELLOW,
                        Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED);
                return bordered;
            case 24:
                // The whole button in the palette's colours, turning (API 24 and up) or cycling.
                if (Build.VERSION.SDK_INT >= 24) {
                    return new RainbowDrawable(radius, duration, kind, true);
                }
                return new RainbowBorderDrawable(radius, duration, thick, kind, true);
            case 27: {
                // Corner brackets kT wide and kS long (percents), rounded by kR, over the gradient.
                int length = Integer.parseInt(opt.containsKey("kS") ? opt.get("kS") : "1");
                // kS and kT are passed as unscaled percents, for CornerBracketsDrawable to scale
                // by its own bounds, while radius is already in pixels. The brackets animate by
                // themselves, so no border animator is started.
                int width = Integer.parseInt(opt.containsKey("kT") ? opt.get("kT") : "1");
                return new LayerDrawable(new Drawable[] {fill, new CornerBracketsDrawable(width, radius, length)});
            }
            case 28:
                // kCC waves over the button's own gradient.
                return new WaveDrawable(Integer.parseInt(opt.containsKey("kCC") ? opt.get("kCC") : "1"),
                        gradientStart, gradientEnd, backgroundDirection);
            default:
                // For an unknown option, createBackground falls back to the plain gradient.
                return null;
        }
    }

    /** Runs listener forever over the colours, there and back, each way taking ms. */
    private void startBorderAnimator(ValueAnimator.AnimatorUpdateListener listener, int ms, int... colors) {
        ValueAnimator animator = new ValueAnimator();
        // ArgbEvaluator blends neighbouring colours in the order given.
        animator.setIntValues(colors);
        animator.setEvaluator(new ArgbEvaluator());
        animator.addUpdateListener(listener);
        animator.setDuration(ms);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.start();
        // Kept so applyBackground can cancel it before the next background replaces this one.
        borderAnimator = animator;
    }

    protected void applyBackground() {
        // Stops the old listener from restyling a border that is about to be replaced.
        if (borderAnimator != null) {
            borderAnimator.cancel();
        }
        backgroundView.setBackground(createBackground());
    }

    public static final class WebViewDataHandler {
        private WebViewDataHandler() {
        }

        /**
         * Reads {"optionId": n, "data": {"array": [{key: value}, ...]}} into the view's graphics
         * upgrade fields, only when the upgrade guid is owned. The first key of each entry counts.
         */
        public static void applyGridUpdate(TextButtonView view, int guid, JSONObject data) {
            // An unowned upgrade leaves every field and the current background unchanged.
            if (!BillingManager.isPurchaseIdOwned(String.valueOf(guid))) {
                return;
            }
            view.graphicsUpgradeId = guid;
            // A fresh map, so keys from an earlier update are dropped rather than merged.
            HashMap<String, String> options = new HashMap<>();
            try {
                // Without optionId, the previous option id is kept.
                if (data.has("optionId")) {
                    view.graphicsUpgradeOptionId = data.getInt("optionId");
                }
                // A missing data or array throws JSONException, which is caught below; entries
                // read before the failure are still applied.
                JSONArray entries = data.getJSONObject("data").getJSONArray("array");
                for (int i = 0; i < entries.length(); ++i) {
                    JSONObject obj = entries.getJSONObject(i);
                    // An empty entry is skipped. getString turns non-string values into text.
                    if (obj.keys().hasNext()) {
                        String key = obj.keys().next();
                        options.put(key, obj.getString(key));
                    }
                }
            } catch (JSONException err) {
                err.printStackTrace();
            }
            // Runs even after a parse error, so the background is rebuilt from whatever was read.
            view.graphicsUpgradeData = options;
            view.applyBackground();
        }
    }
}
