/*
 * Builds the Android Ktor client engine with a 15-second connect timeout and 30-second socket
 * timeout, both given in milliseconds.
 */
package com.syrotor.shared.data.network

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.Android

fun httpClientEngine(): HttpClientEngine = Android.create {
    connectTimeout = 15_000
    socketTimeout = 30_000
}
