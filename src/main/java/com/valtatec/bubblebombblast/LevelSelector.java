/*
 * Custom View that previews one level. It draws the background, then either a bubble grid from a
 * byte array or a "More Soon!" or "Locked" message, and the one-based level number at the bottom.
 * Callers choose the content through one of the two setLevel overloads; neither calls invalidate,
 * so the caller must trigger a redraw. onSizeChanged derives every size from the width and sets
 * mReady, and onDraw draws nothing before that. Bitmaps come from the hosting MainActivity.
 */
package com.valtatec.bubblebombblast;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class LevelSelector extends View {
	private final Paint mPaint = new Paint();
	/**
	 * Indexed [column][row], at least GameView.COLUMNS by GameView.ROWS; -1 marks an empty cell
	 * and 0 to 7 select a bubble bitmap.
	 */
	byte mData[][] = null;

	// >0: draw level from data
	// -1: coming soon
	// -2: locked
	int flag = 0;

	int level = 0;
	MainActivity mContext;

	public Bitmap tBmp = null;

	float mLeft = 0;
	float mTop = 0;
	float mBubbleSize = 0;
	float mFontSize = 0;

	// width/height of our drawing canvas, set on onSizeChanged
	int mWidth = 0;
	int mHeight = 0;

	// set to true after first (width/height) canvas size set
	boolean mReady = false;

	public LevelSelector(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The context must be a MainActivity, or this cast throws ClassCastException when the view
		// is inflated.
		mContext = (MainActivity) context;
	}

	public LevelSelector(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = (MainActivity) context;
	}

	private class GetFriendsTask extends AsyncTask<Integer, String, Boolean> {

		// void onPreExecute()
		@Override
		public void onPreExecute() {

		}

		// Boolean doInBackground(Params... params)
		@Override
		protected Boolean doInBackground(Integer... params) {
			return null;
		}

		// void onProgressUpdate(Progress... values)
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			mReady = true;
			invalidate();
		}

		// void onPostExecute(Result result)
		@Override
		protected void onPostExecute(Boolean results) {
			publishProgress("1.0");
		}
	}

	/**
	 * flag should be -1 (coming soon) or -2 (locked). onDraw reads mData only when flag > 0.
	 */
	public void setLevel(int level, int flag) {
		mData = null;
		this.flag = flag;
		this.level = level;
	}

	/**
	 * The grid array is stored by reference, so later changes by the caller show up on the next
	 * draw.
	 */
	public void setLevel(int level, byte[][] data) {
		flag = 1;
		mData = data;
		this.level = level;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// set width/height
		mWidth = w;
		mHeight = h;
		Log.w("LevelSelectorActivity", "Width: " + mWidth);
		// Sizes scale from a width of 160: a 320-pixel view gives widthScale 2 and font 56, while
		// the bubble size and both margins use integer division, 320 / 9 = 35.
		float widthScale = ((float) mWidth) / 160;
		mFontSize = 28 * widthScale;
		mBubbleSize = mWidth / 9;
		mLeft = mWidth / 9;
		mTop = mWidth / 9;

		mReady = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mReady) {
			// The background bitmap is stretched to fill the whole view.
			RectF bgRect = new RectF(0, 0, mWidth, mHeight);
			canvas.drawBitmap(mContext.background2, null, bgRect, mPaint);

			if (flag > 0) {
				for (int y = 0; y < GameView.ROWS; y++) {
					for (int x = 0; x < GameView.COLUMNS; x++) {

						// Empty cells are skipped before any position is computed.
						if (mData[x][y] == -1) {
							continue;
						}

						int drawX = 0;
						int drawY = 0;
						// odd rows are shifted half a bubble to the left
						if (y % 2 == 0) {
							// Rows are a full bubble apart vertically; with bubble 35 and margin
							// 35, row 0 column 0 lands at x 35, and row 1 column 0 at 35 - 17.5 =
							// 17.5, truncated to 17.
							drawX = (int) (mLeft + mBubbleSize * x);
							drawY = (int) (mTop + mBubbleSize * y);
						} else {
							drawX = (int) (mLeft - mBubbleSize / 2f + mBubbleSize * x);
							drawY = (int) (mTop + mBubbleSize * y);
						}

						// draw color
						switch (mData[x][y]) {
							// Values outside 0 to 7 match no case and draw nothing.
							case 0:
								canvas.drawBitmap(mContext.bubble_1, null, new RectF(drawX, drawY, drawX + mBubbleSize, drawY + mBubbleSize), mPaint);
								break;
							case 1:
								canvas.drawBitmap(mContext.bubble_2, null, new RectF(drawX, drawY, drawX + mBubbleSize, drawY + mBubbleSize), mPaint);
								break;
							case 2:
								canvas.drawBitmap(mContext.bubble_3, null, new RectF(drawX, drawY, drawX + mBubbleSize, drawY + mBubbleSize), mPaint);
								break;
							case 3:
								canvas.drawBitmap(mContext.bubble_4, null, new RectF(drawX, drawY, drawX + mBubbleSize, drawY + mBubbleSize), mPaint);
								break;
							case 4:
								canvas.drawBitmap(mContext.bubble_5, null, new RectF(drawX, drawY, drawX + mBubbleSize, drawY + mBubbleSize), mPaint);
								break;
							case 5:
								canvas.drawBitmap(mContext.bubble_6, null, new RectF(drawX, drawY, drawX + mBubbleSize, drawY + mBubbleSize), mPaint);
								break;
							case 6:
								canvas.drawBitmap(mContext.bubble_7, null, new RectF(drawX, drawY, drawX + mBubbleSize, drawY + mBubbleSize), mPaint);
								break;
							case 7:
								canvas.drawBitmap(mContext.bubble_8, null, new RectF(drawX, drawY, drawX + mBubbleSize, drawY + mBubbleSize), mPaint);
								break;
						}
					}
				}
			} else if (flag == -1) {
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setTextSize(mFontSize);
				paint.setAntiAlias(true);

				float width = paint.measureText("More Soon!");

				// Centered horizontally, with the text baseline at half the height.
				canvas.drawText("More Soon!", mWidth / 2 - width / 2, mHeight / 2, paint);
			} else if (flag == -2) {
				Paint paint = new Paint();
				paint.setColor(Color.WHITE);
				paint.setTextSize(mFontSize);
				paint.setAntiAlias(true);

				float width = paint.measureText("Locked");

				canvas.drawText("Locked", mWidth / 2 - width / 2, mHeight / 2, paint);
			}

			Paint paint = new Paint();
			paint.setColor(Color.YELLOW);
			paint.setTextSize(mFontSize);
			paint.setAntiAlias(true);

			// The level is stored zero-based and shown one-based, with its baseline one font size
			// above the bottom edge.
			float width = paint.measureText(String.valueOf(level + 1));
			canvas.drawText(String.valueOf(level + 1), mWidth / 2 - width / 2, mHeight - mFontSize, paint);
		}
	}
}
