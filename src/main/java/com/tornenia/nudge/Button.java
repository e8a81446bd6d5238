package com.tornenia.nudge;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.MotionEvent;

/** An Instance that is a control: it knows whether a touch falls on it, and can be tinted. */
public class Button extends Instance {

	public Button(Sprite sprite, float x, float y, Screen screen, boolean world) {
		super(sprite, x, y, screen, world);
	}

	public boolean isTouched(MotionEvent event) {
		return event.getX() >= screenX() && event.getX() <= screenX() + getWidth()
				&& event.getY() >= screenY() && event.getY() <= screenY() + getHeight();
	}

	/** Tints the button half-way to the colour until LowLight. */
	public void Highlight(int colour) {
		paint.setColorFilter(new PorterDuffColorFilter(colour & 0xFFFFFF | 0x80000000, PorterDuff.Mode.SRC_ATOP));
	}

	public void LowLight() {
		paint.setColorFilter(null);
	}
}
