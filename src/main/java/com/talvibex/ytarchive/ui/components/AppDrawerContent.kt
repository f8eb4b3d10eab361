package com.talvibex.ytarchive.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistPlay
import androidx.compose.material.icons.filled.DownloadForOffline
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Subscriptions
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.talvibex.ytarchive.BuildConfig
import com.talvibex.ytarchive.data.models.Channel
import com.talvibex.ytarchive.data.models.UserInfo

// Top-level destinations in drawer order: label, route, icon.
private val drawerRoutes = listOf(
    Triple("Home", "home", Icons.Default.Home),
    Triple("Search", "search", Icons.Default.Search),
    Triple("Subscriptions", "subscriptions", Icons.Default.Subscriptions),
    Triple("History", "history", Icons.Default.History),
    Triple("Liked Videos", "liked", Icons.Default.ThumbUp),
    Triple("My Playlists", "playlists", Icons.AutoMirrored.Filled.PlaylistPlay),
    Triple("Offline", "offline", Icons.Default.DownloadForOffline),
    Triple("Server Settings", "settings", Icons.Default.Settings),
)

/**
 * The navigation drawer: app and user header, one item per top-level route, the subscribed
 * channels, and the app version at the end. The whole column scrolls when it outgrows the screen.
 */
@Composable
fun AppDrawerContent(currentRoute: String?, currentUser: UserInfo?, subscribed: List<Channel>, mediaUrl: (String?) -> String?, onNavigate: (String) -> Unit, onChannelClick: (Channel) -> Unit) {
    ModalDrawerSheet {
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 12.dp)
        ) {
            Text(
                text = "YT Archive",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 16.dp, top = 24.dp)
            )
            Text(
                text = currentUser?.let { it.display_name ?: it.username } ?: "Not signed in",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 16.dp, top = 4.dp, bottom = 16.dp)
            )
            // Routes with arguments (channel/..., watch/...) match no item, so none is selected.
            for ((label, route, icon) in drawerRoutes) {
                NavigationDrawerItem(
                    label = { Text(label) },
                    selected = currentRoute == route,
                    onClick = { onNavigate(route) },
                    icon = { Icon(icon, contentDescription = null) }
                )
            }
            if (subscribed.isNotEmpty()) {
                HorizontalDivider(Modifier.padding(vertical = 8.dp))
                Text(
                    text = "Subscribed channels",
                    style = MaterialTheme.typography.titleSmall,
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp, bottom = 8.dp)
                )
                for (channel in subscribed) {
                    NavigationDrawerItem(
                        label = { Text(channel.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                        selected = false,
                        onClick = { onChannelClick(channel) },
                        icon = { ChannelAvatar(channel, mediaUrl, 24.dp) }
                    )
                }
            }
            Text(
                text = "Version ${BuildConfig.VERSION_NAME}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(16.dp)
            )
        }
    }
}
