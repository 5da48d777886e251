package com.syrotor.shared.data.network

import io.ktor.client.HttpClient
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.DEFAULT
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement

const val BASE_URL = "https://backend.example/api"

/**
 * Proporciona una instancia de [HttpClient] configurada con ContentNegotiation,
 * logging, timeouts y autenticación por Bearer token.
 *
 * @param tokenProvider Función que retorna el token actualmente guardado (o null).
 * Se llama en cada request para soportar cambios de sesión en caliente.
 */
fun createHttpClient(tokenProvider: () -> String? = { null }): HttpClient =
    HttpClient(httpClientEngine()) {
        install(ContentNegotiation) {
            // Unknown keys are ignored, so extra backend fields don't break decoding.
            json(Json {
                prettyPrint = true
                isLenient = true
                ignoreUnknownKeys = true
                coerceInputValues = true
            })
        }
        install(Logging) {
            logger = Logger.DEFAULT
            level = LogLevel.INFO
        }
        // The whole call may take 30 s; these values repeat the engine's timeouts.
        install(HttpTimeout) {
            requestTimeoutMillis = 30_000
            connectTimeoutMillis = 15_000
            socketTimeoutMillis = 30_000
        }
        install(DefaultRequest) {
            headers.append(HttpHeaders.Accept, "application/json")
            headers.append(HttpHeaders.ContentType, "application/json")
            // Añadir cabecera de autorización si hay token disponible
            val token = tokenProvider()
            // A null or empty token sends no Authorization header.
            if (!token.isNullOrEmpty()) {
                headers.append(HttpHeaders.Authorization, "Bearer $token")
            }
        }
        // Validación centralizada: cualquier status >= 400 → Exception con el message del backend.
        HttpResponseValidator {
            validateResponse { response ->
                val code = response.status.value
                if (code >= 400) {
                    // An unreadable body becomes "", giving a message like "HTTP 500: ".
                    val bodyText = try { response.bodyAsText() } catch (_: Exception) { "" }
                    // A non-JSON body "Not Found" on a 404 yields "HTTP 404: Not Found".
                    val msg = extractMessageFromJson(bodyText) ?: "HTTP $code: $bodyText"
                    throw Exception(msg)
                }
            }
        }
    }

/** Intenta extraer el campo "message" de un JSON. Devuelve null si no existe o no es JSON válido. */
private fun extractMessageFromJson(body: String): String? {
    // A blank body returns null so the caller uses the HTTP-code fallback.
    if (body.isBlank()) return null
    return try {
        val json = Json { ignoreUnknownKeys = true; isLenient = true }
        // Only a top-level JSON object decodes; arrays or primitives throw and return null.
        val map = json.decodeFromString(MapSerializer(String.serializer(), JsonElement.serializer()), body)
        // A string value's toString keeps its quotes, so they are trimmed.
        map["message"]?.toString()?.trim('"')
    } catch (_: Exception) { null }
}
