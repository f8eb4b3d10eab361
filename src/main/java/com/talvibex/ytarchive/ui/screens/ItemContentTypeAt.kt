/*
 * Turns a per-item content-type function into a lookup by index into items.
 */
package com.talvibex.ytarchive.ui.screens

internal class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
        override fun invoke(index: Int): Any? {
            return contentType(items[index])
        }
    }
