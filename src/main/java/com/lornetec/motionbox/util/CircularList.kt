/*
 * Keeps a list of distinct items that can never become empty, and hands the items out in turn,
 * wrapping to the start after the last one.
 */
package com.lornetec.motionbox.util

import java.util.ArrayList

class CircularList<T>(initialItem: T) {

    private val list = ArrayList<T>()
    private var index = -1

    init {
        list.add(initialItem)
    }

    fun add(item: T): Boolean {

        return if (list.contains(item)) {
            false
        } else {
            list.add(item)
        }
    }

    fun remove(item: T): Boolean {
        return if (list.size > 1) {
            list.remove(item)
        } else {
            false
        }
    }

    fun next(): T {
        // The index starts at -1, so the first call returns the initial item; taking the modulo
        // keeps the index in range after removals shrink the list.
        index = (index + 1) % list.size
        return list[index % list.size]
    }
}
