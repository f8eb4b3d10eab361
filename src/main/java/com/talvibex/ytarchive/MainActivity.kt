/*
 * Builds the app's Compose shell: MainActivity sets themed content to AppRoot, which reads auth,
 * channel and server state from one activity-scoped AppViewModel and wires a navigation drawer,
 * top bar and nav host around a single NavController. When AppRoot first enters composition, three
 * one-shot effects run: a notification permission request on Android 13 and later, a
 * battery-optimization exemption prompt guarded by a stored flag, and a what's-new check against
 * the stored version code. An update dialog appears whenever the view model exposes update info.
 * routeTitle turns the current route into the top bar title.
 */
package com.talvibex.ytarchive

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.*
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.talvibex.ytarchive.data.AuthState
import com.talvibex.ytarchive.data.ChangeLog
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.UiState
import com.talvibex.ytarchive.ui.components.AppDrawerContent
import com.talvibex.ytarchive.ui.theme.YtArchiveTheme
import kotlinx.coroutines.launch

/** The launcher activity: the shell (drawer, top bar, navigation) inside the app's theme. */
class MainActivity : ComponentActivity() {
    /**
     * viewModels() scopes the view model to the activity, so the same instance survives
     * configuration changes and is shared with every screen through AppRoot.
     */
    private val viewModel: AppViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { YtArchiveTheme { AppRoot(viewModel) } }
    }
}

/**
 * Collects state from the view model and the back stack, so the title, drawer selection and
 * dialogs recompose whenever they change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AppRoot(viewModel: AppViewModel) {
    val navController = rememberNavController()
    val drawerState   = rememberDrawerState(DrawerValue.Closed)
    val scope         = rememberCoroutineScope()

    val authState by viewModel.authState.collectAsState()
    val backStack by navController.currentBackStackEntryAsState()
    // Null until the graph has a back stack entry; routeTitle then falls back to its default
    // title.
    val currentRoute: String? = backStack?.destination?.route

    val currentUser   = (authState as? AuthState.LoggedIn)?.user
    // Null until the server URL flow emits its first value.
    val liveServerUrl by viewModel.serverConfig.serverUrlFlow.collectAsState(initial = null)
    val mediaUrl: (String?) -> String = { path -> viewModel.networkModule.mediaUrl(path) }

    val channelsState = viewModel.channelsState
    // Loading or error states give an empty list, so the drawer shows no subscribed channels until
    // the channel list has loaded.
    val allChannels: List<Channel> = when (channelsState) {
        is UiState.Success -> channelsState.data
        else               -> emptyList()
    }
    // Keeps the order of allChannels and includes only channels whose slug is in subscribedSlugs.
    val subscribed: List<Channel> = allChannels.filter { it.slug in viewModel.subscribedSlugs }

    // The channel is loaded before navigating (see the top-level goToChannel).
    fun goToChannel(channel: Channel) = goToChannel(scope, viewModel, navController, drawerState, channel)

    val context = LocalContext.current
    val notificationPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { /* result ignored */ }

    // LaunchedEffect(Unit) runs once when AppRoot enters composition, not on recompositions; a
    // denied permission is not retried here.
    LaunchedEffect(Unit) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
            if (!granted) notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    val batteryOptLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { /* result ignored */ }

    LaunchedEffect(Unit) {
        val pm = context.getSystemService(PowerManager::class.java)
        // A null PowerManager makes the comparison fail, so it counts as not exempt. The flag is
        // written before launching, so declining or backing out of the system screen does not
        // bring the prompt back.
        if (pm?.isIgnoringBatteryOptimizations(context.packageName) != true && !viewModel.appPrefs.batteryOptimizationPromptShown) {
            viewModel.appPrefs.batteryOptimizationPromptShown = true
            batteryOptLauncher.launch(Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${context.packageName}")))
        }
    }

    var whatsNewChanges by remember { mutableStateOf<List<String>>(emptyList()) }
    // Show the changes since the last seen version; a first launch only records the current version
    LaunchedEffect(Unit) {
        val lastSeenVersionCode = viewModel.appPrefs.lastSeenVersionCode
        // 0 means no version has been recorded yet, and a stored code at or above the current one
        // shows nothing; for example, last seen 5 with current 7 shows changesSince(5, 7).
        if (lastSeenVersionCode in 1..<BuildConfig.VERSION_CODE) {
            whatsNewChanges = ChangeLog.changesSince(lastSeenVersionCode, BuildConfig.VERSION_CODE)
        }
        // On a first launch the current version is recorded without a dialog, while an upgrade
        // records it only when OK is tapped.
        if (lastSeenVersionCode == 0) viewModel.appPrefs.lastSeenVersionCode = BuildConfig.VERSION_CODE
    }
    if (whatsNewChanges.isNotEmpty()) {
        // onDismissRequest does nothing, so the dialog stays until OK is tapped, which stores the
        // version and clears the list.
        AlertDialog(onDismissRequest = {}, confirmButton = { TextButton(onClick = { viewModel.appPrefs.lastSeenVersionCode = BuildConfig.VERSION_CODE; whatsNewChanges = emptyList() }) { Text("OK") } }, title = {}, text = { Column { whatsNewChanges.forEach { Text("•  $it", modifier = Modifier.padding(vertical = 2.dp)) } } })
    }

    // Every button and the outside-tap dismissal call dismissUpdatePrompt; Update also opens
    // apkUrl with ACTION_VIEW in a new task.
    viewModel.updateInfo?.let { info ->
        AlertDialog(onDismissRequest = { viewModel.dismissUpdatePrompt() }, confirmButton = { TextButton(onClick = { viewModel.dismissUpdatePrompt(); context.startActivity(Intent(Intent.ACTION_VIEW, info.apkUrl.toUri()).apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }) }) { Text("Update") } }, dismissButton = { TextButton(onClick = { viewModel.dismissUpdatePrompt() }) { Text("Later") } }, title = {}, text = { Column { Text("Version ${info.versionName} is available (you have ${BuildConfig.VERSION_NAME})."); if (info.changelog.isNotEmpty()) { Spacer(Modifier.height(12.dp)); info.changelog.forEach { Text("•  $it", modifier = Modifier.padding(vertical = 2.dp)) } } } })
    }

    ModalNavigationDrawer(
        drawerState     = drawerState,
        drawerContent   = {
            AppDrawerContent(currentRoute, currentUser, subscribed, mediaUrl, { route ->
                scope.launch { drawerState.close() }
                // Tapping the current section only closes the drawer. popUpTo the start
                // destination with saveState, plus restoreState, keeps one copy of each section
                // and restores its state when the user returns, and launchSingleTop avoids
                // stacking duplicates.
                if (route != currentRoute) {
                    navController.navigate(route) {
                        popUpTo(navController.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState    = true
                    }
                }
            }, { goToChannel(it) })
        },
    ) {
        // drawerState.open() suspends, so the menu button launches it in the composition's
        // coroutine scope.
        Scaffold(
            topBar = {
                TopAppBar(title = { Text(routeTitle(currentRoute)) }, navigationIcon = { IconButton(onClick = { scope.launch { drawerState.open() } }) { Icon(Icons.Default.Menu, "Menu") } })
            }
        ) { padding ->
            AppNavHost(padding, navController, viewModel, mediaUrl, authState, scope, drawerState, liveServerUrl, currentUser)
        }
    }
}

/**
 * Shows a centered message with one button; the caller decides what onOpenSettings does.
 */
@Composable
internal fun NotConnectedPrompt(onOpenSettings: () -> Unit) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Not connected", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(8.dp))
            Text("Open the menu and go to Server Settings to sign in.", style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Center)
            Spacer(Modifier.height(20.dp))
            Button(onClick = onOpenSettings) { Text("Open Server Settings") }
        }
    }
}

/**
 * Exact routes are matched first, then prefixes for routes that carry an argument; for example,
 * "channel/abc" gives "Channel" and "offline_watch/12" gives "Watching (Offline)", while null or
 * unknown routes give "YT Archive".
 */
private fun routeTitle(route: String?): String = when {
    route == "search"        -> "Search"
    route == "history"       -> "History"
    route == "liked"         -> "Liked Videos"
    route == "subscriptions" -> "Subscriptions"
    route == "offline"       -> "Offline"
    route == "playlists"     -> "My Playlists"
    route == "settings"      -> "Server Settings"
    route?.startsWith("channel/") == true       -> "Channel"
    route?.startsWith("playlist/") == true      -> "Playlist"
    route?.startsWith("offline_watch/") == true -> "Watching (Offline)"
    route?.startsWith("watch/") == true         -> "Watching"
    else                     -> "YT Archive"
}
