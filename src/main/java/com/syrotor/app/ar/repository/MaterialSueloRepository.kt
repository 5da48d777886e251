/*
 * Fetches the floor-material list over HTTP with the injected Ktor client and offers in-memory
 * helpers to group, filter and search that list. The fetch turns any thrown exception into
 * Result.failure, so callers get a failure value instead of an error. The helpers keep no state
 * and take the list as an argument, so callers pass in the list unwrapped from getMaterialSuelo's
 * Result.
 */
package com.syrotor.app.ar.repository

import com.syrotor.shared.data.network.serverUrl

import com.syrotor.app.ar.model.MaterialSueloItem
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.url
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Repository para materiales de suelo.
 */
class MaterialSueloRepository : KoinComponent {
    private val client: HttpClient by inject()
    private val BASE = "https://materiales.example/api/materiales-suelo"

    /**
     * Obtiene todos los materiales de suelo.
     * Endpoint: GET /api/materiales-suelo
     */
    suspend fun getMaterialSuelo(): Result<List<MaterialSueloItem>> {
        return try {
            val response = client.get {
                url(serverUrl(BASE))
            }
            // Deserializing the body as a list happens inside the try, so a malformed or
            // mismatched response also ends up as Result.failure.
            Result.success(response.body<List<MaterialSueloItem>>())
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * distinct then sorted gives unique names in case-sensitive String order, e.g.
     * ["Piedra","Madera","Piedra"] becomes ["Madera","Piedra"].
     */
    fun getCategories(items: List<MaterialSueloItem>): List<String> = items.map { it.categoria }.distinct().sorted()

    fun getSubcategories(items: List<MaterialSueloItem>, category: String): List<String> =
        items.filter { it.categoria == category }.map { it.subcategoria }.distinct().sorted()

    fun filterByCategory(items: List<MaterialSueloItem>, category: String): List<MaterialSueloItem> =
        items.filter { it.categoria == category }

    /**
     * Matches the subcategory name across all categories, so the same name under two categories
     * returns items from both.
     */
    fun filterBySubcategory(items: List<MaterialSueloItem>, subcategory: String): List<MaterialSueloItem> =
        items.filter { it.subcategoria == subcategory }

    fun searchItems(items: List<MaterialSueloItem>, query: String): List<MaterialSueloItem> {
        // The query and each field are both lowercased, so the match ignores case; an empty query
        // matches every item because any string contains "".
        val lower = query.lowercase()
        return items.filter {
            it.nombre.lowercase().contains(lower) ||
                    it.descripcion.lowercase().contains(lower) ||
                    it.categoria.lowercase().contains(lower)
        }
    }
}
