/*
 * Shows the shared result bitmap held in Constant.resultImage above a bottom banner ad and offers
 * three menu actions on it. Save hands the bitmap to JobRequestQueue as a SAVE_IMAGE job with this
 * activity as notification handler, and processCompleted then toasts the reported location and
 * advances the static picture_number. Facebook sharing first authorizes, then postToWall uploads
 * the JPEG bytes with the access token it got. Send writes the bitmap to
 * ProSketch/Send_Image_<n>.jpeg through save_Image and offers that file to a chooser. Both network
 * actions first require checkInternetConnection, and pressing back recycles and clears the shared
 * bitmap.
 */
package com.garlevel.prosketcher.screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garlevel.prosketcher.Constant;
import com.garlevel.prosketcher.ImageProcessController;
import com.garlevel.prosketcher.adaptor.CActivity;
import com.garlevel.prosketcher.adaptor.NotificationHandler;
import com.garlevel.prosketcher.controller.JobRequestQueue;
import com.garlevel.prosketcher.controller.RequestObject;
import com.garlevel.prosketcher.facebook.DialogError;
import com.garlevel.prosketcher.facebook.Facebook;
import com.garlevel.prosketcher.facebook.FacebookError;
import com.garlevel.prosketcher.util.GlobalStorage;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;

public class ResultScreenActivity extends CActivity implements
        NotificationHandler {

    /**
     * Request attached to the ad view; it is set up only in onCreate.
     */
    private IMAdRequest mAdRequest;
    /**
     * Static and replaced on each share; postToWall reads it after authorization completes, so it
     * must hold the client whose authorize call produced the access token.
     */
    static Facebook    facebook;
    /**
     * Application ID passed to the Facebook constructor on every share.
     */
    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
    /**
     * Static counter used in the Send_Image_<n>.jpeg file name and shared by all instances; it
     * starts at 1 and only processCompleted increments it, so repeated sends without a save
     * between them rewrite the same file.
     */
    public static int picture_number = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultscreen);

        // The ad view is built in code and added to the resultScreenAd container further down.
        IMAdView imAdView = new IMAdView(this, 15,
                "YOUR_INMOBI_APP_ID");

        imAdView.loadNewAd();
        imAdView.setRefreshInterval(60); // refresh every 60 seconds
        mAdRequest = new IMAdRequest();
        mAdRequest.setUDIDHashingAllowed(false);
        imAdView.setIMAdRequest(mAdRequest);

        // Convert the dps to pixels
        final float scale = this.getResources().getDisplayMetrics().density;
        // Converts the 320 x 50 dp banner size to pixels, rounding by adding 0.5 before
        // truncation: at density 1.5, 320 * 1.5 + 0.5 = 480.5 gives 480 and 50 * 1.5 + 0.5 = 75.5
        // gives 75.
        int width = (int) (320 * scale + 0.5f);
        int height = (int) (50 * scale + 0.5f);

        // Setup the ad view
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                width, height);
        // Pins the banner to the bottom edge of its RelativeLayout parent.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        imAdView.setLayoutParams(params);

        RelativeLayout resultScreenAd = (RelativeLayout) this
                .findViewById(R.id.resultScreenAd);

        resultScreenAd.addView(imAdView);

      
        // Constant.resultImage is a static bitmap filled before this screen starts; if it is null
        // the ImageView is left without an image.
        Bitmap imageBitmap = Constant.resultImage;

        ImageView imageView = (ImageView) findViewById(R.id.resultImageView);
        imageView.setImageBitmap(imageBitmap);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item IDs 0, 1 and 2 are what onOptionsItemSelected dispatches on, so these IDs and that
        // if-chain must change together.
        menu.add(0, 0, 0, "Save").setIcon(R.drawable.save);
        menu.add(0, 1, 0, "Share On facebook").setIcon(R.drawable.facebook);
        menu.add(0, 2, 0, "Sent to").setIcon(R.drawable.send);

        // Returning true lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Stays true for handled items; it becomes false only when there is no connection or the
        // ID is not 0, 1 or 2.
        boolean result = true;

        Bitmap saveImg = Constant.resultImage;

        if (item.getItemId() == 0) {

            // Save goes through the job queue rather than save_Image; registering this activity as
            // notification handler is how processCompleted gets the result it reports.
            RequestObject requestObject = new RequestObject(
                    JobRequestQueue.DEFAULT_CONTEXT,
                    ImageProcessController.SAVE_IMAGE, saveImg);
            requestObject.setParentActivity(this);
            requestObject.setNotifactionHandler(this);

            JobRequestQueue.getInstance().addJob(requestObject);

        } else if (item.getItemId() == 1) {

            if (checkInternetConnection()) {
                try {
                    // A new client is created on every share and kept in the static field so that
                    // the listener's postToWall call can use it.
                    facebook = new Facebook(APP_ID);
                    // Asks for the "publish_stream" permission; onComplete reads the access token
                    // from the returned Bundle and uploads at once, while each of the three
                    // failure callbacks only shows a toast.
                    facebook.authorize(this,
                            new String[] { "publish_stream" },
                            new Facebook.DialogListener() {
                                @Override
                                public void onComplete(Bundle values) {
                                    String access_token = values
                                            .getString("access_token");
                                    postToWall(access_token);
                                }

                                @Override
                                public void onFacebookError(
                                        FacebookError error) {
                                    displayToast("Facebook Error "
                                            + error.toString());
                                }

                                @Override
                                public void onError(DialogError e) {
                                    displayToast("Facebook Error "
                                            + e.toString());
                                }

                                @Override
                                public void onCancel() {
                                    displayToast("Image upload canceled.");
                                }
                            });
                } catch (Exception exception) {
                    // Catches exceptions thrown while creating the client or starting
                    // authorization; failures reported later arrive through the listener callbacks
                    // instead.
                    displayToast("Error while Uploading image on facebook ");
                }

            } else {
                displayToast("Please Check your connection");
                // Offline, the item is reported as not handled.
                result = false;
            }

        } else if (item.getItemId() == 2) {

            if (checkInternetConnection()) {
                // The image is written to disk first; the share intent points at a file with the
                // same Send_Image_<n>.jpeg name. savedimagepath is null when saving failed, and
                // save_Image has then already shown why.
                String savedimagepath = save_Image();
                if (savedimagepath == null) {
                    // Returns true, since the item was still handled.
                    return result;
                }

                try {
                    // Builds an ACTION_SEND intent of type image/jpeg whose EXTRA_STREAM is a file
                    // Uri for the image just written; the chooser lets the user pick the receiving
                    // app.
                    Intent picMessageIntent = new Intent(
                            Intent.ACTION_SEND);
                    picMessageIntent.setType("image/jpeg");

                    File newfile = new File(
                            Environment.getExternalStoragePublicDirectory("ProSketch"),
                            "Send_Image_" + picture_number + ".jpeg");

                    Uri downloagUri = Uri.fromFile(newfile);
                    picMessageIntent.putExtra(Intent.EXTRA_STREAM, downloagUri);

                    startActivity(Intent.createChooser(picMessageIntent,
                            "Application "));
                } catch (Exception exe) {
                    // Any exception from building or starting the chooser ends here as a toast
                    // instead of propagating.
                    Toast.makeText(this, "No handler", Toast.LENGTH_LONG).show();
                }

            } else {
                displayToast("Please Check your connection");
                result = false;
            }

        } else {
            // Unknown item IDs are left unhandled.
            result = false;
        }

        return result;
    }

    /**
     * Compresses the shared bitmap to JPEG at quality 100 in memory and posts it to "me/photos"
     * with the access token, a message and a link. It needs the static facebook client set by the
     * share action and a non-null Constant.resultImage.
     */
    private void postToWall(String accessToken) { // used for Facebook
        try {
            Bundle parameters = new Bundle();
            parameters.putString("access_token", accessToken);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            Constant.resultImage.compress(
                    Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();

            String message_string = "Created using Prosketcher Android : https://play.google.com/store/apps/details?id=com.garlevel.prosketcher.screen";
            parameters.putString("message", message_string);
            parameters.putByteArray("picture", data);
            parameters
                    .putString("link",
                            "https://play.google.com/store/apps/details?id=com.garlevel.prosketcher.screen");

            // The returned response is not read; reaching the next line without an exception is
            // what leads to the success toast.
            facebook.request("me/photos", parameters, "POST");

            displayToast("Image uploaded on Facebook.");
        } catch (FileNotFoundException e) {
            // Each I/O failure shows only its exception message.
            displayToast(e.getMessage());

        } catch (MalformedURLException e) {
            displayToast(e.getMessage());

        } catch (IOException e) {
            displayToast(e.getMessage());

        }
    }

    /**
     * used for displaying the text on toast
     * 
     * @param text
     *            text to show
     */
    public void displayToast(final String text) {
        // Posts the toast as a Runnable to progressDialgHandler, inherited from CActivity, rather
        // than showing it directly, so the listener callbacks, processCompleted and save_Image all
        // go through the same handler.
        progressDialgHandler.post(new Runnable() {

            public void run() {
                Toast t = Toast.makeText(getApplicationContext(), text,
                        Toast.LENGTH_LONG);
                t.show();
            }
        });

    }

    // ********************************************************************************************************************************************
    // Method implementation for NotificationHandler
    // ********************************************************************************************************************************************
    @Override
    public void processCompleted(RequestObject requestObject) {

        // The request's param is cast to String and shown as the saved location, so the save job
        // must leave a String there.
        String message = (String) requestObject.getParam();
        displayToast("Image Saved at " + message);
        // Advancing the counter after each completed save changes the next Send_Image file name,
        // e.g. from 1 to 2; the new value is also stored under "Image" in GlobalStorage.
        picture_number++;
        GlobalStorage.getInstance().addValue("Image", picture_number);

    }

    /**
     * Writes Constant.resultImage as a JPEG at quality 100 to
     * ProSketch/Send_Image_<picture_number>.jpeg under external storage, creating the folder when
     * missing and replacing a file of the same name. Returns that path, e.g.
     * ".../ProSketch/Send_Image_3.jpeg" when picture_number is 3, or null after showing a toast
     * when anything fails.
     */
    public String save_Image() {

        try {
            Bitmap mBitmap = Constant.resultImage;

            // save in sdcard
            String mPath = Environment.getExternalStorageDirectory().toString();

            if (mPath != null) {

                File file = new File(mPath + "/ProSketch");
                if (!file.exists()) {
                    // The mkdirs result is not checked; if the folder cannot be made, opening the
                    // stream below throws and the catch reports it.
                    file.mkdirs();
                }

                File myfile = new File(file, "Send_Image_" + picture_number
                        + ".jpeg");

                // Created if it does not exist.
                FileOutputStream fos = new FileOutputStream(myfile);
                mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // The returned path joins the folder's string form and the same file name, so it
                // names myfile.
                String imagePath = file + "/" + "Send_Image_" + picture_number
                        + ".jpeg";

                fos.flush();
                fos.close();
                return imagePath;

            } else {
                displayToast("Please insert SD card in mobile ");
            }

        } catch (Exception ex) {

            displayToast(" Error :  " + ex.getMessage());
        }
        return null;
    }

    /**
     * Returns true as soon as the mobile state, or failing that the Wi-Fi state, qualifies; it
     * reads only the connectivity service's state and makes no network request.
     */
    public final boolean checkInternetConnection() {
        boolean internetPresent = false;
        ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Devices without a mobile radio return no info for it
        NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Either lookup can return null, so a missing state counts as no connection, while
        // CONNECTING already counts as online.
        NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null; // Check for mobile
                                                                                      // data
        NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null; // Check for
                                                                                // wifi

        if (mobile == NetworkInfo.State.CONNECTED
                || mobile == NetworkInfo.State.CONNECTING) { // if there is a
                                                             // mobile data
            // connection
            internetPresent = true;

        } else if (wifi == NetworkInfo.State.CONNECTED
                || wifi == NetworkInfo.State.CONNECTING) { // If there is a Wifi
                                                           // connection
            internetPresent = true;

        }
        return internetPresent;

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back recycles the shared bitmap and clears the static reference before the default key
        // handling runs, freeing the pixels at once; any later reader of Constant.resultImage sees
        // null.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Constant.resultImage != null) {
                Constant.resultImage.recycle();
                Constant.resultImage = null;
                // System.gc only requests a collection.
                System.gc();
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Empty: this screen applies nothing when the hook is called.
     */
    @Override
    public void setCustomTheme() {
        
    }

}
