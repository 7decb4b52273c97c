/*
 * Offers a set of effects for the bitmap found in Constant.storedBitmap when the screen is
 * created. Each effect button builds a RequestObject with an effect code and that bitmap, names
 * this activity as parent and notification handler, and adds it to the shared JobRequestQueue. The
 * oil paint button first asks for a brush size through a seek bar dialog and passes that size
 * along. When a job finishes, processCompleted puts the returned bitmap in Constant.resultImage
 * and opens ResultScreenActivity, while a key press frees that result image again; a banner ad
 * sits at the bottom of the screen.
 */
package com.garlevel.prosketcher.screen;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garlevel.prosketcher.Constant;
import com.garlevel.prosketcher.ImageProcessController;
import com.garlevel.prosketcher.adaptor.CActivity;
import com.garlevel.prosketcher.adaptor.NotificationHandler;
import com.garlevel.prosketcher.controller.JobRequestQueue;
import com.garlevel.prosketcher.controller.RequestObject;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

public class EffectScreenActivity extends CActivity implements NotificationHandler {

	/**
	 * Brush radius shared by the dialog listeners and the Yes handler; each assignment sets it to
	 * the seek bar progress plus one, so a bar at 0 gives 1 and a bar at 9 gives 10.
	 */
	static int radius = 2;
	private IMAdRequest	mAdRequest;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.effectscreen);

		// Read once here, so every click below queues this same bitmap even if
		// Constant.storedBitmap is replaced while the screen stays open.
		final Bitmap imageBitmap = Constant.storedBitmap;

		Button pencil = (Button) findViewById(R.id.pecilsketch);
		pencil.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The job runs through the queue, and its result comes back to processCompleted
				// because this activity is the notification handler; the other plain effect
				// buttons follow the same steps with their own effect code.
				RequestObject request = new RequestObject(JobRequestQueue.DEFAULT_CONTEXT, ImageProcessController.PENCIL_SKETCH, imageBitmap);
				request.setParentActivity(EffectScreenActivity.this);
				request.setNotifactionHandler(EffectScreenActivity.this);
				JobRequestQueue.getInstance().addJob(request);

			}

		});

		Button colorButton = (Button) findViewById(R.id.colorsketch);
		colorButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				RequestObject request = new RequestObject(JobRequestQueue.DEFAULT_CONTEXT, ImageProcessController.COLOR_SKETCH, imageBitmap);
				request.setParentActivity(EffectScreenActivity.this);
				request.setNotifactionHandler(EffectScreenActivity.this);
				JobRequestQueue.getInstance().addJob(request);

			}

		});

		Button oilPaintButton = (Button) findViewById(R.id.oilpaint);
		oilPaintButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// A fresh dialog view is inflated on every click, so the seek bar starts from its
				// layout position rather than where it was last left.
				final View layout = li.inflate(R.layout.dialog, (ViewGroup) findViewById(R.id.dialog_linearLayout));
				AlertDialog.Builder builder = new AlertDialog.Builder(EffectScreenActivity.this).setView(layout);
				builder.setTitle("Brush Size");
				builder.setIcon(R.drawable.icon);

				SeekBar sb = (SeekBar) layout.findViewById(R.id.size_change);
				// Reset from the bar before any drag, so pressing Yes without touching the bar
				// uses the starting position and not a radius left over from an earlier dialog.
				radius = sb.getProgress() + 1;
				TextView label = (TextView) layout.findViewById(R.id.progress_label);
				label.setText("Brush Size: " + radius);

				sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					public void onStopTrackingTouch(SeekBar seekBar) {
						// do nothing
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
						// do nothing
					}

					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Only changes made by the user's own drag update the radius and the
						// label.
						if (fromUser) {
							radius = progress + 1;
							TextView label = (TextView) layout.findViewById(R.id.progress_label);
							label.setText("Brush Size: " + radius);
						}
					}
				});
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Toast.makeText(EffectScreenActivity.this, "Radius: " + radius, Toast.LENGTH_LONG).show();
						// The oil paint effect takes the radius as an extra argument. It is read when Yes
						// is pressed, so the last dragged value is used.
						RequestObject request = new RequestObject(JobRequestQueue.DEFAULT_CONTEXT,
								ImageProcessController.OIL_SKETCH, imageBitmap, radius);
						request.setParentActivity(EffectScreenActivity.this);
						request.setNotifactionHandler(EffectScreenActivity.this);
						JobRequestQueue.getInstance().addJob(request);
					}
				});
				// No just closes the dialog; nothing is queued and the radius keeps its last
				// value.
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();

			}

		});

		Button smoothEffectButton = (Button) findViewById(R.id.smoothsketch);
		smoothEffectButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				RequestObject request = new RequestObject(JobRequestQueue.DEFAULT_CONTEXT, ImageProcessController.SMOOTH_SKETCH, imageBitmap);
				request.setParentActivity(EffectScreenActivity.this);
				request.setNotifactionHandler(EffectScreenActivity.this);
				JobRequestQueue.getInstance().addJob(request);

			}

		});

		Button edgeSketchButton = (Button) findViewById(R.id.edgesketch);
		edgeSketchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				RequestObject request = new RequestObject(JobRequestQueue.DEFAULT_CONTEXT, ImageProcessController.EDGE_SKETCH, imageBitmap);
				request.setParentActivity(EffectScreenActivity.this);
				request.setNotifactionHandler(EffectScreenActivity.this);
				JobRequestQueue.getInstance().addJob(request);

			}

		});

		Button meshSketchButton = (Button) findViewById(R.id.meshsketch);
		meshSketchButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				RequestObject request = new RequestObject(JobRequestQueue.DEFAULT_CONTEXT, ImageProcessController.MESH_SKETCH, imageBitmap);
				request.setParentActivity(EffectScreenActivity.this);
				request.setNotifactionHandler(EffectScreenActivity.this);
				JobRequestQueue.getInstance().addJob(request);

			}

		});
		// ad unit 15: 320x50 banner
		IMAdView imAdView = new IMAdView(this, 15, "YOUR_INMOBI_APP_ID");
		imAdView.loadNewAd();
		imAdView.setRefreshInterval(60);
		mAdRequest = new IMAdRequest();
		mAdRequest.setUDIDHashingAllowed(false);
		imAdView.setIMAdRequest(mAdRequest);
		// Converts the 320 by 50 density-independent banner size to pixels, adding 0.5 so the int
		// cast rounds to nearest: at density 1.5 the width is 480.5, giving 480, and the height is
		// 75.5, giving 75.
		final float scale = getResources().getDisplayMetrics().density;
		int width = (int) (320 * scale + 0.5f);
		int height = (int) (50 * scale + 0.5f);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		imAdView.setLayoutParams(layoutParams);

		RelativeLayout effectScreenAd = (RelativeLayout) findViewById(R.id.effectScreenAd);

		effectScreenAd.addView(imAdView);
	}

	@Override
	public void setCustomTheme() {

	}

	@Override
	public void processCompleted(RequestObject reqObj) {
		// The job's parameter is cast to Bitmap and kept in a static field so the result screen
		// can read it once it starts.
		Constant.resultImage = (Bitmap) reqObj.getParam();
		Intent result = new Intent(this, ResultScreenActivity.class);
		startActivity(result);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {

		// Any key press on this screen frees the last result before the default handling runs:
		// recycle releases its pixels, the null drops the reference, and System.gc only asks for a
		// collection.
		if (Constant.resultImage != null) {
			Constant.resultImage.recycle();
			Constant.resultImage = null;
			System.gc();
		}

		return super.onKeyDown(keyCode, msg);

	}

	/**
	 * Sets the builder's message from the shared radius field; the text only shows if this runs
	 * before the dialog is created from the builder.
	 */
	public void radiusChanged(AlertDialog.Builder buiDialog, int r) {

		buiDialog.setMessage("Brush Size: " + radius);

	}
	
}
