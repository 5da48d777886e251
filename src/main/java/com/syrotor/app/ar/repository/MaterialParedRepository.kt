/*
 * Fetches wall-material items over HTTP and provides stateless helpers that list sorted distinct
 * categories and subcategories, filter by either one, and search a list. The caller unwraps the
 * list from getMaterialPared and passes it to the other methods, which never fetch data
 * themselves.
 */
package com.syrotor.app.ar.repository

import com.syrotor.shared.data.network.serverUrl

import com.syrotor.app.ar.model.MaterialParedItem
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MaterialParedRepository : KoinComponent {

    private val client: HttpClient by inject()

    private val BASE = "https://backend.example/api/materiales-pared"

    // 🔹 Obtener materiales
    suspend fun getMaterialPared(): Result<List<MaterialParedItem>> {
        return try {
            // Errors from the request, or from decoding the body as a list, come back as
            // Result.failure instead of being thrown.
            val response = client.get(serverUrl(BASE))

            Result.success(
                response.body<List<MaterialParedItem>>()
            )

        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    // 🔹 Categorías
    fun getCategories(items: List<MaterialParedItem>): List<String> {
        return items.map { it.categoria }.distinct().sorted()
    }

    // 🔹 Subcategorías
    fun getSubcategories(items: List<MaterialParedItem>, category: String): List<String> {
        // Filtering before mapping keeps subcategories from other categories out, so an unknown
        // category yields an empty list.
        return items
            .filter { it.categoria == category }
            .map { it.subcategoria }
            .distinct()
            .sorted()
    }

    // 🔹 Filtros
    fun filterByCategory(items: List<MaterialParedItem>, category: String): List<MaterialParedItem> {
        return items.filter { it.categoria == category }
    }

    fun filterBySubcategory(items: List<MaterialParedItem>, subcategory: String): List<MaterialParedItem> {
        return items.filter { it.subcategoria == subcategory }
    }

    // 🔹 Búsqueda
    fun searchItems(items: List<MaterialParedItem>, query: String): List<MaterialParedItem> {
        // Both sides are lowercased so matching ignores case, e.g. "PINT" matches the name
        // "Pintura"; subcategoria is not searched.
        val q = query.lowercase()
        return items.filter {
            it.nombre.lowercase().contains(q) ||
                    it.descripcion.lowercase().contains(q) ||
                    it.categoria.lowercase().contains(q)
        }
    }
}
