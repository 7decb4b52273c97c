/*
 * Holds app-wide static values: splash codes, an image counter, and two shared bitmaps.
 */
package com.garlevel.prosketcher;

import android.graphics.Bitmap;

public class Constant {
	
	
	public static final int 
	SPLASH_START = 0,
	SPLASH_STOP=0;
	
	

	
	public static int IMAGE_NUMBER=0;
	  
	public static Bitmap resultImage;
	public static Bitmap storedBitmap;
	
}
