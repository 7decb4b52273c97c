package com.garlevel.prosketcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppOnProccesingEngineTest {

	private static final int WHITE = 0xffffffff;

	@Test
	public void dodgeSketchesOfFlatColour() {
		// R 100, G 150, B 200: gray 150, its inverse 105 is the blur, 150 * 255 / 151 = 253.
		Bitmap flat = image(4, 4, 0xff6496c8);
		assertAll(0xfffdfdfd, AppOnProccesingEngine.processBlackNWhileSketch(flat));
		// Luma 140, so each channel moves by 253 - 140 = 113, capped at 255.
		assertAll(0xffd5ffff, AppOnProccesingEngine.processColoredSketch(flat));
		// The box mean keeps red 100 as the blur: 150 * 255 / 156 = 245.
		assertAll(0xfff5f5f5, AppOnProccesingEngine.processSmoothSketch(flat));
	}

	@Test
	public void colouredSketchClampsChannelsBelowZero() {
		// Green amid white: its mask is far below its luma 150, so red and blue fall to 0.
		int[] colors = new int[5 * 5];
		Arrays.fill(colors, WHITE);
		colors[12] = 0xff00ff00;
		int centre = pixels(AppOnProccesingEngine.processColoredSketch(image(5, 5, colors)))[12];
		assertEquals(0xff000000, centre & 0xffff00ff);
	}

	@Test
	public void sobelEdgeIsDarkAndNeverOverflows() {
		int[] halves = new int[8 * 8];
		for (int i = 0; i < halves.length; i++) {
			halves[i] = i % 8 < 4 ? 0xff000000 : WHITE;
		}
		int[] expected = new int[8 * 8];
		Arrays.fill(expected, WHITE);
		// Columns 3 and 4 of the visited rows 1..5 have gradients 1020 and 0, magnitude 980, the
		// maximum; 980 / 3 would overflow, 980 / 4 gives 255 - 245.
		for (int row = 1; row <= 5; row++) {
			expected[row * 8 + 3] = 0xff0a0a0a;
			expected[row * 8 + 4] = 0xff0a0a0a;
		}
		assertArrayEquals(expected, pixels(AppOnProccesingEngine.getSobelEgdeDetectionSketch(image(8, 8, halves))));
	}

	@Test
	public void robertsCrossKeepsLargerDiagonalDifference() {
		Bitmap edge = image(2, 2, 0xff000000, WHITE, 0xff000000, WHITE);
		assertArrayEquals(new int[] { WHITE, 0, 0, 0 }, pixels(AppOnProccesingEngine.getEgdeDetectionSketch(edge)));
		// Red minus blue: the blue channel's -255 stays 0 and does not borrow from green.
		Bitmap redOverBlue = image(2, 2, 0xffff0000, 0xff000000, 0xff000000, 0xff0000ff);
		assertArrayEquals(new int[] { 0xffff0000, 0, 0, 0 }, pixels(AppOnProccesingEngine.getEgdeDetectionSketch(redOverBlue)));
	}

	@Test
	public void meshDrawsOnlyNegativeLaplacianResponses() {
		// Blue 30 gives gray 20; a centre of 0 gives -80, drawn as 120 - 80, and a stronger -680
		// from blue 255 is black. The frame stays black.
		int[] expected = { 0xff000000, 0xff000000, 0xff000000, 0xff000000, 0xff282828, 0xff000000, 0xff000000,
				0xff000000, 0xff000000 };
		int[] dip = new int[9];
		Arrays.fill(dip, 30);
		dip[4] = 0;
		assertArrayEquals(expected, pixels(AppOnProccesingEngine.convolution(image(3, 3, dip))));
		Arrays.fill(dip, 255);
		dip[4] = 0;
		expected[4] = 0xff000000;
		assertArrayEquals(expected, pixels(AppOnProccesingEngine.convolution(image(3, 3, dip))));
		expected[4] = WHITE;
		assertArrayEquals(expected, pixels(AppOnProccesingEngine.convolution(image(3, 3, 0xff00001e))));
	}

	@Test
	public void oilPaintTakesMeanOfMostCommonIntensity() {
		// Gray 10 and 12 share bucket 0; at the right end the tie goes to the bucket counted first.
		Bitmap strip = image(3, 1, 0xff0a0a0a, 0xff0c0c0c, WHITE);
		assertArrayEquals(new int[] { 0xff0b0b0b, 0xff0b0b0b, 0xff0c0c0c },
				pixels(AppOnProccesingEngine.applyOilPaint(strip, null, 1)));
	}

	@Test
	public void pixelHelpers() {
		assertEquals(5, AppOnProccesingEngine.approx_distance(-4, 3));
		assertEquals(5, AppOnProccesingEngine.sqrt(35));
		assertEquals(0, AppOnProccesingEngine.sqrt(-1));
		assertEquals(0x141414, AppOnProccesingEngine.getGrayPixel(0xff0a141e));
		assertEquals(0xefdfcf, AppOnProccesingEngine.getInvertPixel(0xff102030));
	}

	private static Bitmap image(int w, int h, int... colors) {
		if (colors.length == 1) {
			int colour = colors[0];
			colors = new int[w * h];
			Arrays.fill(colors, colour);
		}
		return Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
	}

	private static void assertAll(int expected, Bitmap bitmap) {
		int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
		Arrays.fill(all, expected);
		assertArrayEquals(all, pixels(bitmap));
	}

	/** The bitmap's pixels, row by row. */
	public static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}
}
