package com.obviro.netview.common;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A map for EL expressions such as {@code #{bean.map[key]}}: subclasses compute {@link #get(Object)}
 * from the key, and override {@link #put(Object, Object)} when EL may write through them. The map
 * holds no entries of its own, so it is empty to iteration.
 */
public abstract class AbstractELMap<K, V> implements Map<K, V> {

	@Override
	public abstract V get(Object key);

	/**
	 * @throws UnsupportedOperationException unless a subclass accepts values
	 */
	@Override
	public V put(K key, V value) {
		throw new UnsupportedOperationException(getClass().getName() + " is read-only");
	}

	@Override
	public boolean containsKey(Object key) {
		// A key mapped to null counts as absent. Each check runs get, with its cost.
		return get(key) != null;
	}

	@Override
	public boolean containsValue(Object value) {
		return false;
	}

	@Override
	public int size() {
		// Zero even when get returns values, since entries are computed, not held.
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public V remove(Object key) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
			// Goes through put, so a read-only subclass throws on the first entry. An empty map
			// passes without error.
			put(e.getKey(), e.getValue());
		}
	}

	@Override
	public void clear() {
		throw new UnsupportedOperationException();
	}

	@Override
	public Set<K> keySet() {
		return Collections.emptySet();
	}

	@Override
	public Collection<V> values() {
		return Collections.emptyList();
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return Collections.emptySet();
	}
}
