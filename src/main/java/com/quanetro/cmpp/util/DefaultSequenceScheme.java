package com.quanetro.cmpp.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The default sequence numbers: 1, 2, 3 and on, safe to draw from several threads.
 */
public class DefaultSequenceScheme implements SequenceNumberScheme {
	private final AtomicInteger current = new AtomicInteger(1);

	public int nextNumber() {
		return current.getAndIncrement();
	}

	public int getAndAdd(int delta) {
		return current.getAndAdd(delta);
	}

	public int peek() {
		return current.get();
	}

	public int peek(int deta) {
		return current.get();
	}

	public void reset() {
		current.set(1);
	}
}
