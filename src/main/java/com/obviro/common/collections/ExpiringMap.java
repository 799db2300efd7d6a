package com.obviro.common.collections;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * A thread-safe map whose entries expire a fixed time after they were put ({@link
 * ExpirationPolicy#CREATED}) or after they were last put or read with {@link #get(Object)} ({@link
 * ExpirationPolicy#ACCESSED}). Expired entries are dropped as the map is used. Made with
 * {@code ExpiringMap.builder().expiration(5, TimeUnit.MINUTES).expirationPolicy(...).build()}.
 */
public class ExpiringMap<K, V> extends AbstractMap<K, V> {

    public enum ExpirationPolicy {
        /** an entry expires the set time after it was put */
        CREATED,
        /** an entry expires the set time after it was last put or read */
        ACCESSED
    }

    private final long expirationNanos;
    private final ExpirationPolicy policy;
    /** entries by key with their deadlines, guarded by this */
    private final LinkedHashMap<K, Entry<V>> entries = new LinkedHashMap<K, Entry<V>>();

    ExpiringMap(long expirationNanos, ExpirationPolicy policy) {
        this.expirationNanos = expirationNanos;
        this.policy = policy;
    }

    public static <K, V> Builder<K, V> builder() {
        return new Builder<K, V>();
    }

    private static long now() {
        return System.nanoTime();
    }

    @Override
    public synchronized V get(Object key) {
        Entry<V> entry = live(key);
        if (entry == null) {
            return null;
        }
        if (policy == ExpirationPolicy.ACCESSED) {
            // Only get() and put() extend an entry's life; containsKey() does not.
            entry.deadline = now() + expirationNanos;
        }
        return entry.value;
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        return live(key) != null;
    }

    @Override
    public synchronized V put(K key, V value) {
        // An expired old value is dropped here and reported as absent (null).
        Entry<V> old = live(key);
        entries.remove(key);
        // Removing first moves the key to the end of the order. With a 5-minute expiration, the
        // deadline is now plus 300,000,000,000 ns.
        entries.put(key, new Entry<V>(value, now() + expirationNanos));
        return old == null ? null : old.value;
    }

    @Override
    public synchronized V remove(Object key) {
        Entry<V> old = live(key);
        entries.remove(key);
        return old == null ? null : old.value;
    }

    @Override
    public synchronized void clear() {
        entries.clear();
    }

    @Override
    public synchronized int size() {
        // Walks every entry, so size() takes time linear in the map's size.
        purge();
        return entries.size();
    }

    /**
     * A view of the live entries; its iterator works on the entries live when it was made.
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return new AbstractSet<Map.Entry<K, V>>() {
            @Override
            public Iterator<Map.Entry<K, V>> iterator() {
                final List<Map.Entry<K, V>> snapshot = new ArrayList<Map.Entry<K, V>>();
                synchronized (ExpiringMap.this) {
                    purge();
                    for (Map.Entry<K, Entry<V>> e : entries.entrySet()) {
                        snapshot.add(new SimpleImmutableEntry<K, V>(e.getKey(), e.getValue().value));
                    }
                }
                return new Iterator<Map.Entry<K, V>>() {
                    private int next;

                    @Override
                    public boolean hasNext() {
                        return next < snapshot.size();
                    }

                    @Override
                    public Map.Entry<K, V> next() {
                        if (!hasNext()) {
                            throw new NoSuchElementException();
                        }
                        return snapshot.get(next++);
                    }

                    @Override
                    public void remove() {
                        if (next == 0) {
                            throw new IllegalStateException();
                        }
                        // Removes whatever is currently mapped to the key, even a value put after
                        // the snapshot was taken.
                        ExpiringMap.this.remove(snapshot.get(next - 1).getKey());
                    }
                };
            }

            @Override
            public int size() {
                // Counts the entries live now, which can differ from the snapshot an iterator
                // walks.
                return ExpiringMap.this.size();
            }
        };
    }

    /** the entry of the key if it has not expired; an expired one is dropped */
    private Entry<V> live(Object key) {
        Entry<V> entry = entries.get(key);
        // Compares by difference rather than by now >= deadline, so the test stays right when
        // System.nanoTime() values wrap past Long.MAX_VALUE. An entry expires exactly at its
        // deadline.
        if (entry != null && now() - entry.deadline >= 0) {
            entries.remove(key);
            return null;
        }
        return entry;
    }

    private void purge() {
        long now = now();
        // Must look at every entry: with ACCESSED, a later entry can expire before an earlier one.
        for (Iterator<Entry<V>> it = entries.values().iterator(); it.hasNext();) {
            if (now - it.next().deadline >= 0) {
                it.remove();
            }
        }
    }

    private static final class Entry<V> {
        final V value;
        /**
         * Not volatile; read and written only while the map's lock is held.
         */
        long deadline;

        Entry(V value, long deadline) {
            this.value = value;
            this.deadline = deadline;
        }
    }

    /**
     * Builds an {@link ExpiringMap}; by default entries expire 60 seconds after they were put.
     */
    public static final class Builder<K, V> {

        private long expirationNanos = TimeUnit.SECONDS.toNanos(60);
        private ExpirationPolicy policy = ExpirationPolicy.CREATED;

        Builder() {
        }

        public Builder<K, V> expiration(long duration, TimeUnit unit) {
            // Zero and negative durations are rejected; an entry that expired when put would never
            // be readable.
            if (duration <= 0) {
                throw new IllegalArgumentException("expiration must be positive");
            }
            this.expirationNanos = unit.toNanos(duration);
            return this;
        }

        public Builder<K, V> expirationPolicy(ExpirationPolicy policy) {
            if (policy == null) {
                throw new IllegalArgumentException("policy is null");
            }
            this.policy = policy;
            return this;
        }

        public <K1 extends K, V1 extends V> ExpiringMap<K1, V1> build() {
            return new ExpiringMap<K1, V1>(expirationNanos, policy);
        }
    }
}
