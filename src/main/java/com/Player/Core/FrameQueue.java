package com.Player.Core;

import com.Player.Source.TSourceFrame;

import java.util.LinkedList;

/**
 * Frames from a source to the decode thread, first in first out.
 */
public class FrameQueue {
	private LinkedList<TSourceFrame> frames = new LinkedList<TSourceFrame>();

	public synchronized void enQueue(TSourceFrame frame) {
		frames.addLast(frame);
	}

	/** The oldest frame, or null when empty. */
	public synchronized TSourceFrame deQueue() {
		return frames.pollFirst();
	}

	public synchronized int size() {
		return frames.size();
	}

	public synchronized void clear() {
		frames.clear();
	}
}
