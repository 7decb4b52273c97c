/*
 * Carries one job through the queue: context picks the ProcessHandler, processId the operation,
 * param the input that handlers replace with the output, and param1 an extra argument. A request's
 * own NotificationHandler, when set, is used instead of the one registered for its context.
 */
package com.garlevel.prosketcher.controller;

import com.garlevel.prosketcher.adaptor.NotificationHandler;
import com.garlevel.prosketcher.adaptor.ParentActivity;

public class RequestObject {
	
	private int context;
	private int processId;
	private Object param1;
	private Object param;
	
	private ParentActivity parentActivity;
	
	private NotificationHandler notifactionHandler;
	
	private String name;
	
	private boolean asynchronous = false;
	
	/**
	 * True by default, so a synchronous request shows the progress dialog on its parent activity
	 * unless this is turned off.
	 */
	private boolean blockUI = true;
	
	public RequestObject(int context, int processId, Object param, Object param1) {
		super();
		this.context = context;
		this.processId = processId;
		this.param = param;
		this.param1 = param1;
	}

	public RequestObject(int context, int processId) {
		this(context, processId, null);
	}
	
	public RequestObject(int context, int processId, Object param) {
		this(context, processId, param, null);
	}
	
	public int getContext() {
		return context;
	}
	
	public int getProcessId() {
		return processId;
	}
	
	public Object getParam() {
		return param;
	}
	
	public void setAsynchronous(boolean asynchronous) {
		this.asynchronous = asynchronous;
		// Asynchronous requests never block the UI; setting this back to false leaves blockUI off
		// until setBlockUI(true) is called.
		if(asynchronous){
			setBlockUI(false);
		}
	}
	
	public boolean isAsynchronous() {
		return asynchronous;
	}
	
	public void setBlockUI(boolean blockUI) {
		this.blockUI = blockUI;
	}
	
	public boolean isBlockUI() {
		return blockUI;
	}
	
	public Object getParam1() {
		return param1;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setNotifactionHandler(NotificationHandler notifactionHandler) {
		this.notifactionHandler = notifactionHandler;
	}
	
	public void setParentActivity(ParentActivity parentActivity) {
		this.parentActivity = parentActivity;
	}
	
	public NotificationHandler getNotifactionHandler() {
		return notifactionHandler;
	}
	
	public ParentActivity getParentActivity() {
		return parentActivity;
	}
	
	public void setParam(Object param) {
		this.param = param;
	}
}
