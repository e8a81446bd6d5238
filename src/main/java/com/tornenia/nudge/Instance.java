package com.tornenia.nudge;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A sprite at a position that moves by its speed each step. In world coordinates (world true)
 * it is drawn through the screen's camera and origin; otherwise x and y are screen px.
 */
public class Instance {
	public float x, y, speedx, speedy, accelerationy;
	public Sprite sprite;
	final Screen screen;
	final boolean world;
	final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public Instance(Sprite sprite, float x, float y, Screen screen, boolean world) {
		this.sprite = sprite;
		this.x = x;
		this.y = y;
		this.screen = screen;
		this.world = world;
	}

	public float getWidth() {
		return sprite.getWidth();
	}

	public float getHeight() {
		return sprite.getHeight();
	}

	/** One step: acceleration into speed, then speed into position. */
	public void Update() {
		speedy += accelerationy;
		x += speedx;
		y += speedy;
	}

	public void draw(Canvas canvas) {
		sprite.draw(canvas, screenX(), screenY(), paint);
	}

	float screenX() {
		return world ? screen.ScreenX(x) : x;
	}

	float screenY() {
		return world ? screen.ScreenY(y) : y;
	}
}
