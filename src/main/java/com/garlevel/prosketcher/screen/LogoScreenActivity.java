/*
 * Splash screen that prepares GlobalStorage, restores the saved picture number into
 * ResultScreenActivity, and after three seconds hands off to SplashScreenActivity.
 */
package com.garlevel.prosketcher.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garlevel.prosketcher.Constant;
import com.garlevel.prosketcher.util.GlobalStorage;

public class LogoScreenActivity extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Storage is initialised before the read below, which depends on it.
		GlobalStorage.getInstance().init(LogoScreenActivity.this);

		final SplashHandler mHandler = new SplashHandler();

		setContentView(R.layout.logoscreen);

		Message msg = new Message();
		msg.what = Constant.SPLASH_START;

		Object object = GlobalStorage.getInstance().getValue("Image"); 
        if(object != null) {
        	// The stored value is cast to Integer, so anything else kept under "Image" throws
        	// here; when nothing is stored, picture_number keeps its current value.
        	ResultScreenActivity.picture_number=(Integer)object;
        }

		// The handler is bound to the main thread's looper, so after 3000 ms handleMessage opens
		// the next screen and finishes this one, keeping it off the back stack.
		mHandler.sendMessageDelayed(msg, 3000);
	}

	private class SplashHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constant.SPLASH_START:
					Intent i = new Intent();
					i.setClass(LogoScreenActivity.this, SplashScreenActivity.class);
					startActivity(i);
					LogoScreenActivity.this.finish();
					break;
			}
		}
	}

}
