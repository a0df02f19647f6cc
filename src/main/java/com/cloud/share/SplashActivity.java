/*
 * Shows the splash layout for two seconds, then opens MainActivity and finishes so that back does
 * not return to the splash.
 */
package com.cloud.share;

import adrt.ADRTLogCatReader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

public class SplashActivity extends Activity {

	private SplashCountDownTimer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ADRTLogCatReader.onContext(this, "com.aide.ui");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getWindow().setStatusBarColor(Color.parseColor("#FFFFFFFF"));
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		
		// The timer runs 2000 ms in total with 1000 ms ticks. onTick does nothing, so only
		// onFinish has an effect.
		timer = new SplashCountDownTimer(2000, 1000);
		timer.start();
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps onFinish from firing, so leaving before the two seconds end does not
		// launch MainActivity.
		timer.cancel();
		super.onDestroy();
	}

	class SplashCountDownTimer extends CountDownTimer {

		SplashCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long p1) {}

		@Override
		public void onFinish() {
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			finish();
		}

	}

}
