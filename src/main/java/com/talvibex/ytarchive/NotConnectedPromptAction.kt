package com.talvibex.ytarchive

import androidx.navigation.NavHostController

/**
 * The "Not connected" prompt's button: opens Server Settings.
 */
internal class NotConnectedPromptAction(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        navController.navigate("settings")
    }
}
