/*
 * Base for select-item functions that number their items: nextIndex returns 0, 1, 2 and so on per
 * instance, until resetIndex sets a new start.
 */
package com.obviro.web.component.functions;

public abstract class SIFunction<F> implements ISelectItemFunction<F> {
	int index = 0;

	protected int nextIndex() {
		return index++;
	}

	public SIFunction<F> resetIndex() {
		resetIndex(0);
		return this;
	}

	public void resetIndex(int startIdx) {
		index = startIdx;
	}

}
