/*
 * Key selector that returns null for every item, whatever its value.
 */
package com.talvibex.ytarchive.ui.screens

private object DefaultItemKey : (Any?) -> Any? {
        override fun invoke(item: Any?): Any? = null
    }
