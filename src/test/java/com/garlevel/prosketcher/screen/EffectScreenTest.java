package com.garlevel.prosketcher.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import com.inmobi.androidsdk.IMAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EffectScreenTest {

	private Bitmap picture;
	private EffectScreenActivity activity;

	@Before
	public void setUp() {
		int[] colors = new int[8 * 8];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = 0xff000000 | (i * 4 << 16) | ((i % 8) * 30 << 8) | (255 - i * 3);
		}
		picture = Bitmap.createBitmap(colors, 8, 8, Bitmap.Config.ARGB_8888);
		Constant.storedBitmap = picture;
		Robolectric.buildActivity(ProSketchActivity.class).setup();
		activity = Robolectric.buildActivity(EffectScreenActivity.class).setup().get();
	}

	@Test
	public void eachEffectOpensResultScreenWithProcessedPicture() throws Exception {
		assertTrue(((ViewGroup) activity.findViewById(R.id.effectScreenAd)).getChildAt(0) instanceof IMAdView);

		assertEffect(R.id.pecilsketch, AppOnProccesingEngine.processBlackNWhileSketch(picture));
		assertEffect(R.id.colorsketch, AppOnProccesingEngine.processColoredSketch(picture));
		assertEffect(R.id.edgesketch, AppOnProccesingEngine.getSobelEgdeDetectionSketch(picture));
		assertEffect(R.id.meshsketch, AppOnProccesingEngine.convolution(picture));
		Intent result = assertEffect(R.id.smoothsketch, AppOnProccesingEngine.processSmoothSketch(picture));

		ImageView shown = (ImageView) Robolectric.buildActivity(ResultScreenActivity.class, result).setup().get()
				.findViewById(R.id.resultImageView);
		assertSame(Constant.resultImage, ((BitmapDrawable) shown.getDrawable()).getBitmap());
	}

	@Test
	public void oilPaintUsesDraggedBrushSizeOnYes() throws Exception {
		AlertDialog dialog = openBrushSizeDialog();
		TextView label = (TextView) dialog.findViewById(R.id.progress_label);
		assertEquals("Brush Size: 2", label.getText().toString());

		SeekBar seekBar = (SeekBar) dialog.findViewById(R.id.size_change);
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3, true);
		assertEquals("Brush Size: 4", label.getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(ResultScreenActivity.class.getName(), Jobs.nextScreen(activity).getComponent().getClassName());
		assertSamePixels(AppOnProccesingEngine.applyOilPaint(picture, activity, 4), Constant.resultImage);
	}

	@Test
	public void oilPaintQueuesNothingOnNo() throws Exception {
		openBrushSizeDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Jobs.idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void anyKeyFreesResultPicture() {
		Bitmap result = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		Constant.resultImage = result;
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
		assertSamePixels(expected, Constant.resultImage);
		return result;
	}

	private static void assertSamePixels(Bitmap expected, Bitmap actual) {
		assertArrayEquals(pixels(expected), pixels(actual));
	}

	private static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}
}
