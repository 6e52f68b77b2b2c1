package com.ibm.datatools.common.util;

/**
 * Stand-in for the data tools' pooled string buffer, here a plain buffer per call.
 */
public final class ReuseStringBuffer {
	private final StringBuilder buffer;

	private ReuseStringBuffer(int capacity) {
		buffer = new StringBuilder(capacity);
	}

	public static ReuseStringBuffer getBuffer(int capacity) {
		return new ReuseStringBuffer(capacity);
	}

	public ReuseStringBuffer append(String text) {
		buffer.append(text);
		return this;
	}

	public ReuseStringBuffer append(char c) {
		buffer.append(c);
		return this;
	}

	public static String toString(ReuseStringBuffer buffer) {
		return buffer.buffer.toString();
	}
}
