/*
 * ImageView overlay: once a center rectangle is set, onDraw darkens the screen outside it,
 * outlines it and stretches the camera_face drawable into it. setCenterRect stores the rectangle
 * and schedules a redraw. With no rectangle onDraw draws nothing, not even the ImageView's own
 * content, because super.onDraw sits inside the null check.
 */
package com.dalvavex.szt.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalberix.R;

public class DrawImageView extends ImageView {
	private Rect mCenterRect = null;
	private Paint mLinePaint;
	private Paint mAreaPaint;
	private Context mContext;

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
		mContext = context;
	}

	/**
	 * The line paint keeps the default colour at alpha 50 and only strokes; the area paint fills
	 * black at alpha 200, so the outside is dimmed but still visible.
	 */
	private void initPaint() {
		mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mLinePaint.setStyle(Paint.Style.STROKE);//STROKE空心矩形(边框),FILL实心矩形，FILL_AND_STROKE实心但没边框；画笔的样式
		mLinePaint.setAlpha(50);
		mLinePaint.setAntiAlias(true);

		mAreaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAreaPaint.setColor(Color.BLACK);
		mAreaPaint.setStyle(Paint.Style.FILL);
		mAreaPaint.setAlpha(200);
	}

	public void setCenterRect(Rect rect) {
		mCenterRect = rect;
		// postInvalidate lets this be called from a thread other than the UI thread.
		this.postInvalidate();
	}

	public void clearCenterRect(Rect rect) {
		mCenterRect = null;
	}

	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas) {

		if (null != mCenterRect) {
			Point p = DisplayUtil.getScreenMetrics(mContext);
			// Four bands cover the outside, with the screen size as the far edges. Example: rect
			// (100,200,300,400) on a 1080x1920 screen gives top 0..200, bottom 401..1920, left
			// 0..99 and right 301..1080, the last two spanning rows 200..401.
			canvas.drawRect(0, 0, p.x, mCenterRect.top, mAreaPaint);
			canvas.drawRect(0, mCenterRect.bottom + 1, p.x, p.y, mAreaPaint);
			canvas.drawRect(0, mCenterRect.top, mCenterRect.left - 1, mCenterRect.bottom + 1, mAreaPaint);
			canvas.drawRect(mCenterRect.right + 1, mCenterRect.top, p.x, mCenterRect.bottom + 1, mAreaPaint);
			canvas.drawRect(mCenterRect, mLinePaint);

			Bitmap bmpFromResBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.camera_face);
			RectF RectFFromRec = new RectF(mCenterRect.left, mCenterRect.top, mCenterRect.right, mCenterRect.bottom);//位图绘制的目标区域
			canvas.drawBitmap(bmpFromResBitmap, null, RectFFromRec, null);
			if(!bmpFromResBitmap.isRecycled()){
				bmpFromResBitmap.recycle(); 
			}

			super.onDraw(canvas);
		}
	}
}
