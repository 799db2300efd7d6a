/*
 * Builds DOM elements for rendering. appendChildren adds a list of nodes to a parent element.
 * optionElementFunction returns a function that turns each item into an HTML option element, whose
 * value and text come either from a supplied mapping or from the item's own string form.
 */
package com.obviro.web.component.util;

import com.obviro.common.collections.Tuples;
import com.obviro.nvcore.function.IFunction;
import com.icesoft.faces.context.DOMContext;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElementFunctions {
	public static <N extends Node> Element appendChildren(Element parent, List<N> children) {
		// A null or empty list leaves the parent unchanged; the parent is returned in every case
		// so calls can be chained.
		if (CollectionUtils.isNotEmpty(children)) {
			for (N node : children) {
				parent.appendChild(node);
			}
		}
		return parent;
	}

	public static <T> OptionElementCreator<T> optionElementFunction(DOMContext context, IValueToTuple<T> func) {
		return OptionElementCreator.create(context, func);
	}

	/**
	 * Keeps the context used to create elements and an optional mapping, so one instance can be
	 * applied to many items.
	 */
	static class OptionElementCreator<T> implements IFunction<Object, Element> {
		DOMContext context;
		IValueToTuple<T> func;

		OptionElementCreator(DOMContext context, IValueToTuple<T> func) {
			this.context = context;
			this.func = func;
		}

		static <T> OptionElementCreator<T> create(DOMContext context, IValueToTuple<T> func) {
			return new OptionElementCreator<T>(context, func);
		}

		@Override
		public Element apply(Object item) {
			Element option = context.createElement("option");
			// With a mapping, e0 of the returned pair becomes the value attribute through toString
			// and e1 the visible text; without one, toString fills both, e.g. item 42 gives value
			// "42" and text "42".
			if (func != null) {
				// the item is passed untyped, so the function is applied as a raw type
				Tuples.T2<T, String> value = (Tuples.T2<T, String>) ((IValueToTuple) func).apply(item);
				option.setAttribute("value", value.e0.toString());
				option.setTextContent(value.e1);
			} else {
				option.setAttribute("value", item.toString());
				option.setTextContent(item.toString());
			}
			return option;
		}
	}

	/**
	 * Maps a value to a pair of a key of the same type and a display label, read by apply as e0
	 * and e1.
	 */
	public static interface IValueToTuple<T> extends IFunction<T, Tuples.T2<T, String>> {
	}

}
