/*
 * An ImageView that always measures as a square whose side equals its measured height, whatever
 * width the layout allows.
 */
package com.brasavo.halloweenpumpkingame;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class SpiderImageView extends AppCompatImageView
{

    public SpiderImageView (Context context)
    {
        super (context);
    }

    public SpiderImageView (Context context, AttributeSet attrs)
    {
        super (context, attrs);
    }

    public SpiderImageView (Context context, AttributeSet attrs, int defStyle)
    {
        super (context, attrs, defStyle);
    }

    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure (widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight ();
        // For example, a measured height of 120 px sets both width and height to 120 px.
        setMeasuredDimension (height, height);


    }


}
