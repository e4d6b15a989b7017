/*
 * Runs one bubble-shooting game on a single view, with the board grid, the shot in flight and the
 * score all held in fields shared by the touch, timer and drawing code. Lifting the finger starts
 * a shot and posts move, which reposts itself every tick until the shot reaches row 0 or meets a
 * bubble and hands over to stick. Stick places the bubble, bursts and drops groups, may push a new
 * arcade row and picks the next colours. Layout must come first, since every position derives from
 * the bubble size that onSizeChanged sets. end records the best score and, in level play, finishes
 * the activity with a result.
 */
package com.valtatec.bubblebombblast;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.Random;

/**
 * The bubble shooter that arcade and level play share. The board keeps LevelSelector's form: 8
 * columns of 12 rows indexed [x][y], -1 for an empty cell, colours 0-7 drawn with bubble_1 ...
 * bubble_8, odd rows shifted half a bubble to the left and a bubble a ninth of the width. The
 * launcher sits at the bottom centre; a touch aims and lifting the finger shoots.
 */
public class GameView extends View {
	static final int COLUMNS = 8;
	static final int ROWS = 12;
	// ms between two moves of a flying shot
	static final int TICK = 20;
	// In arcade, a new row comes in at the top after this many shots.
	static final int SHOTS_PER_ROW = 6;
	static final int ARCADE_ROWS = 5;
	static final int ARCADE_COLOURS = 6;
	static final int BURST_POINTS = 10;
	static final int FALL_POINTS = 20;

	private static final int[] BUBBLES = { R.drawable.bubble_1, R.drawable.bubble_2, R.drawable.bubble_3, R.drawable.bubble_4,
			R.drawable.bubble_5, R.drawable.bubble_6, R.drawable.bubble_7, R.drawable.bubble_8 };

	private final Paint mPaint = new Paint();
	private final Bitmap[] mBubbles = new Bitmap[BUBBLES.length];
	private final Bitmap mBackground;
	private final Handler mHandler = new Handler();
	private final Random mRandom = new Random();

	/**
	 * Indexed [column][row]; -1 marks an empty cell, and any other value is a colour index into
	 * mBubbles.
	 */
	byte mData[][] = new byte[COLUMNS][ROWS];
	boolean mArcade;
	// Flips each time arcade pushes the rows down, so that every row keeps its shift.
	int mParity = 0;
	int mScore = 0;
	int mShots = 0;
	// 0 while playing, 1 won, -1 lost
	int mState = 0;
	/**
	 * Colour of the bubble on the launcher and of the one waiting beside it; both come from
	 * newColour, so each is on the board when it is picked.
	 */
	int mCurrent;
	int mNext;

	// aim from the launcher, and the flying shot
	float mAimX = 0;
	/**
	 * Together with mAimX this is a unit vector; it starts straight up, (0, -1), and keeps the
	 * last aim that was steep enough.
	 */
	float mAimY = -1;
	boolean mFlying = false;
	/**
	 * The shot centre in pixels and its unit direction, copied from the aim at launch.
	 */
	float mShotX, mShotY, mShotDX, mShotDY;

	float mLeft = 0;
	float mTop = 0;
	/**
	 * All of these are zero until the first layout, and onTouchEvent ignores touches until then.
	 */
	float mBubbleSize = 0;
	int mWidth = 0;
	int mHeight = 0;

	/**
	 * A single Runnable object, so every post and postDelayed schedules the same move step.
	 */
	private final Runnable mMove = new Runnable() {
		public void run() {
			move();
		}
	};

	/**
	 * Plays the given level grid, or an arcade game when it is null.
	 */
	public GameView(Context context, byte[][] level) {
		super(context);
		for (int i = 0; i < BUBBLES.length; i++) {
			mBubbles[i] = BitmapFactory.decodeResource(getResources(), BUBBLES[i]);
		}
		mBackground = BitmapFactory.decodeResource(getResources(), R.drawable.background);

		mArcade = level == null;
		for (int x = 0; x < COLUMNS; x++) {
			if (mArcade) {
				Arrays.fill(mData[x], (byte) -1);
				// Arcade fills the top five rows from the first six colours and leaves the rest of
				// the board empty.
				for (int y = 0; y < ARCADE_ROWS; y++) {
					mData[x][y] = (byte) mRandom.nextInt(ARCADE_COLOURS);
				}
			} else {
				// Each column is cloned, so play never writes into the caller's grid; level must
				// hold COLUMNS arrays of ROWS cells.
				mData[x] = level[x].clone();
			}
		}
		// These are chosen after the board is filled, so both colours are ones present on it.
		mCurrent = newColour();
		mNext = newColour();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		// the same sizes as LevelSelector
		mBubbleSize = mWidth / 9;
		// Like the bubble size above, this is integer division: a 320-pixel wide view gives 35,
		// not 35.6.
		mLeft = mWidth / 9;
		mTop = mWidth / 9;
	}

	/**
	 * Rows for which this is true get no half-bubble offset in cellX; mParity flips whether those
	 * are the even or the odd rows.
	 */
	boolean shifted(int y) {
		return (y + mParity) % 2 == 1;
	}

	/**
	 * Centre of cell (x, y) in pixels: with bubble size and margin both 35 and mParity 0, cell (0,
	 * 0) is at 52.5 and cell (0, 1) is at 35.
	 */
	float cellX(int x, int y) {
		return mLeft + mBubbleSize * x + (shifted(y) ? 0 : mBubbleSize / 2);
	}

	/**
	 * Row ROWS, the row just below the board, also gets a position, which stick uses.
	 */
	float cellY(int y) {
		return mTop + mBubbleSize * y + mBubbleSize / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true keeps the gesture coming to this view so that ACTION_UP arrives; there is
		// no aiming while a shot flies, after the end, or before layout.
		if (mState != 0 || mFlying || mBubbleSize == 0) {
			return true;
		}
		// Offsets are measured from the launcher, one bubble above the bottom edge at the
		// horizontal centre. A touch that fails the steepness test keeps the previous aim; so does
		// a touch right on the launcher, where length is 0 and the division is never reached.
		float dx = event.getX() - mWidth / 2f;
		float dy = event.getY() - (mHeight - mBubbleSize);
		float length = (float) Math.hypot(dx, dy);
		// Only upwards, and not flatter than about six degrees.
		if (dy < -length / 10) {
			mAimX = dx / length;
			mAimY = dy / length;
		}
		// Only lifting the finger fires; down and move events just update the aim and redraw.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			mFlying = true;
			mShotX = mWidth / 2f;
			mShotY = mHeight - mBubbleSize;
			mShotDX = mAimX;
			mShotDY = mAimY;
			mHandler.post(mMove);
		}
		invalidate();
		return true;
	}

	void move() {
		// Small steps, so that a shot never passes through a bubble.
		for (int i = 0; i < 4 && mFlying; i++) {
			// Four steps of an eighth of a bubble make half a bubble per tick; the loop also ends
			// as soon as stick clears mFlying.
			mShotX += mShotDX * mBubbleSize / 8;
			mShotY += mShotDY * mBubbleSize / 8;
			// rebound off the side walls
			float min = mLeft;
			// The bounds are the centres of the outermost cells: mLeft is cellX of column 0 in a
			// row without offset, and max is cellX of column 7 in a row with it.
			float max = mLeft + mBubbleSize * (COLUMNS - 0.5f);
			if (mShotX < min || mShotX > max) {
				// Mirrors the overshoot back inside, so a centre 3 pixels left of min ends 3
				// pixels right of it.
				mShotX = mShotX < min ? 2 * min - mShotX : 2 * max - mShotX;
				mShotDX = -mShotDX;
			}
			// Reaching the centre line of row 0, or overlapping any bubble, ends the flight.
			if (mShotY <= mTop + mBubbleSize / 2 || touches()) {
				stick();
			}
		}
		invalidate();
		// The step is rescheduled only while the shot flies, so the timer chain stops by itself
		// after stick.
		if (mFlying) {
			mHandler.postDelayed(mMove, TICK);
		}
	}

	private boolean touches() {
		for (int y = 0; y < ROWS; y++) {
			for (int x = 0; x < COLUMNS; x++) {
				// Centres closer than one bubble size mean the two circles overlap.
				if (mData[x][y] != -1 && Math.hypot(cellX(x, y) - mShotX, cellY(y) - mShotY) < mBubbleSize) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The shot takes the nearest free cell; one below the last row loses. Then its group bursts if
	 * it has three or more, and whatever no longer hangs from the top falls.
	 */
	void stick() {
		mFlying = false;
		int bestX = 0;
		int bestY = 0;
		double best = Double.MAX_VALUE;
		// Row ROWS counts as always free, so a shot whose nearest free cell is below the board
		// loses. The strict < keeps the first cell found on a tie, which is the upper one and then
		// the left one.
		for (int y = 0; y <= ROWS; y++) {
			for (int x = 0; x < COLUMNS; x++) {
				double d = Math.hypot(cellX(x, y) - mShotX, cellY(y) - mShotY);
				if (d < best && (y == ROWS || mData[x][y] == -1)) {
					best = d;
					bestX = x;
					bestY = y;
				}
			}
		}
		if (bestY == ROWS) {
			end(false);
			return;
		}
		mData[bestX][bestY] = (byte) mCurrent;
		boolean[][] group = new boolean[COLUMNS][ROWS];
		// The flood fill starts from the new bubble and counts it, so two matching neighbours are
		// enough for a burst.
		if (spread(group, bestX, bestY, mCurrent) >= 3) {
			mScore += BURST_POINTS * clear(group, true);
			// Everything joined by bubbles of any colour to a row-0 cell is marked as hanging, and
			// clearing the unmarked cells drops the rest; a burst of 3 plus one unsupported bubble
			// scores 3 × 10 + 20 = 50.
			boolean[][] hanging = new boolean[COLUMNS][ROWS];
			for (int x = 0; x < COLUMNS; x++) {
				spread(hanging, x, 0, -1);
			}
			mScore += FALL_POINTS * clear(hanging, false);
		}

		// A shot that loses in the search above returns early and is not counted.
		mShots++;
		// This fires on every sixth counted shot, and push may itself end the game.
		if (mArcade && mShots % SHOTS_PER_ROW == 0) {
			push();
		}
		// After a win or a loss the launcher keeps its colours, since nothing more is shot.
		if (mState != 0) {
			return;
		}
		mCurrent = mNext;
		// The next colour is picked after the burst and fall, so it reflects the colours left; it
		// is -1 only when the board is empty.
		mNext = newColour();
		if (mNext == -1) {
			end(true);
		} else if (!has(mCurrent)) {
			// The waiting bubble's colour went with the burst.
			mCurrent = newColour();
		}
	}

	/**
	 * Marks the bubbles joined to (x, y), only those of the colour unless it is -1, and counts them.
	 */
	private int spread(boolean[][] marks, int x, int y, int colour) {
		// Cells out of range, already marked, empty or of another colour add nothing; with colour
		// -1 every bubble joins.
		if (x < 0 || x >= COLUMNS || y < 0 || y >= ROWS || marks[x][y] || mData[x][y] == -1
				|| (colour != -1 && mData[x][y] != colour)) {
			return 0;
		}
		// Marking before recursing counts each cell once and stops the recursion from bouncing
		// between neighbours.
		marks[x][y] = true;
		// The rows above and below touch this column and the one on the side it is not shifted to.
		int side = shifted(y) ? -1 : 1;
		// For a row where shifted is true, the rows above and below sit half a bubble to the
		// right, so column x touches columns x and x - 1 there; otherwise it touches x and x + 1.
		return 1 + spread(marks, x - 1, y, colour) + spread(marks, x + 1, y, colour)
				+ spread(marks, x, y - 1, colour) + spread(marks, x + side, y - 1, colour)
				+ spread(marks, x, y + 1, colour) + spread(marks, x + side, y + 1, colour);
	}

	/**
	 * Empties the non-empty cells whose mark equals marked and returns how many there were: true
	 * clears a burst group, and false clears everything not reached from the top.
	 */
	private int clear(boolean[][] marks, boolean marked) {
		int count = 0;
		for (int y = 0; y < ROWS; y++) {
			for (int x = 0; x < COLUMNS; x++) {
				if (mData[x][y] != -1 && marks[x][y] == marked) {
					mData[x][y] = -1;
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * A new random row comes in at the top; a bubble pushed below the last row loses.
	 */
	void push() {
		// The last row is checked before anything moves, so a losing push leaves the board as it
		// was.
		for (int x = 0; x < COLUMNS; x++) {
			if (mData[x][ROWS - 1] != -1) {
				end(false);
				return;
			}
		}
		for (int x = 0; x < COLUMNS; x++) {
			// Moves rows 0 to ROWS - 2 down by one; System.arraycopy copies overlapping ranges as
			// if through a temporary array, so no row is overwritten before it moves.
			System.arraycopy(mData[x], 0, mData[x], 1, ROWS - 1);
			mData[x][0] = (byte) mRandom.nextInt(ARCADE_COLOURS);
		}
		// Row y is now row y + 1, and flipping the parity gives shifted the same value for it, so
		// bubbles keep their sideways place.
		mParity ^= 1;
	}

	private boolean has(int colour) {
		for (byte[] column : mData) {
			for (byte cell : column) {
				if (cell == colour) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * A random colour of those still on the board, or -1 when it is empty.
	 */
	private int newColour() {
		// Only the first count entries are filled, each present colour once, so every colour on
		// the board is equally likely.
		int[] colours = new int[BUBBLES.length];
		int count = 0;
		for (int c = 0; c < BUBBLES.length; c++) {
			if (has(c)) {
				colours[count++] = c;
			}
		}
		return count == 0 ? -1 : colours[mRandom.nextInt(count)];
	}

	private void end(boolean won) {
		mState = won ? 1 : -1;
		// This runs for wins and losses alike; Score keeps the value only if it beats the best.
		Score.saveScore(getContext(), mScore);
		if (!mArcade) {
			// Level play returns to the tiles once the end has been shown.
			final Activity activity = (Activity) getContext();
			// RESULT_OK tells MainActivity to open the next level; the cast needs this view to sit
			// in an Activity.
			activity.setResult(won ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
			// Waits 1.5 s so the end text drawn by onDraw can be seen before the activity closes.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					activity.finish();
				}
			}, 1500);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mBackground, null, new RectF(0, 0, mWidth, mHeight), mPaint);
		for (int y = 0; y < ROWS; y++) {
			for (int x = 0; x < COLUMNS; x++) {
				if (mData[x][y] != -1) {
					drawBubble(canvas, mData[x][y], cellX(x, y), cellY(y), mBubbleSize);
				}
			}
		}

		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(mBubbleSize / 2);
		paint.setAntiAlias(true);
		// the bottom line: a bubble that sticks below it loses
		float bottom = mTop + mBubbleSize * ROWS;
		canvas.drawLine(0, bottom, mWidth, bottom, paint);
		canvas.drawText("Score: " + mScore, mLeft, mTop - mBubbleSize / 4, paint);

		if (mState == 0) {
			float launcherX = mWidth / 2f;
			float launcherY = mHeight - mBubbleSize;
			// The aim line is two bubbles long along the unit aim vector.
			canvas.drawLine(launcherX, launcherY, launcherX + mAimX * mBubbleSize * 2, launcherY + mAimY * mBubbleSize * 2, paint);
			if (mFlying) {
				drawBubble(canvas, mCurrent, mShotX, mShotY, mBubbleSize);
			} else {
				drawBubble(canvas, mCurrent, launcherX, launcherY, mBubbleSize);
			}
			// The waiting colour is drawn at half size, two bubbles right of the launcher.
			drawBubble(canvas, mNext, launcherX + mBubbleSize * 2, launcherY, mBubbleSize / 2);
		} else {
			String text = mState > 0 ? "You Win!" : "Game Over";
			paint.setColor(Color.YELLOW);
			paint.setTextSize(mBubbleSize);
			float width = paint.measureText(text);
			// The measured width centres the text horizontally, and mHeight / 2 is its baseline.
			canvas.drawText(text, mWidth / 2 - width / 2, mHeight / 2, paint);
		}
	}

	private void drawBubble(Canvas canvas, int colour, float x, float y, float size) {
		// Scales the colour's bitmap into a size-by-size square centred on (x, y); colour must be
		// 0 to 7.
		canvas.drawBitmap(mBubbles[colour], null, new RectF(x - size / 2, y - size / 2, x + size / 2, y + size / 2), mPaint);
	}
}
