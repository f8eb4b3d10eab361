package com.talvibex.ytarchive

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/**
 * The "Not connected" prompt's button: opens Server Settings as the drawer's item does, so that
 * Settings does not become part of home's saved back stack.
 */
internal class NotConnectedPromptAction(
    private val navController: NavHostController,
) : Function0<Unit> {
    override fun invoke() {
        navController.navigate("settings") {
            popUpTo(navController.graph.findStartDestination().id) { saveState = true }
            launchSingleTop = true
            restoreState = true
        }
    }
}
