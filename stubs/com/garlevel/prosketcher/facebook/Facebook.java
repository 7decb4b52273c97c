/*
 * Stand-in for the Facebook sign-in and photo server, which can't be reached here. authorize
 * signs in at once with a fresh access token; request keeps what is posted with that token in
 * the folder POST_FOLDER (the picture as <id>.jpeg, the message as <id>.txt) and answers with
 * the new item's id.
 */
package com.garlevel.prosketcher.facebook;

import android.app.Activity;
import android.os.Bundle;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;
import java.util.UUID;

public class Facebook {

	public static final File POST_FOLDER = new File("target/facebook-posts");

	private String accessToken;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public String request(String graphPath, Bundle parameters, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		if (accessToken == null || !accessToken.equals(parameters.getString("access_token"))) {
			throw new IOException("Not signed in");
		}
		File folder = new File(POST_FOLDER, graphPath);
		folder.mkdirs();
		String id = String.valueOf(folder.list().length / 2 + 1);
		Files.write(new File(folder, id + ".jpeg").toPath(), parameters.getByteArray("picture"));
		Files.write(new File(folder, id + ".txt").toPath(), parameters.getString("message").getBytes("UTF-8"));
		return id;
	}

	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError error);

		void onError(DialogError e);

		void onCancel();
	}
}
