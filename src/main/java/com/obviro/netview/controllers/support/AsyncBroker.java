/*
 * Callback that takes one unit of work of type T to process.
 */
package com.obviro.netview.controllers.support;

public interface AsyncBroker<T> {

	void process(T work);

}
