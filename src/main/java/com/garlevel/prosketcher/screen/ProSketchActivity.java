/*
 * Home screen where the user picks a picture to process, either from the camera or from the
 * gallery. A camera result carries its bitmap in the "data" extra and goes straight to
 * Constant.storedBitmap, while a gallery result is turned into a file path and queued as a load
 * job on the shared JobRequestQueue, whose bitmap comes back through processCompleted. Both paths
 * end by storing the bitmap and opening EffectScreenActivity. The static block registers the image
 * processor with the queue, and the screen also carries a rate link and a bottom banner ad.
 */
package com.garlevel.prosketcher.screen;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garlevel.prosketcher.Constant;
import com.garlevel.prosketcher.ImageProcessController;
import com.garlevel.prosketcher.adaptor.CActivity;
import com.garlevel.prosketcher.adaptor.NotificationHandler;
import com.garlevel.prosketcher.controller.JobRequestQueue;
import com.garlevel.prosketcher.controller.RequestObject;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

public class ProSketchActivity extends CActivity implements NotificationHandler {
	/**
	 * Request codes that tell the camera result from the gallery result in onActivityResult.
	 */
	private static final int PICTURE_RESULT = 0;
	private static final int PICTURE_GALLARY = 1;
	RelativeLayout relativeLayout;
	private IMAdRequest mAdRequest;

	static {
		// Runs once when the class loads, so the image processor is registered before this screen or
		// the effects screen queues a job.
		JobRequestQueue.getInstance().registerHandler(JobRequestQueue.DEFAULT_CONTEXT, new ImageProcessController());
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		Button cameraButton = (Button) findViewById(R.id.camerabutton);
		cameraButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// No output location is given, so the picture comes back as a bitmap in the
				// result's extras.
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intent, PICTURE_RESULT);
			}
		});

		Button gallaryButton = (Button) findViewById(R.id.galleryButton);
		gallaryButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(Intent.createChooser(intent, "Select Picture"), PICTURE_GALLARY);
			}
		});

		Button brate_button = (Button) findViewById(R.id.rateButton);
		brate_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=com.garlevel.prosketcher.screen")));
			}
		});
		// ad unit 15: 320x50 banner
		IMAdView imAdView = new IMAdView(this, 15, "YOUR_INMOBI_APP_ID");
		imAdView.loadNewAd();
		imAdView.setRefreshInterval(60);
		mAdRequest = new IMAdRequest();
		mAdRequest.setUDIDHashingAllowed(false);
		imAdView.setIMAdRequest(mAdRequest);
		final float scale = getResources().getDisplayMetrics().density;
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		imAdView.setLayoutParams(layoutParams);
		
		RelativeLayout main_screen_ad = (RelativeLayout)findViewById(R.id.advertiselayout);

		main_screen_ad.addView(imAdView);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Other request codes and results that are not OK, such as a cancelled pick, fall
			// through without any action.
			if (requestCode == PICTURE_RESULT) {
				if (resultCode == RESULT_OK) {
					Bitmap returnBitmap;
					Bundle extras = data.getExtras();
					returnBitmap = (Bitmap) extras.get("data");

					// With no bitmap in the extras, the user stays on this screen.
					if (returnBitmap != null) {
						Constant.storedBitmap = returnBitmap;
						Intent effect = new Intent(ProSketchActivity.this, EffectScreenActivity.class);
						startActivity(effect);
					}
				}
			} else if (requestCode == PICTURE_GALLARY) {
				if (resultCode == RESULT_OK) {
					Uri _uri = data.getData();

					String imageFilePath = null;
					if (_uri != null) {
						// Resolves the chosen content URI to a file path through the DATA column.
						// When the resolver returns no cursor or no row, the raw URI path is used
						// instead.
						Cursor cursor = getContentResolver().query(_uri, new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null,
																	null);
						if (cursor != null) {
							// moveToFirst is false when the query finds no row, which also falls
							// back to the URI's own path.
							imageFilePath = cursor.moveToFirst() ? cursor.getString(0) : _uri.getPath();
							cursor.close();
						} else {
							imageFilePath = _uri.getPath();
						}
						// The file is decoded inside the queued job; its bitmap reaches
						// processCompleted because this activity is the notification handler.
						RequestObject request = new RequestObject(JobRequestQueue.DEFAULT_CONTEXT, ImageProcessController.LOAD_IMAGE_FROM_FILE,
																	imageFilePath);
						request.setParentActivity(ProSketchActivity.this);
						request.setNotifactionHandler(ProSketchActivity.this);
						JobRequestQueue.getInstance().addJob(request);
					}
				}
			}
		} catch (OutOfMemoryError e) {
			Constant.resultImage = null;
			Constant.storedBitmap = null;
			showExceptionDialog("Not enough memory available to load the image.");
		}
	}

	/**
	 * Calculated the rescaled width in percematge.
	 * @param bitmap
	 *            Bitmap which is to to resized
	 * @param parent
	 *            Parent Activity
	 * @return scaledImageWidth
	 */
	public int getRescaledBitmap(Bitmap bitmap, Activity parent) {
		int scaledImageWidth;

		// Returns the screen width as a whole percentage of the bitmap width when the bitmap is
		// wider, else 0: a 480-pixel screen and a 1200-pixel bitmap give 48000 / 1200 = 40, and an
		// 1100-pixel bitmap gives 48000 / 1100, truncated to 43.
		if (bitmap.getWidth() > getScreenWidth(parent)) {
			scaledImageWidth = (getScreenWidth(parent) * 100) / bitmap.getWidth();
		} else {
			scaledImageWidth = 0;
		}

		return scaledImageWidth;
	}

	/**
	 * Resturn width of Screen.
	 */
	public int getScreenWidth(Activity parent) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// Reads the pixel width from the default display of the parent's window manager.
		parent.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.widthPixels;
	}

	@Override
	public void setCustomTheme() {

	}

	@Override
	public void processCompleted(RequestObject reqObj) {
		// A null result leaves the user on this screen.
		Bitmap returnBitmap = (Bitmap) reqObj.getParam();
		if (returnBitmap != null) {
			Constant.storedBitmap = returnBitmap;
			Intent effect = new Intent(ProSketchActivity.this, EffectScreenActivity.class);
			startActivity(effect);
		}
	}
}
