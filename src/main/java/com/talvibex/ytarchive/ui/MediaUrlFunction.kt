package com.talvibex.ytarchive.ui

import com.talvibex.ytarchive.data.NetworkModule

/** Function form of NetworkModule.mediaUrl. */
fun mediaUrlFunction(networkModule: NetworkModule): (String) -> String = networkModule::mediaUrl
