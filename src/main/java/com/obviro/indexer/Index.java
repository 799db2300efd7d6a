package com.obviro.indexer;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.List;

import com.obviro.nvcore.config.AppClasses;

/**
 * Finds the application's classes by annotation.
 */
public final class Index {

    private Index() {
    }

    /**
     * @return an item for each class of the application that carries the annotation, in the order
     *         of their names
     */
    public static <A extends Annotation, T> Iterable<IndexItem<A, T>> load(Class<A> annotation,
            Class<T> type) {
        // A new list on each call, empty when no class carries the annotation. Each item keeps
        // only the class, which is not checked against T.
        List<IndexItem<A, T>> items = new ArrayList<IndexItem<A, T>>();
        for (Class<?> c : AppClasses.annotatedWith(annotation)) {
            items.add(new IndexItem<A, T>(c));
        }
        return items;
    }
}
