/*
 * Callback the job queue runs after a handler finishes a request without throwing.
 */
package com.garlevel.prosketcher.adaptor;

import com.garlevel.prosketcher.controller.RequestObject;

public interface NotificationHandler {
	
	void processCompleted(RequestObject requestObject);

}
