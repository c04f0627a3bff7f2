/*
 * Drawable that paints a radial gradient over its whole canvas, then draws text one line per
 * newline, starting just below the vertical center. The same Paint serves both steps: draw sets
 * the shader for the background, then sets the color and typeface and clears the shader before
 * drawing the text.
 */
package com.melvero.mca.go.common.widgets.text;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Draws text lines on top of a radial gradient background
 */
public class ShadedTextDrawable extends Drawable {
	private static final String TAG = "a";

	private final String text;
	private String[] lines;
    private int textSize, centerColor, edgeColor, textColor, radius;
    private Paint paint;
    private Typeface typeface;

    public ShadedTextDrawable( String text, int textSize, int textColor, int centerColor, int edgeColor, Typeface typeface )
    {
        this( text, textSize, textColor, centerColor, edgeColor, typeface, Style.FILL_AND_STROKE, Align.CENTER );
    }

    /**
     * text is trimmed and used only to measure width for LEFT and RIGHT alignment. lines are split from the
     * untrimmed text, so every line, even an empty one, is drawn and moves y down.
     */
    private ShadedTextDrawable( String text, int textSize, int textColor, int centerColor, int edgeColor, Typeface typeface, Style style, Align align )
    {
        this.text = text.trim();
        this.lines = text.split( "\n" );
        this.textSize = textSize;
        this.textColor = textColor;
        this.centerColor = centerColor;
        this.edgeColor = edgeColor;
        // With a radius of one pixel and CLAMP tiling, nearly the whole canvas shows edgeColor;
        // centerColor reaches only the middle pixel.
        this.radius = 1;
        this.typeface = typeface;

        this.paint = new Paint();
        this.paint.setTextSize( textSize );
        this.paint.setAntiAlias( true );
        this.paint.setStyle( style );
        this.paint.setTextAlign( align );
    }
    
    public final void setTextAlign( Align align )
    {
    	this.paint.setTextAlign( align );
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Rebuilt on each draw from the current canvas size, so the gradient stays centered when
        // the canvas changes.
        RadialGradient gradient = new RadialGradient(
        	canvas.getWidth() / 2, canvas.getHeight() / 2,
			this.radius, this.centerColor, this.edgeColor, TileMode.CLAMP);

        this.paint.setShader( gradient );
        canvas.drawPaint( this.paint );
        
        // get right x-axis pos
        int x;
        
        switch( this.paint.getTextAlign() )
        {
	        case LEFT:
	        	// Example: a canvas 200 wide and text measuring 100 give x = 200 - 110 = 90, so
	        	// left-aligned text starts 90 pixels in.
	        	x = (int) ( canvas.getWidth() - paint.measureText( text ) * 1.1);
	        	break;
	        	
	        case RIGHT:
	        	x = (int) ( paint.measureText( text ) * 1.1);
	        	break;
	        	
	        default:
	        	x = canvas.getWidth() / 2;
        }
        
        // get right y-axis pos
        int y = canvas.getHeight() / 2 + (int) paint.descent();
        
        this.paint.setColor(textColor);

        if (this.typeface != null)
            this.paint.setTypeface(this.typeface);
        
        // Clearing the shader is needed, or the text would be filled with the gradient instead of
        // textColor.
        this.paint.setShader(null);

        // y starts at half the height plus the descent and moves down by textSize for each line;
        // for a canvas 100 high, textSize 20 and descent 5, two lines sit at 55 and 75.
        for (String line : this.lines)
        {
            canvas.drawText( line, x, y, this.paint );
            y += textSize;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        this.paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Always reports translucent, whatever the colors or alpha.
        return PixelFormat.TRANSLUCENT;
    }
}
