package com.syrotor.shared.presentation.viewmodel

/**
 * Estados del flujo de recuperación de contraseña.
 */
sealed class ForgotPasswordState {
    object Idle : ForgotPasswordState()
    object Loading : ForgotPasswordState()
    object EmailSent : ForgotPasswordState()
    data class Error(val message: String) : ForgotPasswordState()
}
