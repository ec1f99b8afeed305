/*
 * An ImageView whose drawing fills its whole measured area with BgColor and then erases a rounded
 * rectangle of the same size with a CLEAR transfer mode. Only the corners outside the 30 px radii
 * keep the color.
 */
package com.welritro.main.Widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView
{

    /**
     * Corner fill color, white unless a caller changes it before the next draw.
     */
    public int BgColor=Color.WHITE;

    public RoundImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        invalidate();
    }


    /**
     * Paint and RectF are allocated on every draw, which the lint suppression allows.
     */
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas)
    {



        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(BgColor);
        canvas.drawRect(0,0, this.getMeasuredWidth(),this.getMeasuredHeight(), paint);

        paint.setAlpha(255);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        RectF rectf = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());// 创建RectF对象
        canvas.drawRoundRect(rectf, 30, 30, paint);// 第二个参数是x半径，第三个参数是y半径

    }

}
