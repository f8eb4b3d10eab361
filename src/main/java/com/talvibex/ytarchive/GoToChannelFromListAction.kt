/*
 * Adapts goToChannel into a one-argument Channel callback for channel lists. It binds the same
 * four dependencies as GoToChannelAction and makes the same call.
 */
package com.talvibex.ytarchive

import androidx.compose.material3.DrawerState
import androidx.navigation.NavHostController

import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.ui.AppViewModel

import kotlinx.coroutines.CoroutineScope

internal class GoToChannelFromListAction(
    private val coroutineScope: CoroutineScope,
    private val viewModel: AppViewModel,
    private val navController: NavHostController,
    private val drawerState: DrawerState,
) : Function1<Channel, Unit> {
    override fun invoke(channel: Channel) {
        goToChannel(coroutineScope, viewModel, navController, drawerState, channel)
    }
}
