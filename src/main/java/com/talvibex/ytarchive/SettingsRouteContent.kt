package com.talvibex.ytarchive

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.talvibex.ytarchive.data.AuthState
import com.talvibex.ytarchive.ui.AppViewModel
import com.talvibex.ytarchive.ui.UiState

/**
 * Server Settings: sign in or register against the typed address; signed in, also sign out and
 * the video preferences, which show the session's copy (rolled back there when the server fails).
 */
@Composable
internal fun SettingsRouteContent(
    viewModel: AppViewModel,
    authState: State<AuthState>,
    navController: NavHostController,
    savedServerUrl: State<String?>,
) {
    // The address field starts from the saved address and follows it when it changes.
    var serverUrl by remember(savedServerUrl.value) { mutableStateOf(savedServerUrl.value.orEmpty()) }
    var username by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var displayName by remember { mutableStateOf("") }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        (authState.value as? AuthState.LoggedIn)?.user?.let { user ->
            Text("Signed in as ${user.display_name ?: user.username}", style = MaterialTheme.typography.titleMedium)
            // Signing out lands on home, which then shows the "Not connected" prompt.
            OutlinedButton(onClick = {
                viewModel.logout()
                navController.navigate("home") { popUpTo("home", PopUpToInclusive) }
            }) { Text("Sign out") }
            Text("Video Preferences", style = MaterialTheme.typography.titleMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Autoplay", Modifier.weight(1f))
                Switch(checked = user.autoplay, onCheckedChange = { viewModel.updateVideoPreferences(it, user.autoplay_next) })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Autoplay next video", Modifier.weight(1f))
                Switch(checked = user.autoplay_next, onCheckedChange = { viewModel.updateVideoPreferences(user.autoplay, it) })
            }
            HorizontalDivider()
        }
        OutlinedTextField(serverUrl, { serverUrl = it }, Modifier.fillMaxWidth(), label = { Text("Server address") }, singleLine = true)
        OutlinedTextField(username, { username = it }, Modifier.fillMaxWidth(), label = { Text("Username") }, singleLine = true)
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Password") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
        )
        OutlinedTextField(displayName, { displayName = it }, Modifier.fillMaxWidth(), label = { Text("Display name (new account)") }, singleLine = true)
        when (val state = viewModel.loginState) {
            is UiState.Loading -> CircularProgressIndicator()
            is UiState.Error -> Text(state.message, color = MaterialTheme.colorScheme.error)
            is UiState.Success -> {}
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { viewModel.login(serverUrl, username, password) }) { Text("Sign in") }
            OutlinedButton(onClick = { viewModel.register(serverUrl, username, password, displayName) }) { Text("Register") }
        }
    }
}
