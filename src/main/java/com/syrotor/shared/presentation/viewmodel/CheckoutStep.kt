/*
 * Stages of the shop checkout; only Success and Error carry a message for display.
 */
package com.syrotor.shared.presentation.viewmodel

sealed class CheckoutStep {
    object Cart : CheckoutStep()
    object Address : CheckoutStep()
    object Processing : CheckoutStep()
    object Payment : CheckoutStep()
    data class Success(val message: String) : CheckoutStep()
    data class Error(val message: String) : CheckoutStep()
}
