package com.garlevel.prosketcher.util;

import java.util.LinkedList;

/**
 * First in, first out queue. The UI thread adds while the job worker takes, so every method is
 * synchronized.
 */
public class Queue<T> {

	private LinkedList<T> items = new LinkedList<T>();

	public synchronized void enqueue(T item) {
		items.addLast(item);
	}

	/**
	 * Returns null when the queue is empty.
	 */
	public synchronized T dequeue() {
		return items.poll();
	}

	public synchronized boolean isEmpty() {
		return items.isEmpty();
	}

	public synchronized void clear() {
		items.clear();
	}
}
