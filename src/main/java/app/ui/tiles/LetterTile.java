/*
 * Draws a filled circle, sized to the shorter side of the bounds, with white text centred on it.
 * Callers get instances through the static builder(), whose ShapeBuilder interface allows another
 * creator to stand in its place. Alpha and colour filter always apply to both paints together, so
 * circle and text fade and tint as one.
 */
package app.ui.tiles;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A round tile of one colour with a short text (a letter or a count) centred on it in white.
 * Made through the builder: {@code LetterTile.builder().create("A", color)}.
 */
public class LetterTile extends Drawable {
    public final String text;
    public final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LetterTile(String text, int color) {
        this.text = text;
        shapePaint.setColor(color);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public static ShapeBuilder builder() {
        // Returns a new stateless Builder on each call.
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The circle fits the shorter side: bounds (0,0,120,80) give a circle of radius 40 centred
        // at (60,40), and a text size of 40.
        float size = Math.min(bounds.width(), bounds.height());
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2, shapePaint);
        // Half the tile's size fits one or two characters; the baseline is moved down by half the
        // text's height so the text sits in the middle.
        textPaint.setTextSize(size / 2);
        // ascent is negative and descent positive, so their halved sum is the gap from the
        // baseline to the text's middle. For example, ascent -37 and descent 10 give a baseline at
        // centreY + 13.5.
        float baseline = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), baseline, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the corners outside the circle are left unpainted.
        return PixelFormat.TRANSLUCENT;
    }

    public interface ShapeBuilder {
        LetterTile create(String text, int color);
    }

    public static class Builder implements ShapeBuilder {
        @Override
        public LetterTile create(String text, int color) {
            return new LetterTile(text, color);
        }
    }
}
