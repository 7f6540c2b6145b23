package com.elvovia.ad.internal.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list that does not keep its items alive.
 */
public final class WeakList<T> {
    /**
     * Not synchronized, and getAll removes cleared references, so even reading changes the list.
     */
    public final List<WeakReference<T>> references = new ArrayList<>();

    /**
     * The items still alive; the references to the others are dropped.
     */
    public List<T> getAll() {
        List<T> items = new ArrayList<>();
        Iterator<WeakReference<T>> iterator = references.iterator();
        while (iterator.hasNext()) {
            // Each item is read once into a local, so a reference cleared during the loop cannot
            // put null into the result.
            T item = iterator.next().get();
            if (item == null) {
                iterator.remove();
            } else {
                items.add(item);
            }
        }
        return items;
    }
}
