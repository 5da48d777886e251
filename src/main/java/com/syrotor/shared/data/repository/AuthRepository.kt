package com.syrotor.shared.data.repository

import com.syrotor.shared.data.model.ForgotPasswordResponse
import com.syrotor.shared.data.model.LoginResponse
import com.syrotor.shared.data.model.RegisterRequest
import com.syrotor.shared.data.model.RegisterResponse
import com.syrotor.shared.data.model.UpdateProfileRequest
import com.syrotor.shared.data.model.UpdateProfileResponse
import com.syrotor.shared.data.model.User
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.network.SyroTorApiService

/**
 * Repository de autenticación con gestión automática de sesión.
 *
 * Encapsula [SyroTorApiService] y [SessionStorage] para proporcionar
 * una capa de alto nivel que maneja la persistencia de la sesión
 * transparentemente.
 *
 * ## Uso típico en cada plataforma
 * ```kotlin
 * // Al iniciar la app: verificar si hay sesión guardada
 * if (authRepository.isLoggedIn()) {
 *     val user = authRepository.getCurrentUser()
 *     // Mostrar pantalla principal directamente
 * }
 *
 * // En LoginViewModel: el repository guarda la sesión automáticamente
 * authRepository.login(email, password)
 *
 * // En RegisterViewModel: guarda la sesión tras respuesta exitosa
 * authRepository.register(request)
 *
 * // En Logout: limpiar sesión
 * authRepository.logout()
 *
 * // Token de la sesión activa:
 * val token = authRepository.getCurrentToken()
 * ```
 *
 * @param apiService Cliente HTTP para comunicarse con el API REST de SyroTor.
 * @param sessionStorage Almacenamiento de la sesión (token y usuario).
 */
class AuthRepository(
    private val apiService: SyroTorApiService,
    private val sessionStorage: SessionStorage,
) {
    /**
     * Autentica al usuario con correo y contraseña.
     *
     * Si la llamada es exitosa y la respuesta trae un token no vacío y un usuario,
     * guarda automáticamente el token y los datos del usuario en [sessionStorage].
     *
     * @return [Result] con la [LoginResponse].
     */
    suspend fun login(email: String, password: String): Result<LoginResponse> {
        // `also` hands back the API result unchanged, so saving the session is only a side effect.
        // A successful response with an empty token or a null user still reaches the caller as
        // success, but nothing is stored.
        return apiService.login(email, password).also { result ->
            result.onSuccess { loginResponse ->
                if (loginResponse.token.isNotEmpty() && loginResponse.user != null) {
                    sessionStorage.saveSession(
                        token = loginResponse.token,
                        user = loginResponse.user,
                    )
                }
            }
        }
    }

    /**
     * Registra un nuevo usuario en la plataforma.
     *
     * Si el registro es exitoso (campo `success` verdadero, token no vacío y usuario presente),
     * guarda automáticamente el token y los datos del usuario en [sessionStorage].
     *
     * @return [Result] con la [RegisterResponse].
     */
    suspend fun register(request: RegisterRequest): Result<RegisterResponse> {
        // This works like login but also needs `success`. A successful Result whose body has
        // `success` false is returned as is, and no session is stored.
        return apiService.register(request).also { result ->
            result.onSuccess { registerResponse ->
                if (registerResponse.success &&
                    registerResponse.token.isNotEmpty() &&
                    registerResponse.user != null
                ) {
                    sessionStorage.saveSession(
                        token = registerResponse.token,
                        user = registerResponse.user,
                    )
                }
            }
        }
    }

    /**
     * Solicita un correo de recuperación de contraseña.
     *
     * @return [Result] con la [ForgotPasswordResponse].
     */
    suspend fun forgotPassword(email: String): Result<ForgotPasswordResponse> {
        // This neither reads nor writes the session, so it works without being logged in.
        return apiService.forgotPassword(email)
    }

    /**
     * Actualiza el perfil del usuario autenticado.
     *
     * Requiere sesión activa. Actualiza el perfil en el backend y
     * sincroniza los datos actualizados en [sessionStorage] si el
     * campo [UpdateProfileResponse.user] viene en la respuesta.
     *
     * @param request Datos del perfil a actualizar.
     * @return [Result] con la [UpdateProfileResponse], o un fallo
     *         "No autenticado" si no hay token disponible.
     */
    suspend fun updateProfile(request: UpdateProfileRequest): Result<UpdateProfileResponse> {
        // The token is read before any request, so with no stored token this returns a failure
        // without calling the API and leaves the session untouched.
        val token = sessionStorage.getToken()
            ?: return Result.failure(Exception("No autenticado"))
        // On success the session is rewritten with the same token that was sent, replacing only
        // the stored user. If the response has no user, or the call fails, the stored session
        // stays as it was.
        return apiService.updateProfile(token, request).also { result ->
            result.onSuccess { response ->
                response.user?.let { updatedUser ->
                    sessionStorage.saveSession(token, updatedUser)
                }
            }
        }
    }

    /**
     * Cierra la sesión eliminando el token y los datos del usuario del almacenamiento local.
     */
    fun logout() {
        // This only clears local storage. No request is sent to the backend.
        sessionStorage.clearSession()
    }

    /**
     * Verifica si hay una sesión activa guardada.
     *
     * Útil al iniciar la app para decidir si mostrar Login o la pantalla principal.
     *
     * @return `true` si [sessionStorage] indica una sesión activa.
     */
    fun isLoggedIn(): Boolean = sessionStorage.isLoggedIn

    /**
     * Obtiene el token de la sesión activa.
     *
     * @return Token o `null` si no hay sesión activa.
     */
    fun getCurrentToken(): String? = sessionStorage.getToken()

    /**
     * Obtiene los datos del usuario de la sesión activa.
     *
     * Útil para mostrar el nombre del usuario en la UI sin hacer
     * una llamada extra a la API.
     *
     * @return [User] con los datos guardados, o `null` si no hay sesión activa.
     */
    fun getCurrentUser(): User? = sessionStorage.getUser()
}
