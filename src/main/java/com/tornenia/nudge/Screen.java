package com.tornenia.nudge;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The engine's activity: one full-screen view that the game draws on, driven by a loop on the
 * main thread. A game overrides the hooks Start, Step, Draw, onTouch, BackPressed and
 * onAccelerometer.
 */
public class Screen extends Activity implements SensorEventListener {
	/** Holds the game's view (filling it), the banner and any text box the game adds. */
	public FrameLayout layout;
	public Activity activity;
	public String BANNER_AD_UNIT_ID = "";
	/** The world position that ScreenX and ScreenY map to the screen's origin. */
	public float cameraX = 0, cameraY = 0;

	/** About 30 steps a second. */
	static final int STEP_MS = 33;
	int origin = 0;
	boolean started = false;
	View view;
	SensorManager sensorManager;
	final Handler handler = new Handler(Looper.getMainLooper());
	final Runnable loop = new Runnable() {
		public void run() {
			if (started) {
				Step();
				view.invalidate();
			}
			handler.postDelayed(this, STEP_MS);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		view = new View(this) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (!started && w > 0 && h > 0) {
					started = true;
					Start();
				}
			}

			@Override
			protected void onDraw(Canvas canvas) {
				Draw(canvas);
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				onTouch(event.getX(), event.getY(), event);
				return true;
			}
		};
		layout = new FrameLayout(this);
		layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(loop);
		handler.post(loop);
		if (sensorManager != null) {
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(loop);
		if (sensorManager != null) {
			sensorManager.unregisterListener(this);
		}
	}

	@Override
	public void onBackPressed() {
		BackPressed();
	}

	/** From now on, while the activity is resumed, accelerometer readings go to onAccelerometer. */
	public void initialiseAccelerometer() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		onAccelerometer(new PointF(event.values[0], event.values[1]));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Adds a banner at the bottom of the screen when BANNER_AD_UNIT_ID is set. */
	public void showBanner() {
		if (BANNER_AD_UNIT_ID.length() > 0) {
			AdView banner = new AdView(this);
			banner.setAdSize(AdSize.BANNER);
			banner.setAdUnitId(BANNER_AD_UNIT_ID);
			layout.addView(banner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
			banner.loadAd(new AdRequest.Builder().build());
		}
	}

	public int ScreenWidth() {
		return view.getWidth();
	}

	public int ScreenHeight() {
		return view.getHeight();
	}

	public float dpToPx(float dp) {
		return dp * getResources().getDisplayMetrics().density;
	}

	/** 0: world y grows downward from the top, as on the screen; 1: upward from the bottom. */
	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public float ScreenX(float worldX) {
		return worldX - cameraX;
	}

	public float ScreenY(float worldY) {
		return origin == 1 ? ScreenHeight() - (worldY - cameraY) : worldY - cameraY;
	}

	/** Runs once, when the game's view first has its size. */
	public void Start() {
	}

	/** Runs about 30 times a second while the activity is resumed, before each redraw. */
	public void Step() {
	}

	public void Draw(Canvas canvas) {
	}

	public void onTouch(float x, float y, MotionEvent event) {
	}

	public void BackPressed() {
	}

	public void onAccelerometer(PointF vector) {
	}
}
