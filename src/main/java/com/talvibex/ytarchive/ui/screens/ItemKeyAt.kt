/*
 * Maps an index to its item's key; an index outside items throws.
 */
package com.talvibex.ytarchive.ui.screens

private class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
            return key(items[index])
        }
    }
