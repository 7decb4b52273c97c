/*
 * Groups requests that the job queue runs one after another within a single job. addJob calls
 * reset to mark the batch in progress, and the queue empties the child queue in order before
 * clearing the flag, so isInprogress turns false once all children are done.
 */
package com.garlevel.prosketcher.controller;

import com.garlevel.prosketcher.adaptor.NotificationHandler;
import com.garlevel.prosketcher.util.Queue;

public class BatchRequestObject extends RequestObject implements NotificationHandler{
	
	private boolean inprogress = false;
	
	Queue<RequestObject> requestObjectQueue = new Queue<RequestObject>();

	public BatchRequestObject() {
		super(Integer.MIN_VALUE, Integer.MIN_VALUE, null);
		setNotifactionHandler(this);
	}
	
	public void addBatchRequestObject(RequestObject requestObject) {
		requestObjectQueue.enqueue(requestObject);
	}
	
	public Queue<RequestObject> getRequestObjectQueue() {
		return requestObjectQueue;
	}
	
	public void setInprogress(boolean inprogress) {
		this.inprogress = inprogress;
	}

	@Override
	public void processCompleted(RequestObject requestObject) {
		inprogress = false;
	}
	
	public boolean isInprogress() {
		return inprogress;
	}

	protected void reset() {
		inprogress = true;
	}

}
