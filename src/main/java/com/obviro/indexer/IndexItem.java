package com.obviro.indexer;

import java.lang.annotation.Annotation;

/**
 * A class of the application found by the annotation it carries.
 *
 * @param <A> the annotation
 * @param <T> the type the class is expected to be
 */
public class IndexItem<A extends Annotation, T> {

    private final Class<?> type;

    /**
     * Package-private, so items come from Index.load rather than from callers outside the package.
     */
    IndexItem(Class<?> type) {
        this.type = type;
    }

    /**
     * @return the fully qualified name of the class
     */
    public String className() {
        return type.getName();
    }
}
