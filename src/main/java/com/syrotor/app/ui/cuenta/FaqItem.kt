/*
 * Pairs one question with its answer; equal when both strings match.
 */
package com.syrotor.app.ui.cuenta

internal data class FaqItem(val pregunta: String, val respuesta: String)
