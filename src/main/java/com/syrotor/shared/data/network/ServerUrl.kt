package com.syrotor.shared.data.network

/**
 * Dirección real de un host de la app: con la propiedad de sistema `syrotor.server`
 * (un origen como `http://127.0.0.1:8080`) el origen de [url] pasa a ser ese; sin ella, [url] queda igual.
 */
fun serverUrl(url: String): String {
    val origin = System.getProperty("syrotor.server")?.trimEnd('/') ?: return url
    return url.replace(Regex("^https?://[^/]+"), origin)
}
