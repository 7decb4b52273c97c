/*
 * Runs the image job chosen by a request's process id on the job queue's worker and writes the
 * result back into the request's param. Before any effect, a bitmap wider than the screen is
 * scaled down evenly so its width fits the screen. Loading decodes a file path and applies the
 * same fit, and saving writes the bitmap as a JPEG under external storage and replaces the param
 * with that file's path. Anything processRequest throws reaches handleException or handleError
 * through the queue, and both show the message in a dialog on the request's activity.
 */
package com.garlevel.prosketcher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.garlevel.prosketcher.adaptor.ProcessHandler;
import com.garlevel.prosketcher.controller.RequestObject;
import com.garlevel.prosketcher.screen.ResultScreenActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 
 * @description This class is used to initiate all the effects process.
 * 
 */
public class ImageProcessController implements ProcessHandler {

	
	/**
	 * Process ids matched against the request's processId; every id except LOAD_IMAGE_FROM_FILE
	 * expects a Bitmap param, so the bitmap given to SAVE_IMAGE is scaled to screen width as well.
	 */
	public static final int PENCIL_SKETCH = 0;
	public static final int COLOR_SKETCH = 1;
	public static final int EDGE_SKETCH = 2;
	public static final int MESH_SKETCH = 3;
	public static final int SMOOTH_SKETCH = 4;
	public static final int OIL_SKETCH = 5;
	public static final int SAVE_IMAGE = 6;
	public static final int LOAD_IMAGE_FROM_FILE = 7;

	public static float MAX_SIZE_BITMAP= 500.0f;

	@Override
	public void processRequest(RequestObject requestObject) throws Exception {
		int processId = requestObject.getProcessId();
		Bitmap bmp = null;
		String imgUrl =null;
		if(processId != LOAD_IMAGE_FROM_FILE){
			bmp = (Bitmap) requestObject.getParam();
			// A result of 0 means the bitmap already fits the screen width; otherwise it is the
			// percentage to keep, applied to both axes. For a 1440-pixel-wide bitmap on a
			// 1080-pixel screen it is 75, so scaleWidth is (1440 * 75 / 100) / 1440 = 0.75 and the
			// output is 1080 wide. The parent activity must be an Activity, since its display
			// width is read.
			float resizePersent =getRescaledBitmap(bmp, (Activity)requestObject.getParentActivity());
			if(resizePersent > 0){
				// get current size
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				// calculate the scale
				float scaleWidth = (width * resizePersent / 100) / width;
				float scaleHeight = (height *resizePersent/ 100)/ height ;
				// createa matrix for the manipulation
				Matrix matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix,true);
			}
		}else{
			// For loading, the param is a file path instead of a bitmap.
			imgUrl =(String)requestObject.getParam();
		}
		switch (processId) {
		
		case LOAD_IMAGE_FROM_FILE:
			try {
				File imgFile = new File(imgUrl);
				// When the file is missing, nothing is decoded and the param is left as the path
				// string. A file that does not decode gives a null param, and no scaling.
				if(imgFile.exists()){
					Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
					float resizePersent = bitmap == null ? 0 : getRescaledBitmap(bitmap, (Activity)requestObject.getParentActivity());
					if(resizePersent > 0){
						// get current size
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// calculate the scale
						float scaleWidth = (width * resizePersent / 100) / width;
						float scaleHeight = (height *resizePersent/ 100)/ height ;
						// createa matrix for the manipulation
						Matrix matrix = new Matrix();
						// resize the bit map
						matrix.postScale(scaleWidth, scaleHeight);
						Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);
						// The full-size decode is recycled once the scaled copy exists, releasing
						// its pixel memory before the result is stored.
						bitmap.recycle();
						bitmap = bitmap2;
					}
					requestObject.setParam(bitmap);
				}
			} catch (Exception e) {
				// Only Exceptions are caught here, and the shared Constant images are cleared
				// before the message is shown; an Error thrown while decoding goes up to the job
				// queue, which passes it to handleError.
				Constant.resultImage = null;
				Constant.storedBitmap =null;
				if(requestObject.getParentActivity() != null){
					requestObject.getParentActivity().showExceptionDialog("Not enough memory available to load the image.");
				}
			}
			break;
		case PENCIL_SKETCH:
			requestObject.setParam(AppOnProccesingEngine.processBlackNWhileSketch(bmp));
			break;
			
		case COLOR_SKETCH:
			requestObject.setParam(AppOnProccesingEngine.processColoredSketch(bmp));
			break;
			
		case EDGE_SKETCH:
			requestObject.setParam(AppOnProccesingEngine.getSobelEgdeDetectionSketch(bmp));
			break;
			
		case MESH_SKETCH:
			requestObject.setParam(AppOnProccesingEngine.convolution(bmp));
			break;
			
		case SMOOTH_SKETCH:
			requestObject.setParam(AppOnProccesingEngine.processSmoothSketch(bmp));
			break;
		
		case OIL_SKETCH:
			// param1 must hold an Integer; if it is null, unboxing throws and the job ends in
			// handleException.
			int oilSketchStrength = (Integer)requestObject.getParam1();
			requestObject.setParam(AppOnProccesingEngine.applyOilPaint(bmp, (Activity)requestObject.getParentActivity(), oilSketchStrength));
			break;
			
		case SAVE_IMAGE:
			// The JPEG is named from ResultScreenActivity.picture_number, so a repeated number
			// overwrites the earlier file.
			String root = Environment.getExternalStorageDirectory().toString();
			String sketchUrl =null;
			if(root != null){
				File myDir = new File(root + "/ProSketch");
				if(!myDir.exists()){
					myDir.mkdirs();
				}
				File myfile =new File(myDir, "ProSketcher"+"_" + ResultScreenActivity.picture_number +".jpeg");
				// If opening the stream throws, the exception leaves processRequest and reaches
				// handleException; once it is open, the finally block closes it even when compress
				// throws.
				OutputStream outStream = new FileOutputStream(myfile);
				try {
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					sketchUrl =""+root+"/ProSketch/"+"ProSketcher"+"_" + ResultScreenActivity.picture_number +".jpeg";
					// On success the bitmap param is replaced by the saved file's path.
					requestObject.setParam(sketchUrl);
					outStream.flush();
				} finally {
					outStream.close();
				}
			}
			break;
			default:
				break;
		}
	}

	/**
	 * Both failure callbacks show the throwable's toString, and do nothing when the request has no
	 * parent activity.
	 */
	@Override
	public void handleException(RequestObject request, Exception exception) {
		if(request.getParentActivity() != null){
			request.getParentActivity().showExceptionDialog(exception.toString());
		}	
	}

	@Override
	public void handleError(RequestObject request, Error error) {
		if(request.getParentActivity() != null){
			request.getParentActivity().showExceptionDialog(error.toString());
		}	
	}
	
	private float getBestFitBitmap(Bitmap bitmap) {
		float scalablePercent = 0;
		float size = bitmap.getHeight();
		if (bitmap.getWidth() > size) {
			size = bitmap.getWidth();
		}
		if (size < MAX_SIZE_BITMAP) {
			return 0;
		}
		scalablePercent = (MAX_SIZE_BITMAP * 100) / size;
		return scalablePercent;
	}

	/**
	 * Gives the whole-number percentage that shrinks the bitmap's width to the screen width,
	 * truncated by integer division, or 0 when the bitmap is no wider than the screen; a
	 * 2000-pixel bitmap on a 1080-pixel screen gives 108000 / 2000 = 54.
	 */
	public int getRescaledBitmap(Bitmap bitmap, Activity context) {
		int widthPer = 0;
		if (bitmap.getWidth() > getScreenWidth(context)) {
			widthPer = (100 * getScreenWidth(context)) / bitmap.getWidth();
			return widthPer;
		} else {
			return widthPer;
		}
	}

	/**
	 * Width in pixels of the parent's default display, read again on each call.
	 */
	public int getScreenWidth(Activity parent) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}
}
