/*
 * Base activity that shows the job queue's progress and error dialogs for a request. Calls coming
 * from the worker thread are posted to progressDialgHandler, a Handler bound to the looper of the
 * thread that built the activity, so the dialogs are created there. The running request is kept in
 * requestObject, handed to the next instance across a configuration change, and rebound in
 * onCreate, where the progress dialog is shown again.
 */
package com.garlevel.prosketcher.adaptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.garlevel.prosketcher.controller.RequestObject;
import com.garlevel.prosketcher.util.Logger;

public abstract class CActivity extends Activity implements ParentActivity{

	/**
	 * Set while a request holds the progress dialog and cleared on dismiss; it is what
	 * onRetainNonConfigurationInstance passes on.
	 */
	private RequestObject requestObject;
	
	protected volatile Handler progressDialgHandler = new Handler();
	public abstract void setCustomTheme();
	
	public void onConfigurationChanged(Configuration newConfig) {
		progressDialgHandler = new Handler();
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null value is the request that was running when the previous instance went away;
		// pointing it at this instance lets the worker's later dismiss and error calls reach the
		// live activity.
		Object object = getLastNonConfigurationInstance();
		if(object != null){
			((RequestObject) object).setParentActivity(this);
			showProgressDialog(((RequestObject) object));
		}
		// Subclasses apply their theme after the retained request is rebound; the dialog itself is
		// posted, so it appears after onCreate returns.
		setCustomTheme();
	}
	@Override
	protected Dialog onCreateDialog (int id){
	    Dialog dialog = null;
	    // Only DIALOG_PROGRESS is built here; other ids fall through to Activity.
	    if(id == DIALOG_PROGRESS){
	    	Logger.alert("In on create Dialog");
	    	dialog = new ProgressDialog(CActivity.this);
	    	// swallow all key events so the progress dialog cannot be dismissed
	    	dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
	    	dialog.setTitle("Please wait");
	    	((ProgressDialog)dialog).setMessage("Processing..");
	    }else{
	    	dialog = super.onCreateDialog(id);
	    }
	    return dialog;
	}
		
	@Override
	public void showProgressDialog(final RequestObject requestObject) {
		// Stored before posting, so a recreation that happens before the post runs still retains
		// the request.
		this.requestObject = requestObject;
		progressDialgHandler.post(new Runnable() {
			@Override
			public void run() {
				CActivity.this.showDialog(DIALOG_PROGRESS);
				
			}
		});
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		return this.requestObject;
	}

	@Override
	public void dismissDialog() {
		// Captured before clearing, so the posted task can still find the instance the request now
		// belongs to.
		final RequestObject request = this.requestObject;
		this.requestObject = null;
		progressDialgHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// A job that ends while this activity is recreated was retained and rebound by
				// then, so the dialog to dismiss is the new instance's.
				if(request != null && request.getParentActivity() != CActivity.this){
					request.getParentActivity().dismissDialog();
				}else{
					CActivity.this.dismissDialog(DIALOG_PROGRESS);
				}
			}
		});
		
	}

	@Override
	public void showExceptionDialog(final String msg) {
		final RequestObject request = this.requestObject;
		progressDialgHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// As in dismissDialog, a job's error during a recreation goes to the new instance.
				if(request != null && request.getParentActivity() != CActivity.this){
					request.getParentActivity().showExceptionDialog(msg);
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(CActivity.this);
				builder.setTitle("Attention");
		    	builder.setMessage(msg);
		    	builder.setCancelable(true);
		    	builder.setPositiveButton("OK",
		    	        new DialogInterface.OnClickListener() {
		    	            @Override
		    	            public void onClick(DialogInterface dialog, int id) {
		    	                dialog.cancel();
		    	                }
		    	        });
				AlertDialog alert = builder.create();
				alert.show();				
			}
		});	
	}
}
