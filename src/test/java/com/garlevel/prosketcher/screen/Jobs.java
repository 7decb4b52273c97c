package com.garlevel.prosketcher.screen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Waits for jobs queued on the app's worker thread, idling the main looper that takes their
 * dialog and screen calls.
 */
final class Jobs {

	private Jobs() {
	}

	/** Waits until the queued job has started the next screen and its progress dialog is gone. */
	static Intent nextScreen(Activity activity) throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(activity).peekNextStartedActivity() != null && progressDialogShownAndGone()) {
				return shadowOf(activity).getNextStartedActivity();
			}
			Thread.sleep(10);
		}
		fail("the job started no screen");
		return null;
	}

	/** Waits until the job's failure shows the "Attention" dialog. */
	static AlertDialog attentionDialog() throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(10);
		}
		fail("no Attention dialog");
		return null;
	}

	/** Waits for the next toast and returns its text. */
	static String toast() throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (ShadowToast.getLatestToast() != null) {
				return ShadowToast.getTextOfLatestToast();
			}
			Thread.sleep(10);
		}
		fail("no toast");
		return null;
	}

	/** Idles the main looper for a while, long enough for a queued job to report back. */
	static void idle() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	private static boolean progressDialogShownAndGone() {
		boolean shown = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				shown = true;
				if (dialog.isShowing()) {
					return false;
				}
			}
		}
		return shown;
	}
}
