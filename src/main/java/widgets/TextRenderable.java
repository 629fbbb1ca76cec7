/*
 * Measures and draws text of several lines. The constructor splits the text and sizes the block
 * once, and draw stacks the lines down from a top or bottom anchor.
 */
package widgets;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Arrays;
import java.util.List;

/**
 * A title of one or more lines drawn with one paint. textHeight holds the height of the block plus
 * the offset above and below it; verticalOffset is that offset.
 */
public final class TextRenderable {
    public String text;
    public List<String> lines;
    public Float textHeight;
    public double verticalOffset;
    private final Paint paint;
    private final double lineSpace;

    public TextRenderable(String text, Paint paint, double offset, double lineSpace, int orientation) {
        this.text = text;
        this.paint = paint;
        this.verticalOffset = offset;
        this.lineSpace = lineSpace;
        // A limit of -1 keeps trailing empty strings, so text ending in a newline has a blank last
        // line that counts in the height.
        this.lines = Arrays.asList(text.split("\n", -1));
        this.textHeight = (float) (blockHeight() + 2 * offset);
    }

    private float lineHeight() {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative, so this gives the full line height; for example, ascent -15 and
        // descent 5 give 20.
        return metrics.descent - metrics.ascent;
    }

    private float blockHeight() {
        int count = lines.size();
        // Spacing comes only between lines: 2 lines of 20 with lineSpace 4 give 44, and an offset
        // of 3 makes textHeight 50.
        return count * lineHeight() + (float) ((count - 1) * lineSpace);
    }

    /**
     * Draws the lines at x, aligned by the paint's text alignment. Anchor 1 puts the top of the
     * block at y, 2 its bottom.
     */
    public void draw(Canvas canvas, int anchor, float x, float y) {
        // Any anchor other than 2 treats y as the top of the block.
        float top = anchor == 2 ? y - blockHeight() : y;
        float step = lineHeight() + (float) lineSpace;
        float ascent = paint.getFontMetrics().ascent;
        for (int i = 0; i < lines.size(); i++) {
            // Subtracting the negative ascent puts each baseline below its line's top, so the
            // glyphs start at top.
            canvas.drawText(lines.get(i), x, top + i * step - ascent, paint);
        }
    }
}
