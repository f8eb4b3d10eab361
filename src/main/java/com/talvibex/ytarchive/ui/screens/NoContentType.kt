package com.talvibex.ytarchive.ui.screens

/**
 * Returns null for any item, so no content type is set.
 */
internal object NoContentType : Function1<Any?, Void?> {
    override fun invoke(it: Any?): Void? = null
}
