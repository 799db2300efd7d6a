/*
 * Pairs a work item with a softly held AsyncBroker, so a queued job does not by itself keep its
 * target reachable. invoke hands over the work only while the target has not been collected. The
 * isMessage flag is stored as given and is false by default.
 */
package com.obviro.netview.controllers.support;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class Broker<T> {
	T work;
	Reference<AsyncBroker<T>> reference;
	boolean isMessage;

	private Broker(AsyncBroker<T> broker, T work, boolean isMessage) {
		this.reference = new SoftReference<AsyncBroker<T>>(broker);
		this.work = work;
		this.isMessage = isMessage;
	}

	public static <T> Broker<T> get(AsyncBroker<T> broker, T work) {
		return new Broker<T>(broker, work, false);
	}

	public static <T> Broker<T> get(AsyncBroker<T> broker, T work, boolean isMessage) {
		return new Broker<T>(broker, work, isMessage);
	}

	public boolean isBrokerValid() {
		return reference.get() != null;
	}

	public void invoke() {
		AsyncBroker<T> broker = reference.get();
		if (broker != null) {
			broker.process(work);
		}
	}

}
