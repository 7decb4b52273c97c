/*
 * Exercises the main screen's two picture sources, camera and gallery, and its rate button. A
 * camera result is handed over directly, while a gallery pick is loaded through a job, so those
 * tests wait with Jobs before checking the stored picture or the started screen. Gallery tests
 * feed a PNG written to the cache directory back through the chooser's result.
 */
package com.garlevel.prosketcher.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import com.garlevel.prosketcher.Constant;
import com.inmobi.androidsdk.IMAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private ProSketchActivity activity;

	@Before
	public void setUp() {
		// Cleared so that a test sees only the picture its own flow stored.
		Constant.storedBitmap = null;
		activity = Robolectric.buildActivity(ProSketchActivity.class).setup().get();
	}

	@Test
	public void cameraPictureOpensEffectsScreen() {
		activity.findViewById(R.id.camerabutton).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", request.intent.getAction());

		Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		// The camera returns the picture in the data extra, and it is stored as that same object,
		// unscaled.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		assertSame(picture, Constant.storedBitmap);
		// The effects screen starts at once, with no job to wait for.
		assertEquals(EffectScreenActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void galleryPictureIsLoadedAndScaledToScreenWidth() throws Exception {
		pick(Uri.fromFile(picture()));

		assertEquals(EffectScreenActivity.class.getName(), Jobs.nextScreen(activity).getComponent().getClassName());
		assertEquals(320, Constant.storedBitmap.getWidth());
		// Scaling 640 by 40 to 320 wide keeps the 16 to 1 ratio, so the height becomes 20.
		assertEquals(20, Constant.storedBitmap.getHeight());
	}

	@Test
	public void galleryUriWithoutMediaRowIsLoadedFromItsPath() throws Exception {
		Uri uri = Uri.fromFile(picture());
		RoboCursor noRow = new RoboCursor();
		// A cursor with no rows for the URI makes the screen load from the file path, and the
		// cursor is still expected to be closed.
		noRow.setResults(new Object[0][]);
		shadowOf(activity.getContentResolver()).setCursor(uri, noRow);

		pick(uri);

		assertEquals(EffectScreenActivity.class.getName(), Jobs.nextScreen(activity).getComponent().getClassName());
		assertTrue(noRow.getCloseWasCalled());
	}

	@Test
	public void missingGalleryFileShowsAttentionDialog() throws Exception {
		pick(Uri.fromFile(new File(activity.getCacheDir(), "missing.png")));

		AlertDialog dialog = Jobs.attentionDialog();
		assertEquals("Attention", shadowOf(dialog).getTitle().toString());
		// No screen starts after a failed load.
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rateOpensStorePageAndBannerIsShown() {
		activity.findViewById(R.id.rateButton).performClick();
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.garlevel.prosketcher.screen",
				rate.getDataString());

		ViewGroup banner = (ViewGroup) activity.findViewById(R.id.advertiselayout);
		// The banner's first child is the ad view.
		assertTrue(banner.getChildAt(0) instanceof IMAdView);
	}

	private File picture() throws Exception {
		File file = new File(activity.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(file);
		// Only the size matters; the pixels are left blank.
		Bitmap.createBitmap(640, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private void pick(Uri uri) {
		activity.findViewById(R.id.galleryButton).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The picker is wrapped in a chooser, so the GET_CONTENT intent sits in its EXTRA_INTENT.
		Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
		assertEquals("image/*", target.getType());
		// startActivityForResult also lists the chooser among plain starts; taking it here leaves
		// only what the result leads to for the later checks.
		shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
	}
}
