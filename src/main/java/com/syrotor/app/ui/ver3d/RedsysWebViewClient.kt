/*
 * Watches each finished page in the payment WebView; an ok or ko prefix match hides the dialog and
 * invokes the matching stored callback.
 */
package com.syrotor.app.ui.ver3d

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.MutableState

internal class RedsysWebViewClient(
    private val urlOk: String,
    private val urlKo: String,
    private val showWebView: MutableState<Boolean>,
    private val onExitoRef: MutableState<(() -> Unit)?>,
    private val onErrorRef: MutableState<(() -> Unit)?>
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // Other pages, such as the form itself, change nothing.
        when {
            url.startsWith(urlOk) -> { showWebView.value = false; onExitoRef.value?.invoke() }
            url.startsWith(urlKo) -> { showWebView.value = false; onErrorRef.value?.invoke() }
        }
    }
}
