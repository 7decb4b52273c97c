/*
 * Drives the effects screen under Robolectric with a fixed 8 by 8 picture and checks that each
 * effect button opens the result screen with exactly the pixels the processing engine gives for
 * that picture. The oil paint effect's brush size dialog is checked for both of its answers. Two
 * tests cover a request still running when the activity is recreated: the new instance takes over
 * the request and its progress dialog, and a dismissal through the old instance still closes the
 * new dialog. Jobs is used wherever work crosses to the worker thread and back to the main looper.
 */
package com.garlevel.prosketcher.screen;

import static com.garlevel.prosketcher.AppOnProccesingEngineTest.pixels;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garlevel.prosketcher.AppOnProccesingEngine;
import com.garlevel.prosketcher.Constant;
import com.garlevel.prosketcher.ImageProcessController;
import com.garlevel.prosketcher.controller.JobRequestQueue;
import com.garlevel.prosketcher.controller.RequestObject;
import com.inmobi.androidsdk.IMAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EffectScreenTest {

	private Bitmap picture;
	private ActivityController<EffectScreenActivity> controller;
	private EffectScreenActivity activity;

	@Before
	public void setUp() {
		int[] colors = new int[8 * 8];
		for (int i = 0; i < colors.length; i++) {
			// Red grows with the index, green with the column, and blue falls, so neighbouring
			// pixels differ; at index 63 red is 252, green 210 and blue 66, each within 0 to 255,
			// so no channel spills into the next.
			colors[i] = 0xff000000 | (i * 4 << 16) | ((i % 8) * 30 << 8) | (255 - i * 3);
		}
		picture = Bitmap.createBitmap(colors, 8, 8, Bitmap.Config.ARGB_8888);
		// The picture is put in place before the effects screen is built.
		Constant.storedBitmap = picture;
		Robolectric.buildActivity(ProSketchActivity.class).setup();
		controller = Robolectric.buildActivity(EffectScreenActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void eachEffectOpensResultScreenWithProcessedPicture() throws Exception {
		// The ad container's first child is the ad view.
		assertTrue(((ViewGroup) activity.findViewById(R.id.effectScreenAd)).getChildAt(0) instanceof IMAdView);

		assertEffect(R.id.pecilsketch, AppOnProccesingEngine.processBlackNWhileSketch(picture));
		assertEffect(R.id.colorsketch, AppOnProccesingEngine.processColoredSketch(picture));
		assertEffect(R.id.edgesketch, AppOnProccesingEngine.getSobelEgdeDetectionSketch(picture));
		assertEffect(R.id.meshsketch, AppOnProccesingEngine.convolution(picture));
		// Only the last intent is kept, to open the result screen from it.
		Intent result = assertEffect(R.id.smoothsketch, AppOnProccesingEngine.processSmoothSketch(picture));

		ImageView shown = (ImageView) Robolectric.buildActivity(ResultScreenActivity.class, result).setup().get()
				.findViewById(R.id.resultImageView);
		// The result screen shows the very bitmap object left in Constant.resultImage, not just
		// equal pixels.
		assertSame(Constant.resultImage, ((BitmapDrawable) shown.getDrawable()).getBitmap());
	}

	@Test
	public void oilPaintUsesDraggedBrushSizeOnYes() throws Exception {
		AlertDialog dialog = openBrushSizeDialog();
		TextView label = (TextView) dialog.findViewById(R.id.progress_label);
		// With the seek bar untouched, the label reads 2.
		assertEquals("Brush Size: 2", label.getText().toString());

		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.size_change);
		// Progress 3 shows as 4: the label is progress plus one, and that value is the brush size
		// expected in the result below.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3, true);
		assertEquals("Brush Size: 4", label.getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ResultScreenActivity.class.getName(), Jobs.nextScreen(activity).getComponent().getClassName());
		assertSamePixels(AppOnProccesingEngine.applyOilPaint(picture, activity, 4), Constant.resultImage);
	}

	@Test
	public void oilPaintQueuesNothingOnNo() throws Exception {
		openBrushSizeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling gives a queued job time to report back, so finding no started screen shows that
		// nothing was queued.
		Jobs.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void runningRequestIsKeptAcrossConfigurationChange() throws Exception {
		final CountDownLatch gate = new CountDownLatch(1);
		// Context 500 gets a handler that blocks until the gate opens, which keeps the request
		// running across the recreation.
		JobRequestQueue.getInstance().registerHandler(500, new ImageProcessController() {
			@Override
			public void processRequest(RequestObject request) throws Exception {
				gate.await(5, TimeUnit.SECONDS);
			}
		});
		RequestObject request = new RequestObject(500, 0);
		request.setParentActivity(activity);
		JobRequestQueue.getInstance().addJob(request);
		// Polls for up to five seconds until the activity has a running request to hand on to its
		// next instance.
		for (int i = 0; i < 500 && activity.onRetainNonConfigurationInstance() == null; i++) {
			Thread.sleep(10);
		}

		EffectScreenActivity recreated = controller.recreate().get();
		Jobs.idle();
		// The request's parent now points at the new instance, which shows a progress dialog of
		// its own.
		assertSame(recreated, request.getParentActivity());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		gate.countDown();
		Jobs.idle();
		// Releasing the gate lets the request finish, and its dismissal reaches the new instance's
		// dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void requestEndingWhileRecreatingDismissesTheNewInstancesDialog() throws Exception {
		RequestObject request = new RequestObject(500, 0);
		request.setParentActivity(activity);
		// The request is never queued; the test calls the dialog methods itself.
		activity.showProgressDialog(request);
		Jobs.idle();

		controller.recreate();
		// The worker took the old instance as parent before the new one rebound the request.
		activity.dismissDialog();
		Jobs.idle();

		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		// The latest dialog belongs to the new instance, and the call through the old instance has
		// closed it.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anyKeyFreesResultPicture() {
		Bitmap result = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		Constant.resultImage = result;
		// The menu key, not back, shows that any key frees the picture.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertNull(Constant.resultImage);
		assertTrue(result.isRecycled());
	}

	private AlertDialog openBrushSizeDialog() {
		activity.findViewById(R.id.oilpaint).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Brush Size", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	private Intent assertEffect(int button, Bitmap expected) throws Exception {
		activity.findViewById(button).performClick();
		Intent result = Jobs.nextScreen(activity);
		assertEquals(ResultScreenActivity.class.getName(), result.getComponent().getClassName());
		// Compared pixel by pixel, since the expected bitmap comes from a separate run of the same
		// effect.
		assertSamePixels(expected, Constant.resultImage);
		return result;
	}

	private static void assertSamePixels(Bitmap expected, Bitmap actual) {
		assertArrayEquals(pixels(expected), pixels(actual));
	}
}
