/*
 * PopUpTo setting that also removes the popUpTo target destination itself.
 */
package com.talvibex.ytarchive

import androidx.navigation.PopUpToBuilder

internal object PopUpToInclusive : Function1<PopUpToBuilder, Unit> {
    override fun invoke(popUpToBuilder: PopUpToBuilder) {
        popUpToBuilder.inclusive = true
    }
}
