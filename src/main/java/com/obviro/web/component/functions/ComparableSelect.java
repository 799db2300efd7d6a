/*
 * Turns each item into a SelectItem labelled with its String.valueOf text, valued with
 * SIFunction's running index.
 */
package com.obviro.web.component.functions;

import javax.faces.model.SelectItem;

public class ComparableSelect<T extends Comparable<?>> extends SIFunction<T> {

	public static <T extends Comparable<?>> ComparableSelect<T> getInstance() {
		return new ComparableSelect<T>();
	}

	@Override
	public SelectItem apply(T item) {
		return new SelectItem(nextIndex(), String.valueOf(item));
	}

}
