package com.obviro.netview.controllers.support;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

/**
 * A list that edits a delegate list and calls {@link #updated()} after each change, so a subclass
 * can write the edited list back to where it came from.
 */
public abstract class AbstractListDelegate<T> extends AbstractList<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final List<T> delegate;

	protected AbstractListDelegate(List<T> delegate) {
		this.delegate = delegate;
	}

	/**
	 * Called after each change of the delegate list.
	 */
	protected abstract void updated();

	@Override
	public T get(int index) {
		return delegate.get(index);
	}

	@Override
	public int size() {
		// Every read goes straight to the delegate, so changes made to the delegate elsewhere show
		// here.
		return delegate.size();
	}

	@Override
	public T set(int index, T element) {
		// set is not a structural change, so modCount stays the same, as AbstractList expects.
		T old = delegate.set(index, element);
		updated();
		return old;
	}

	@Override
	public void add(int index, T element) {
		delegate.add(index, element);
		// Structural changes bump modCount so that open iterators fail fast. updated() runs only
		// after the delegate has changed; if the delegate throws, it is not called.
		modCount++;
		updated();
	}

	@Override
	public T remove(int index) {
		T old = delegate.remove(index);
		modCount++;
		updated();
		return old;
	}
}
