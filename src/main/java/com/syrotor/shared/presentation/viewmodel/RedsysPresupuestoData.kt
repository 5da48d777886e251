/*
 * The four values needed to post a Redsys payment form.
 */
package com.syrotor.shared.presentation.viewmodel

data class RedsysPresupuestoData(
    val redsysUrl: String,
    val signatureVersion: String,
    val merchantParameters: String,
    val signature: String
)
