/*
 * Singleton job queue whose one worker thread, started on the first getInstance, takes requests
 * from requestQueue and hands each to the ProcessHandler registered for its context. Synchronous
 * requests run on the worker, between showProgressDialog and dismissDialog on their activity when
 * blockUI is set; asynchronous ones get a thread of their own. Results go to the request's own
 * NotificationHandler, or else to the one registered for its context, and failures go to
 * handleException or handleError. The worker sleeps on synce while the queue is empty, and addJob
 * and shutDown wake it.
 */
package com.garlevel.prosketcher.controller;

import com.garlevel.prosketcher.adaptor.NotificationHandler;
import com.garlevel.prosketcher.adaptor.ProcessHandler;
import com.garlevel.prosketcher.util.Queue;

import java.util.Hashtable;

public class JobRequestQueue implements Runnable {
	
	public final static int DEFAULT_CONTEXT = -1;
	
	private static JobRequestQueue instance;
	private Queue<RequestObject> requestQueue = new Queue<RequestObject>();
	private Object synce = new Object();
	private boolean shutdown = false;
	private boolean jobBeingProcessed = false;
	private Hashtable<Integer, ProcessHandler> handlers = new Hashtable<Integer, ProcessHandler>();
	
	private Hashtable<Integer, NotificationHandler> notificationHandlers = new Hashtable<Integer, NotificationHandler>();
	
	/**
	 * Set while clearAllRequests runs and reset by the worker after each job; while it is true,
	 * completion and failure callbacks are skipped.
	 */
	private boolean forceClosed = false;
	
	private JobRequestQueue(){
		new Thread(this).start();
	}

	public synchronized static JobRequestQueue getInstance(){
		if(instance == null){
			instance = new JobRequestQueue();
		}
		return instance;
	}
	
	public void registerHandler(int context, ProcessHandler handler) {
		handlers.put(context, handler);
	}
	
	public void registerNotifactionHandler(int context, NotificationHandler handler) {
		notificationHandlers.put(context, handler);
	}
	
	private void process(RequestObject packet) {
		if(packet instanceof BatchRequestObject){
			Queue<RequestObject> queue = ((BatchRequestObject) packet).getRequestObjectQueue();
			// Children run recursively on the current thread, so their asynchronous and blockUI
			// flags have no effect and each finishes before the next starts.
			while(!queue.isEmpty()){
				RequestObject requestObject = queue.dequeue();
				process(requestObject);
			}
			((BatchRequestObject) packet).setInprogress(false);
			return;
		}
		// A request whose context has no registered handler is dropped without any callback.
		ProcessHandler processHandler = handlers.get(packet.getContext());
		if(processHandler != null){
			try {
				processHandler.processRequest(packet);
				if(packet.getNotifactionHandler() != null){
					packet.getNotifactionHandler().processCompleted(packet);
				}else if(!forceClosed){
					callNotificationHandler(packet);
				}
			} catch (Exception e) {
				if(!forceClosed){
					processHandler.handleException(packet, e);
				}
			}catch (Error e) {
				if(!forceClosed){
					processHandler.handleError(packet, e);
				}
			}
		}
	}
	
	private void callNotificationHandler(RequestObject packet) {
		NotificationHandler notificationHandler = notificationHandlers.get(packet.getContext());
		if(!forceClosed && notificationHandler != null){
			notificationHandler.processCompleted(packet);
		}
	}

	private void processAsyn(final RequestObject packet){
		new Thread(){
			@Override
			public void run() {
				process(packet);
			}
		}.start();
	}

	@Override
	public void run() {
		
		while (!shutdown) {
			
			synchronized (synce) {
				try {
					// A wake-up with nothing queued, as from shutDown, is caught by the second
					// isEmpty check.
					if(requestQueue.isEmpty()){
						synce.wait();
					}
					
					if(!requestQueue.isEmpty()){
						jobBeingProcessed  = true;
						RequestObject packet = requestQueue.dequeue();
						
						// The worker does not wait for an asynchronous job, so it may still be
						// running while later requests are processed.
						if(packet.isAsynchronous()){
							processAsyn(packet);
						}else{
							
							boolean blockUI = packet.isBlockUI();
							if(blockUI && packet.getParentActivity() != null){
								packet.getParentActivity().showProgressDialog(packet);
							}
							
							process(packet);
							
							if(blockUI && packet.getParentActivity() != null){
								packet.getParentActivity().dismissDialog();
							}
						}
					}
				} catch(Exception exception){
					exception.printStackTrace();
				} finally{
					jobBeingProcessed  = false;
					forceClosed = false;
				}
			}
		}
	}
	
	/**
	 * Only queued requests are dropped. One already dequeued still runs to completion, and the
	 * worker clears jobBeingProcessed when it ends.
	 */
	public void clearAllRequests(){
		forceClosed = true;
		requestQueue.clear();
		forceClosed = false;
	}
	
	public void addJob(RequestObject packet){
		if(packet instanceof BatchRequestObject){
			((BatchRequestObject) packet).reset();
		}
		requestQueue.enqueue(packet);
		// No notify is needed while a job runs, because the worker checks the queue again before
		// it next waits.
		if(!jobBeingProcessed){
			synchronized (synce) {
				synce.notify();
			}
		}
	}
	
	public void shutDown(){
		shutdown = true;
		synchronized (synce) {
			synce.notify();
		}
	}
	

}
