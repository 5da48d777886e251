/*
 * States of a profile save; only Error carries text, the failure message.
 */
package com.syrotor.shared.presentation.viewmodel

sealed class ProfileUpdateState {
    object Idle : ProfileUpdateState()
    object Loading : ProfileUpdateState()
    object Success : ProfileUpdateState()
    data class Error(val message: String) : ProfileUpdateState()
}
