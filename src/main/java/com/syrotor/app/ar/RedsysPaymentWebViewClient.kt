/*
 * Watches pages loaded in a payment WebView. When a finished URL starts with the OK or KO prefix,
 * it closes the dialog and runs the success or error callback. The caller shares the BooleanRef so
 * it can see whether either outcome was handled.
 */
package com.syrotor.app.ar

import android.app.Dialog
import android.webkit.WebView
import android.webkit.WebViewClient

import kotlin.jvm.internal.Ref

internal class RedsysPaymentWebViewClient(
    private val paymentHandled: Ref.BooleanRef,
    private val urlOk: String,
    private val dialog: Dialog,
    private val onExito: () -> Unit,
    private val urlKo: String,
    private val onError: () -> Unit
) : WebViewClient() {
    override fun onPageFinished(view: WebView, url: String) {
        // Only the first page reaching the OK or KO URL is handled.
        if (paymentHandled.element) return
        when {
            // The OK prefix is tested first, so a URL that matches both prefixes counts as
            // success. A URL that matches neither leaves the flag unset.
            url.startsWith(urlOk) -> {
                paymentHandled.element = true
                dialog.dismiss()
                onExito()
            }
            url.startsWith(urlKo) -> {
                paymentHandled.element = true
                dialog.dismiss()
                onError()
            }
        }
    }
}
