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

import java.util.function.Supplier;

/**
 * Waits for jobs queued on the app's worker thread, idling the main looper that takes their
 * dialog and screen calls.
 */
final class Jobs {

	private Jobs() {
	}

	/** Waits until the queued job has started the next screen and its progress dialog is gone. */
	static Intent nextScreen(final Activity activity) throws InterruptedException {
		return waitFor("the job started no screen", () -> shadowOf(activity).peekNextStartedActivity() != null
				&& progressDialogShownAndGone() ? shadowOf(activity).getNextStartedActivity() : null);
	}

	/** Waits until the job's failure shows the "Attention" dialog. */
	static AlertDialog attentionDialog() throws InterruptedException {
		return waitFor("no Attention dialog", () -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
		});
	}

	/** Waits for the next toast and returns its text. */
	static String toast() throws InterruptedException {
		return waitFor("no toast", () -> ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast() : null);
	}

	private static <T> T waitFor(String failure, Supplier<T> check) throws InterruptedException {
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T found = check.get();
			if (found != null) {
				return found;
			}
			Thread.sleep(10);
		}
		fail(failure);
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
