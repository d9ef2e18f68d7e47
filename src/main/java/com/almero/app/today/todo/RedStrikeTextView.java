/*
 * A TextView that, when its strike flag is set, draws a red horizontal line across the view's full
 * width at half its height, over the text. Each constructor calls init to build the paint.
 * setStrike only stores the flag, so the line shows from the next draw.
 */
package com.almero.app.today.todo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class RedStrikeTextView extends TextView{
    private Paint paint;
    private boolean mStrike;
    
    public RedStrikeTextView(Context context) {
        super(context);
        init(context);
    }
    
    public RedStrikeTextView (Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
    }
    
    public RedStrikeTextView (Context context, AttributeSet attrs, int defStyle) {
    super (context, attrs, defStyle);
    init (context);
    }
    
    public void init (Context context) {
        paint = new Paint ();
        paint.setColor (Color.parseColor("#ff3b3b"));
        // The width is one density-independent pixel, so at density 2.0 the line is 2 px thick.
        paint.setStrokeWidth (1.0f  * getResources().getDisplayMetrics().density);
    }
    
    public void setStrike(boolean isStrike){
        mStrike = isStrike;
    }
    
    @Override
    protected void onDraw (Canvas canvas) {
        super.onDraw (canvas);
        if (mStrike) {
            canvas.drawLine(0,getHeight()/2, getWidth(), getHeight()/2, paint);
        }
            
    }
}
