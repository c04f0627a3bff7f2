/*
 * Draws a right-aligned ShadedTextDrawable onto a 200 by 100 bitmap canvas. The canvas's drawText
 * is overridden to record where the text would start and end instead of drawing it. The assertions
 * require that span to lie within the canvas width.
 */
package com.melvero.mca.go.common.widgets.text;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The placeholder text of a channel image lies inside the drawable whatever its alignment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShadedTextDrawableTest {

    @Test
    public void rightAlignedTextIsDrawnInsideTheCanvas() {
        ShadedTextDrawable drawable = new ShadedTextDrawable("TVN", 20, Color.WHITE, Color.GRAY, Color.GRAY, null);
        drawable.setTextAlign(Paint.Align.RIGHT);
        final float[] span = new float[2];
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // With right alignment x is where the text ends.
                span[0] = x - paint.measureText(text);
                // If drawText is never called, both ends stay 0 and the second assertion fails.
                span[1] = x;
            }
        };

        drawable.draw(canvas);

        assertTrue("text starts at " + span[0], span[0] >= 0);
        assertTrue("text ends at " + span[1], span[1] > span[0] && span[1] <= 200);
    }
}
