package com.Player.Core;

/**
 * A ring of bytes from a socket. GotoBack(n) puts the last n bytes taken back at the head, as
 * long as nothing was queued over them since.
 */
public class ByteQueue {
	/** The capacity. */
	public int size;
	private byte[] buf;
	private int head, count;

	public ByteQueue(int capacity) {
		size = capacity;
		buf = new byte[capacity];
	}

	public synchronized int length() {
		return count;
	}

	public void enqueue(byte[] data) {
		enqueue(data, data.length);
	}

	public synchronized void enqueue(byte[] data, int len) {
		for (int i = 0; i < len && count < size; i++, count++) {
			buf[(head + count) % size] = data[i];
		}
	}

	/** The byte at the head, 0 when empty. */
	public synchronized byte dequeue() {
		if (count == 0) {
			return 0;
		}
		byte b = buf[head];
		head = (head + 1) % size;
		count--;
		return b;
	}

	/** The next n bytes (fewer when fewer are queued). */
	public synchronized byte[] dequeue(int n) {
		byte[] out = new byte[Math.min(n, count)];
		for (int i = 0; i < out.length; i++) {
			out[i] = dequeue();
		}
		return out;
	}

	public synchronized void GotoBack(int n) {
		head = (head - n + size) % size;
		count += n;
	}

	public synchronized void clear() {
		head = count = 0;
	}
}
