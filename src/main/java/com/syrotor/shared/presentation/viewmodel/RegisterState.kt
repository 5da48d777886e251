/*
 * States of a sign-up request; Error can also carry a map of message lists, or null.
 */
package com.syrotor.shared.presentation.viewmodel

import com.syrotor.shared.data.model.User

sealed class RegisterState {
    object Idle : RegisterState()
    object Loading : RegisterState()
    data class Success(val user: User) : RegisterState()
    data class Error(val message: String, val errors: Map<String, List<String>>? = null) : RegisterState()
}
