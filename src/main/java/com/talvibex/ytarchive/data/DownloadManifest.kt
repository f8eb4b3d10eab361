/*
 * Stores the downloaded-video records as a single JSON array in a private SharedPreferences file.
 * Every change reads the whole list, replaces, adds or removes one entry by id, and writes the
 * whole list back. The synchronized methods serialize these read-modify-write cycles within one
 * instance.
 */
package com.talvibex.ytarchive.data

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talvibex.ytarchive.data.models.DownloadedVideo

class DownloadManifest(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("download_manifest", Context.MODE_PRIVATE)
    private val gson = Gson()
    private val listType = object : TypeToken<List<DownloadedVideo>>() {}.type

    @Synchronized
    fun getAll(): List<DownloadedVideo> {
        val raw = prefs.getString(KEY, null) ?: return emptyList()
        return try {
            // Corrupt or unparseable JSON reads as an empty list instead of throwing. The next
            // upsert then writes a list holding only its own entry.
            gson.fromJson(raw, listType) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Both lookups parse the stored list afresh on each call, and if ids repeat, the first match
     * wins.
     */
    operator fun get(videoId: String): DownloadedVideo? = getAll().firstOrNull { it.id == videoId }

    fun getByDownloadId(downloadId: Long): DownloadedVideo? =
        getAll().firstOrNull { it.downloadId == downloadId }

    @Synchronized
    fun upsert(entry: DownloadedVideo) {
        val list = getAll().toMutableList()
        // Matching is by video id, so a second download of the same video replaces its record
        // instead of adding another.
        val idx = list.indexOfFirst { it.id == entry.id }
        if (idx >= 0) {
            list[idx] = entry
        } else {
            list.add(entry)
        }
        // apply writes to disk in the background, but the in-memory preferences already hold the
        // new value for the next getAll.
        prefs.edit().putString(KEY, gson.toJson(list)).apply()
    }

    @Synchronized
    fun remove(videoId: String): DownloadedVideo? {
        val list = getAll().toMutableList()
        val idx = list.indexOfFirst { it.id == videoId }
        // If the id is absent, nothing is written and null is returned.
        if (idx < 0) return null
        val removed = list.removeAt(idx)
        prefs.edit().putString(KEY, gson.toJson(list)).apply()
        return removed
    }

    companion object {
        private const val KEY = "downloads"
    }
}
