/*
 * Covers the result screen's three menu actions, save, share and send, on an 8 by 8 blue picture,
 * along with the counter that numbers saved files and the key handling that frees the picture.
 * Setup sets the counter to 3, so file names end in _3, and gives GlobalStorage the application
 * context before any screen reads or writes it. Written pictures are decoded back and checked for
 * blue with some slack. Share and send are also checked with both the mobile and wifi networks
 * reported missing.
 */
package com.garlevel.prosketcher.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.garlevel.prosketcher.Constant;
import com.garlevel.prosketcher.facebook.Facebook;
import com.garlevel.prosketcher.util.GlobalStorage;
import com.inmobi.androidsdk.IMAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

	private ResultScreenActivity activity;

	@Before
	public void setUp() {
		GlobalStorage.getInstance().init(RuntimeEnvironment.getApplication());
		// The counter is static, so each test sets it to keep file names predictable.
		ResultScreenActivity.picture_number = 3;
		Constant.resultImage = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		Constant.resultImage.eraseColor(Color.BLUE);
		Robolectric.buildActivity(ProSketchActivity.class).setup();
		activity = Robolectric.buildActivity(ResultScreenActivity.class).setup().get();
	}

	@Test
	public void saveWritesPictureAndCounterSurvivesRestart() throws Exception {
		assertTrue(((ViewGroup) activity.findViewById(R.id.resultScreenAd)).getChildAt(0) instanceof IMAdView);
		File saved = new File(Environment.getExternalStorageDirectory(), "ProSketch/ProSketcher_3.jpeg");

		// Menu item 0 is save, and it returns true when handled.
		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(0)));

		assertEquals("Image Saved at " + saved.getPath(), Jobs.toast());
		assertBluePicture(BitmapFactory.decodeFile(saved.getPath()));
		// Saving moves the counter on by one.
		assertEquals(4, ResultScreenActivity.picture_number);

		// A new process: the counter starts at 1 and the storage is read afresh.
		ResultScreenActivity.picture_number = 1;
		// Clearing the singleton's field by reflection drops its preferences, so init must run
		// again before use.
		Field instance = GlobalStorage.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Robolectric.buildActivity(LogoScreenActivity.class).setup();
		// The logo screen brings 4 back from storage, which shows that saving also stored the new
		// counter.
		assertEquals(4, ResultScreenActivity.picture_number);
	}

	@Test
	public void shareOnFacebookPostsPicture() throws Exception {
		File posts = new File(Facebook.POST_FOLDER, "me/photos");
		File[] old = posts.listFiles();
		// Earlier posts are deleted, so the expected 1.jpeg can only be this test's post.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}

		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(1)));

		assertEquals("Image uploaded on Facebook.", Jobs.toast());
		assertBluePicture(BitmapFactory.decodeFile(new File(posts, "1.jpeg").getPath()));
		// The post's caption is kept beside the picture in a text file.
		assertTrue(new String(Files.readAllBytes(new File(posts, "1.txt").toPath()), "UTF-8")
				.startsWith("Created using Prosketcher Android"));
	}

	@Test
	public void sentToOffersSavedPictureToOtherApps() throws Exception {
		// The public directory is pointed at external storage so that the sent file's path can be
		// checked.
		ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

		assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(2)));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The send copy is also numbered by the counter, still 3 because nothing was saved.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ProSketch/Send_Image_3.jpeg").getPath(),
				stream.getPath());
		assertBluePicture(BitmapFactory.decodeFile(stream.getPath()));
	}

	@Test
	public void shareAndSendNeedConnection() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With both networks reported missing, share and send return false.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(1)));
		assertEquals("Please Check your connection", Jobs.toast());
		assertFalse(activity.onOptionsItemSelected(new RoboMenuItem(2)));
		// Send is checked only for starting nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void backFreesResultPicture() {
		Bitmap result = Constant.resultImage;
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNull(Constant.resultImage);
		assertTrue(result.isRecycled());
	}

	private static void assertBluePicture(Bitmap picture) {
		assertArrayEquals(new int[] { 8, 8 }, new int[] { picture.getWidth(), picture.getHeight() });
		int pixel = picture.getPixel(4, 4);
		// JPEG is lossy, so the channels get a margin of 8 rather than exact values; the hex
		// string is the failure message.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) < 8 && Color.green(pixel) < 8 && Color.blue(pixel) > 247);
	}
}
