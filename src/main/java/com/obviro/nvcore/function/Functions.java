package com.obviro.nvcore.function;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Applies functions to collections.
 */
public final class Functions {

    /**
     * Not instantiable; the class has static helpers only.
     */
    private Functions() {
    }

    /**
     * @return the function applied to each element, in order; empty for a null input
     */
    public static <F, T> List<T> foreach(Iterable<? extends F> from, IFunction<? super F, ? extends T> function) {
        return foreach(from, function, false);
    }

    /**
     * @param skipNulls leaves out the null results
     */
    public static <F, T> List<T> foreach(Iterable<? extends F> from, IFunction<? super F, ? extends T> function,
            boolean skipNulls) {
        List<T> result = new ArrayList<T>();
        if (from != null) {
            for (F f : from) {
                T t = function.apply(f);
                // A null result is kept unless `skipNulls` is set. Without it, the result lines up
                // index for index with the input.
                if (t != null || !skipNulls) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    /**
     * @return the elements by the key the function gives each, in order; a later element replaces an
     *         earlier one with the same key
     */
    public static <K, V> Map<K, V> map(Iterable<? extends V> from, IFunction<? super V, ? extends K> keyFunction) {
        Map<K, V> result = new LinkedHashMap<K, V>();
        if (from != null) {
            for (V v : from) {
                // Putting an existing key again keeps its first position in the `LinkedHashMap`
                // but stores the later value. A null key is allowed.
                result.put(keyFunction.apply(v), v);
            }
        }
        return result;
    }
}
