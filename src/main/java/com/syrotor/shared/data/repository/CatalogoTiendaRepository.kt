package com.syrotor.shared.data.repository

import com.syrotor.shared.data.model.CatalogoTiendaItem
import com.syrotor.shared.data.network.SyroTorApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Repositorio para manejar el caché del catálogo de la tienda.
 */
class CatalogoTiendaRepository(private val apiService: SyroTorApiService) {
    
    // Caché del catálogo completo
    private val _cachedItems = MutableStateFlow<List<CatalogoTiendaItem>>(emptyList())
    /**
     * The cache is an empty list until the first successful fetch.
     */
    val cachedItems: StateFlow<List<CatalogoTiendaItem>> = _cachedItems.asStateFlow()
    
    /**
     * Obtiene el catálogo completo y lo guarda en caché.
     */
    suspend fun getCatalogoTienda(): Result<List<CatalogoTiendaItem>> {
        val result = apiService.getCatalogoTienda()
        if (result.isSuccess) {
            // Only a successful fetch replaces the cache, so a failed call keeps the previous list
            // and the failure still goes back to the caller.
            _cachedItems.value = result.getOrThrow()
        }
        return result
    }
    
    /**
     * Obtiene el detalle de un ítem específico.
     */
    suspend fun getCatalogoTiendaItem(id: Int): Result<CatalogoTiendaItem> {
        return apiService.getCatalogoTiendaItem(id)
    }
    
    /**
     * Obtiene las categorías únicas de los ítems, ordenadas.
     */
    fun getCategories(items: List<CatalogoTiendaItem>): List<String> {
        // The sort is plain String order and case-sensitive, so "Zeta" comes before "alfa".
        return items.map { it.categoria }.distinct().sorted()
    }
    
    /**
     * Obtiene las subcategorías de una categoría específica.
     */
    fun getSubcategories(items: List<CatalogoTiendaItem>, category: String): List<String> {
        return items
            .filter { it.categoria == category }
            .map { it.subcategoria }
            .distinct()
            .sorted()
    }
    
    /**
     * Filtra ítems por categoría.
     */
    fun filterByCategory(items: List<CatalogoTiendaItem>, category: String): List<CatalogoTiendaItem> {
        return items.filter { it.categoria == category }
    }
    
    /**
     * Filtra ítems por subcategoría.
     */
    fun filterBySubcategory(items: List<CatalogoTiendaItem>, subcategory: String): List<CatalogoTiendaItem> {
        // This ignores the category, so a subcategory name shared by several categories returns
        // items from all of them.
        return items.filter { it.subcategoria == subcategory }
    }
    
    /**
     * Busca ítems por nombre, descripción, categoría o subcategoría.
     */
    fun searchItems(items: List<CatalogoTiendaItem>, query: String): List<CatalogoTiendaItem> {
        // An empty query matches every item, because every string contains "".
        val lowerQuery = query.lowercase()
        return items.filter { item ->
            item.nombre.lowercase().contains(lowerQuery) ||
            item.descripcion.lowercase().contains(lowerQuery) ||
            item.categoria.lowercase().contains(lowerQuery) ||
            item.subcategoria.lowercase().contains(lowerQuery)
        }
    }
}
