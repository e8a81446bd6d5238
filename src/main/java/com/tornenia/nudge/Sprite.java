package com.tornenia.nudge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

/**
 * An image scaled to a width, keeping its shape; or an animated sheet whose frames lie in
 * columns, left to right and then row by row, and that runs through all its frames in one cycle.
 */
public class Sprite {
	final Bitmap bitmap;
	final int columns, rows, frames, cycleMs;
	/** One frame's size on the screen. */
	final float width, height;
	final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	final Rect src = new Rect();
	final RectF dst = new RectF();
	int frame = 0;
	boolean paused = false;
	long cycleStart = SystemClock.uptimeMillis();

	public Sprite(Bitmap bitmap, float width) {
		this(bitmap, width, 1, 1, 1);
	}

	public Sprite(Bitmap bitmap, float frameWidth, int columns, int frames, int cycleMs) {
		this.bitmap = bitmap;
		this.columns = columns;
		this.rows = (frames + columns - 1) / columns;
		this.frames = frames;
		this.cycleMs = cycleMs;
		width = frameWidth;
		height = frameWidth * (bitmap.getHeight() / rows) / (bitmap.getWidth() / columns);
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	/** Draws the current frame with its top-left corner at (x, y). */
	public void draw(Canvas canvas, float x, float y) {
		draw(canvas, x, y, paint);
	}

	void draw(Canvas canvas, float x, float y, Paint paint) {
		if (!paused) {
			frame = (int) ((SystemClock.uptimeMillis() - cycleStart) * frames / cycleMs % frames);
		}
		int w = bitmap.getWidth() / columns, h = bitmap.getHeight() / rows;
		int left = frame % columns * w, top = frame / columns * h;
		src.set(left, top, left + w, top + h);
		dst.set(x, y, x + width, y + height);
		canvas.drawBitmap(bitmap, src, dst, paint);
	}

	/** Runs the animation on from the frame it shows. */
	public void Play() {
		if (paused) {
			paused = false;
			cycleStart = SystemClock.uptimeMillis() - (long) frame * cycleMs / frames;
		}
	}

	/** Holds the animation on one frame until Play. */
	public void PauseOn(int frame) {
		paused = true;
		this.frame = frame;
	}

	public boolean isPaused() {
		return paused;
	}
}
