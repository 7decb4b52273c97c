/*
 * Work registered per queue context: processRequest runs a job, and the other two report what it
 * threw.
 */
package com.garlevel.prosketcher.adaptor;

import com.garlevel.prosketcher.controller.RequestObject;

public interface ProcessHandler {
	
	void processRequest(RequestObject requestObject) throws Exception;
	void handleException(RequestObject request, Exception exception);
	void handleError(RequestObject request, Error error);

}
