package com.garlevel.prosketcher.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garlevel.prosketcher.Constant;

public class SplashScreenActivity extends Activity {
	SplashHandler mHandler;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mHandler = new SplashHandler();
		 setContentView(R.layout.splash);
		
		Message msg = new Message();
		msg.what = Constant.SPLASH_STOP;
		// The message fires after one second; the handler then opens ProSketchActivity.
		mHandler.sendMessageDelayed(msg, 1000);
	}

	protected void onDestroy() {
		// Back during the splash destroys it, and the pending message must not open the main
		// screen then.
		mHandler.removeMessages(Constant.SPLASH_STOP);
		super.onDestroy();
	}

	private class SplashHandler extends Handler {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.SPLASH_STOP:

				Intent intent = new Intent().setClass(
						SplashScreenActivity.this, ProSketchActivity.class);
				startActivity(intent);
				// Finishing removes the splash so Back cannot return to it.
				finish();
				break;

			}
		}
	}

}
