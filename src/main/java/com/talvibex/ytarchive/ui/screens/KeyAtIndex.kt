package com.talvibex.ytarchive.ui.screens

/**
 * Maps a list index to the key function's result for that item.
 */
internal class KeyAtIndex(private val key: (Any?) -> Any?, private val items: List<Any?>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = key(items[index])
}
