/*
 * An ImageView that first draws its image, then a translucent strip with a caption along the
 * bottom, and then a rounded background behind everything already drawn. The public colour and
 * text fields are read on every draw, so changes to them show after the next invalidate.
 */
package loki.soft.android.widget;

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

/**
 * 可以设置背景色、描述等的自定义ImageView
 */
public class DesView extends ImageView {
	/**
	 * 背景色
	 */
	public int bgColor = Color.WHITE;
	/**
	 * 描述文字背景色
	 */
	public int textBgColor = Color.parseColor("#7A000000");
	/**
	 * 描述文字字体色
	 */
	public int textColor = Color.WHITE;
	/**
	 * 描述文字内容
	 */
	public String text = "发呆";
	/**
	 * Strip height in pixels, recomputed in every onDraw from the screen width.
	 */
	private int textHeight;
	private Context context;

	public DesView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public DesView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		this.invalidate();
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Scales the strip with the display width: a 720-pixel-wide screen gives 720*25/320 = 56
		// pixels.
		textHeight = context.getResources().getDisplayMetrics().widthPixels * 25 / 320;
		// 设置画笔
		Paint p = new Paint();
		p.setAntiAlias(true);// 设置画笔的抗锯齿效果
		p.setColor(textBgColor);
		PorterDuffXfermode pdf;
		pdf = new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER);
		p.setXfermode(pdf);
		// When the view is shorter than the strip, top equals the height, so the rectangle has
		// zero height and no strip appears.
		float top = getMeasuredHeight() >= textHeight ? getMeasuredHeight() - textHeight
				: getMeasuredHeight();
		canvas.drawRect(0, top, getMeasuredWidth(), getMeasuredHeight(), p);
		p.setColor(textColor);
		p.setTextSize(10);
		// Centres the caption by assuming each character is about 10 pixels wide, matching the
		// text size; a 200-pixel view with 2 characters gives x = (200-20)/2 = 90.
		float x = (getMeasuredWidth() - (10 * text.length())) / 2;
		// Puts the baseline inside the strip: with height 200 and strip 56, y = 144 + 23 = 167.
		float y = (getMeasuredHeight() - textHeight) + (textHeight - 10) / 2;
		canvas.drawText(text, x, y, p);
		// DST_OVER paints only beneath existing pixels, so the rounded background (corner radius
		// 30) shows behind the image, strip and caption instead of covering them.
		pdf = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
		p.setXfermode(pdf);
		p.setColor(bgColor);
		RectF r2 = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
		canvas.drawRoundRect(r2, 30, 30, p);

	}

}
