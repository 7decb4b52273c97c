/*
 * Dialog calls the job queue makes on a request's activity; DIALOG_PROGRESS identifies the
 * progress dialog.
 */
package com.garlevel.prosketcher.adaptor;

import com.garlevel.prosketcher.controller.RequestObject;

public interface ParentActivity {

	int DIALOG_PROGRESS = 74565;

	void showProgressDialog(RequestObject requestObject);
	void dismissDialog();
	void setCustomTheme();
	void showExceptionDialog(String msg);
}
