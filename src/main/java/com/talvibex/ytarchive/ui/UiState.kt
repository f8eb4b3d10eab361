/*
 * Models a screen's load state as loading, a value, or an error message.
 */
package com.talvibex.ytarchive.ui

sealed class UiState<out T> {
    data object Loading : UiState<Nothing>()
    data class Success<T>(val data: T) : UiState<T>()
    data class Error(val message: String) : UiState<Nothing>()
}
