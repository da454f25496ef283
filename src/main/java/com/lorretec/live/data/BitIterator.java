/*
 * Walks the set bits of a non-negative int from lowest to highest and returns each one as its
 * power-of-two value. The object is its own Iterable, Iterator and Enumeration, so a single pass
 * consumes it.
 */
package com.lorretec.live.data;

import java.util.Enumeration;
import java.util.Iterator;

public class BitIterator implements Iterable<Integer>, Enumeration<Integer>, Iterator<Integer> {
	private int remaining;
	private int mask;

	public BitIterator(int from) {
		if (from < 0)
			throw new IllegalArgumentException("from = " + from + ", must >= 0");
		this.remaining = from;
		this.mask = 0x01;
	}

	/**
	 * For 10 (binary 1010), successive calls return 2 and then 8; past the top set bit the loop is
	 * skipped and 0 is returned.
	 */
	public Integer nextBit() {
		int result = 0;
		while (hasNext()) {
			result = remaining & mask;
			mask = mask << 1;
			if (result > 0) {
				return result;
			}
		}
		return result;
	}


	public Integer nextElementBit() {
		return nextBit();
	}

	@Override
	public boolean hasMoreElements() {
		return hasNext();
	}

	@Override
	public boolean hasNext() {
		return mask > 0 && remaining >= mask;
	}

	@Override
	public Iterator<Integer> iterator() {
		return this;
	}

	@Override
	public Integer next() {
		return nextBit();
	}

	@Override
	public Integer nextElement() {
		return nextElementBit();
	}

	@Override
	public void remove() {
		throw new IllegalAccessError();
	}
}
