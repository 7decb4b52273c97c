/*
 * Checks the job queue by handing it requests whose handler is a recording fake, then reading back
 * on the test thread the order of the events that the worker thread logged. Each test registers
 * its recorder under its own context number, so one test's requests never reach another test's
 * recorder, even though they share the instance from getInstance. Request 99 blocks on the
 * recorder's gate, which lets a test keep the worker busy while it queues more work and then
 * release it. Waits poll for up to five seconds and never fail on their own; the assertion after
 * each wait does.
 */
package com.garlevel.prosketcher.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.garlevel.prosketcher.adaptor.NotificationHandler;
import com.garlevel.prosketcher.adaptor.ParentActivity;
import com.garlevel.prosketcher.adaptor.ProcessHandler;

import org.junit.Test;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class JobRequestQueueTest {

	/** Records what happens to the requests of its context; request 99 waits for the gate. */
	private static class Recorder implements ProcessHandler, NotificationHandler, ParentActivity {
		/**
		 * Vector lists, because the worker thread appends while the test thread polls their size
		 * and contents.
		 */
		final List<String> events = new Vector<String>();
		/**
		 * One entry per processRequest call, in call order, so index 0 is the first request that
		 * ran.
		 */
		final List<Thread> threads = new Vector<Thread>();
		final CountDownLatch gate = new CountDownLatch(1);

		public void processRequest(RequestObject request) throws Exception {
			threads.add(Thread.currentThread());
			if (request.getProcessId() == 99) {
				// The wait is capped at five seconds, so a test that never counts down still ends;
				// the request then runs as normal.
				gate.await(5, TimeUnit.SECONDS);
			}
			// The name picks the failure: a checked Exception and an Error go to different handler
			// methods below.
			if ("exception".equals(request.getName())) {
				throw new Exception("failed");
			}
			if ("error".equals(request.getName())) {
				throw new Error("broken");
			}
			events.add("ran " + request.getProcessId());
		}

		public void handleException(RequestObject request, Exception exception) {
			events.add("exception " + exception.getMessage());
		}

		public void handleError(RequestObject request, Error error) {
			events.add("error " + error.getMessage());
		}

		public void processCompleted(RequestObject request) {
			events.add("completed " + request.getProcessId());
		}

		public void showProgressDialog(RequestObject request) {
			events.add("show");
		}

		public void dismissDialog() {
			events.add("dismiss");
		}

		public void setCustomTheme() {
		}

		public void showExceptionDialog(String msg) {
		}

		void awaitEvents(int count) throws InterruptedException {
			waitUntil(() -> events.size() >= count);
			// Asserting the exact count after waiting for at least that many catches any extra
			// event, and the message shows the whole list.
			assertEquals(events.toString(), count, events.size());
		}
	}

	/** Polls for up to five seconds; the caller asserts what it waited for. */
	private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// 500 polls of 10 ms give the five second cap.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
		}
	}

	private static Recorder register(JobRequestQueue queue, int context) {
		Recorder recorder = new Recorder();
		// The same recorder serves as both the process handler and the notification handler for
		// the context.
		queue.registerHandler(context, recorder);
		queue.registerNotifactionHandler(context, recorder);
		return recorder;
	}

	@Test
	public void runsInOrderOnOneWorkerAndNotifiesOwnHandlerFirst() throws Exception {
		JobRequestQueue queue = JobRequestQueue.getInstance();
		Recorder recorder = register(queue, 101);
		Recorder own = new Recorder();
		RequestObject second = new RequestObject(101, 2);
		second.setNotifactionHandler(own);

		// Request 99 holds the worker until the gate opens, so requests 2 and 3 are queued behind
		// it.
		queue.addJob(new RequestObject(101, 99));
		queue.addJob(second);
		queue.addJob(new RequestObject(101, 3));
		recorder.gate.countDown();

		recorder.awaitEvents(5);
		// There is no completed 2 here: the handler set on the request itself takes that
		// completion in place of the context's handler.
		assertEquals("[ran 99, completed 99, ran 2, ran 3, completed 3]", recorder.events.toString());
		assertEquals("[completed 2]", own.events.toString());
		// Indexes 0 and 2 are requests 99 and 3, and the same worker thread ran both.
		assertSame(recorder.threads.get(0), recorder.threads.get(2));
	}

	@Test
	public void failuresGoToTheirHandlersAndDialogFramesSynchronousRequests() throws Exception {
		JobRequestQueue queue = JobRequestQueue.getInstance();
		Recorder recorder = register(queue, 102);
		RequestObject exception = new RequestObject(102, 1);
		exception.setName("exception");
		// Only this request has a parent activity, so only it is framed by show and dismiss; the
		// error request reports with no dialog.
		exception.setParentActivity(recorder);
		RequestObject error = new RequestObject(102, 2);
		error.setName("error");

		queue.addJob(exception);
		queue.addJob(error);

		recorder.awaitEvents(4);
		assertEquals("[show, exception failed, dismiss, error broken]", recorder.events.toString());
	}

	@Test
	public void asynchronousRequestRunsOnItsOwnThreadWithoutDialog() throws Exception {
		JobRequestQueue queue = JobRequestQueue.getInstance();
		Recorder recorder = register(queue, 103);
		queue.addJob(new RequestObject(103, 1));
		// The first, ordinary request records the worker thread at index 0 before the asynchronous
		// one runs.
		recorder.awaitEvents(2);
		RequestObject async = new RequestObject(103, 2);
		async.setParentActivity(recorder);
		async.setAsynchronous(true);

		queue.addJob(async);

		recorder.awaitEvents(4);
		assertEquals("[ran 1, completed 1, ran 2, completed 2]", recorder.events.toString());
		// Index 1 is the asynchronous request, which runs on a thread other than the worker and
		// produces no show or dismiss although it has a parent.
		assertNotEquals(recorder.threads.get(0), recorder.threads.get(1));
	}

	@Test
	public void batchRunsChildrenInOrderAndIsInProgressUntilTheyRan() throws Exception {
		JobRequestQueue queue = JobRequestQueue.getInstance();
		Recorder recorder = register(queue, 104);
		BatchRequestObject batch = new BatchRequestObject();
		batch.addBatchRequestObject(new RequestObject(104, 99));
		batch.addBatchRequestObject(new RequestObject(104, 2));

		queue.addJob(batch);
		// The batch is still in progress right after adding, because its first child is blocked on
		// the gate.
		assertTrue(batch.isInprogress());
		recorder.gate.countDown();

		recorder.awaitEvents(4);
		assertEquals("[ran 99, completed 99, ran 2, completed 2]", recorder.events.toString());
		// The flag may clear shortly after the last event, so it is polled before the assertion.
		waitUntil(() -> !batch.isInprogress());
		assertFalse(batch.isInprogress());
	}

	@Test
	public void clearAllRequestsDropsQueuedRequestsAndAddJobDoesNotWaitForTheRunningOne() throws Exception {
		JobRequestQueue queue = JobRequestQueue.getInstance();
		Recorder recorder = register(queue, 105);
		queue.addJob(new RequestObject(105, 99));
		queue.addJob(new RequestObject(105, 2));
		// Once request 99 has started it is off the queue, so clearing drops only request 2.
		waitUntil(() -> !recorder.threads.isEmpty());

		queue.clearAllRequests();
		queue.addJob(new RequestObject(105, 3));
		// addJob returned while request 99 still blocks, and nothing has finished yet.
		assertTrue(recorder.events.isEmpty());
		recorder.gate.countDown();

		recorder.awaitEvents(4);
		assertEquals("[ran 99, completed 99, ran 3, completed 3]", recorder.events.toString());
	}

	@Test
	public void shutDownEndsTheWorker() throws Exception {
		// A separate instance is built through the declared no-argument constructor, so shutting
		// it down leaves the shared queue's worker running.
		Constructor<JobRequestQueue> constructor = JobRequestQueue.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		JobRequestQueue queue = constructor.newInstance();
		Recorder recorder = register(queue, 106);
		queue.addJob(new RequestObject(106, 1));
		recorder.awaitEvents(2);
		Thread worker = recorder.threads.get(0);
		// WAITING means the worker has finished request 1 and is parked when shutDown comes.
		waitUntil(() -> worker.getState() == Thread.State.WAITING);

		queue.shutDown();

		worker.join(5000);
		assertFalse(worker.isAlive());
	}
}
