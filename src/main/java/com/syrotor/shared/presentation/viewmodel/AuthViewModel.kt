/*
 * Holds login, registration, password-reset and profile-edit state as separate StateFlows that the
 * UI observes. Each action first checks its input synchronously and, on failure, publishes an
 * Error and returns without calling the repository. Otherwise it launches in viewModelScope, sets
 * Loading and folds the repository's Result into Success or Error. authState and currentUser are
 * shared: restoreSession fills them once at construction, and login, a register that returns a
 * token, and a profile update all write both, while logout returns every flow to its starting
 * value.
 */
package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syrotor.shared.data.model.AuthState
import com.syrotor.shared.data.model.RegisterRequest
import com.syrotor.shared.data.model.UpdateProfileRequest
import com.syrotor.shared.data.model.User
import com.syrotor.shared.data.repository.AuthRepository

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Presentation — ViewModel de Autenticación
 *
 * Gestiona:
 * - Login con email/password y restauración de sesión
 * - Registro, recuperación de contraseña y actualización de perfil
 * - Estado de autenticación
 */
class AuthViewModel(private val authRepository: AuthRepository) : ViewModel() {

    private val _authState = MutableStateFlow<AuthState>(AuthState.Idle)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /**
     * Kept beside authState so screens can read the user without matching on AuthState; every path
     * that publishes a user sets both flows.
     */
    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    /**
     * Each form has its own flow, so an error in one form never overwrites the state shown by
     * another.
     */
    private val _registerState = MutableStateFlow<RegisterState>(RegisterState.Idle)
    val registerState: StateFlow<RegisterState> = _registerState.asStateFlow()

    private val _forgotState = MutableStateFlow<ForgotPasswordState>(ForgotPasswordState.Idle)
    val forgotState: StateFlow<ForgotPasswordState> = _forgotState.asStateFlow()

    private val _profileUpdateState = MutableStateFlow<ProfileUpdateState>(ProfileUpdateState.Idle)
    val profileUpdateState: StateFlow<ProfileUpdateState> = _profileUpdateState.asStateFlow()

    /**
     * Runs synchronously during construction, so a stored session is already in authState before
     * the first collector subscribes.
     */
    init { restoreSession() }

    private fun restoreSession() {
        if (authRepository.isLoggedIn()) {
            val user = authRepository.getCurrentUser()
            // A null token becomes an empty string, so the single isNotEmpty check covers both
            // cases; if user or token is missing, authState stays Idle.
            val token = authRepository.getCurrentToken() ?: ""
            if (user != null && token.isNotEmpty()) {
                _authState.value = AuthState.Success(user, token)
                _currentUser.value = user
            }
        }
    }

    fun login(email: String, password: String) {
        // The password is checked with isEmpty, not isBlank, so a password of spaces passes; only
        // the email is trimmed before sending.
        if (email.isBlank() || password.isEmpty()) {
            _authState.value = AuthState.Error("Introduce email y contraseña")
            return
        }
        viewModelScope.launch {
            _authState.value = AuthState.Loading
            // onSuccess means the call completed, but the response can still report failure, which
            // is why its fields are checked again.
            authRepository.login(email.trim(), password).fold(
                onSuccess = { response ->
                    if (response.success && response.user != null && response.token.isNotEmpty()) {
                        _authState.value = AuthState.Success(response.user, response.token)
                        _currentUser.value = response.user
                    } else {
                        _authState.value = AuthState.Error(response.message ?: "Credenciales incorrectas")
                    }
                },
                onFailure = { e ->
                    _authState.value = AuthState.Error(e.message ?: "Error de conexión. Verifica tu internet.")
                }
            )
        }
    }

    fun logout() {
        authRepository.logout()
        _authState.value = AuthState.Idle
        _currentUser.value = null
        _registerState.value = RegisterState.Idle
        _forgotState.value = ForgotPasswordState.Idle
        _profileUpdateState.value = ProfileUpdateState.Idle
    }

    fun register(name: String, email: String, password: String, passwordConfirmation: String, phone: String? = null) {
        // Rules run in order and the first failure wins; an empty name with a bad email reports
        // only the name error.
        if (name.isBlank()) { _registerState.value = RegisterState.Error("El nombre es obligatorio"); return }
        if (email.isBlank()) { _registerState.value = RegisterState.Error("El email es obligatorio"); return }
        if (!email.contains("@")) { _registerState.value = RegisterState.Error("Email no válido"); return }
        // Counts characters, so "abc12345" passes and "abc1234" fails.
        if (password.length < 8) { _registerState.value = RegisterState.Error("La contraseña debe tener al menos 8 caracteres"); return }
        if (password != passwordConfirmation) { _registerState.value = RegisterState.Error("Las contraseñas no coinciden"); return }

        viewModelScope.launch {
            _registerState.value = RegisterState.Loading
            // The email is trimmed and lowercased here, and a blank phone becomes null.
            val request = RegisterRequest(
                nombre = name.trim(),
                email = email.trim().lowercase(),
                password = password,
                passwordConfirmation = passwordConfirmation,
                telefono = phone?.takeIf { it.isNotBlank() }
            )
            authRepository.register(request).fold(
                onSuccess = { response ->
                    if (response.success && response.user != null) {
                        _registerState.value = RegisterState.Success(response.user)
                        // Auto-login after register if token provided
                        if (response.token.isNotEmpty()) {
                            _authState.value = AuthState.Success(response.user, response.token)
                            _currentUser.value = response.user
                        }
                    } else {
                        // response.errors is passed through beside the message for per-field
                        // errors.
                        _registerState.value = RegisterState.Error(
                            response.message ?: "Error al crear la cuenta",
                            response.errors
                        )
                    }
                },
                onFailure = { e ->
                    _registerState.value = RegisterState.Error(e.message ?: "Error de conexión")
                }
            )
        }
    }

    fun resetRegisterState() { _registerState.value = RegisterState.Idle }

    fun forgotPassword(email: String) {
        if (email.isBlank() || !email.contains("@")) {
            _forgotState.value = ForgotPasswordState.Error("Introduce un email válido")
            return
        }
        viewModelScope.launch {
            _forgotState.value = ForgotPasswordState.Loading
            // Trimmed but not lowercased, unlike in register.
            authRepository.forgotPassword(email.trim()).fold(
                onSuccess = { response ->
                    _forgotState.value = ForgotPasswordState.EmailSent
                },
                onFailure = { e ->
                    _forgotState.value = ForgotPasswordState.Error(e.message ?: "Error al enviar el email")
                }
            )
        }
    }

    fun resetForgotState() { _forgotState.value = ForgotPasswordState.Idle }

    fun updateProfile(name: String, phone: String? = null) {
        // A blank name is rejected; a blank phone is sent as null.
        if (name.isBlank()) { _profileUpdateState.value = ProfileUpdateState.Error("El nombre no puede estar vacío"); return }

        viewModelScope.launch {
            _profileUpdateState.value = ProfileUpdateState.Loading
            authRepository.updateProfile(
                UpdateProfileRequest(
                    name = name.trim(),
                    phone = phone?.takeIf { it.isNotBlank() }
                )
            ).fold(
                onSuccess = { response ->
                    if (response.success && response.user != null) {
                        _currentUser.value = response.user
                        _profileUpdateState.value = ProfileUpdateState.Success
                        // Update auth state with new user data
                        val token = authRepository.getCurrentToken() ?: ""
                        _authState.value = AuthState.Success(response.user, token)
                    } else {
                        _profileUpdateState.value = ProfileUpdateState.Error(
                            response.message ?: "Error al actualizar el perfil"
                        )
                    }
                },
                onFailure = { e ->
                    _profileUpdateState.value = ProfileUpdateState.Error(e.message ?: "Error de conexión")
                }
            )
        }
    }

    fun resetProfileUpdateState() { _profileUpdateState.value = ProfileUpdateState.Idle }

    /**
     * Reads the repository rather than authState, so it can be true while authState is Idle, when
     * restoreSession found no user or an empty token.
     */
    fun isLoggedIn(): Boolean = authRepository.isLoggedIn()
    fun getToken(): String? = authRepository.getCurrentToken()
}
