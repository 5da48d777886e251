package com.syrotor.app.ar.repository

import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.network.SyroTorApiService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Repositorio para gestionar el catálogo
 */
class CatalogoRepository : KoinComponent {
    
    private val apiService: SyroTorApiService by inject()
    
    /**
     * Obtiene todo el catálogo de productos
     */
    suspend fun getCatalogo(): Result<List<CatalogoItem>> {
        return try {
            // The service already returns a Result. The catch turns any exception it still throws
            // into a failure, so callers only ever receive a Result.
            apiService.getCatalogo()
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * Obtiene las categorías únicas del catálogo
     */
    fun getCategories(items: List<CatalogoItem>): List<String> {
        // Order is case-sensitive natural String order, so "Zinc" sorts before "agua". An empty
        // list gives an empty list.
        return items.map { it.categoria }.distinct().sorted()
    }
    
    /**
     * Obtiene las subcategorías únicas para una categoría específica
     */
    fun getSubcategories(items: List<CatalogoItem>, category: String): List<String> {
        return items
            .filter { it.categoria == category }
            .map { it.subcategoria }
            .distinct()
            .sorted()
    }
    
    /**
     * Filtra items por categoría
     */
    fun filterByCategory(items: List<CatalogoItem>, category: String): List<CatalogoItem> {
        return items.filter { it.categoria == category }
    }
    
    /**
     * Filtra items por subcategoría
     */
    fun filterBySubcategory(items: List<CatalogoItem>, subcategory: String): List<CatalogoItem> {
        // Matches on subcategory alone. An equal subcategory name under two categories returns
        // items from both.
        return items.filter { it.subcategoria == subcategory }
    }
    
    /**
     * Busca items por nombre, descripción o categoría
     */
    fun searchItems(items: List<CatalogoItem>, query: String): List<CatalogoItem> {
        // The query is lowercased once, not per item. An empty query matches every item, because
        // contains("") is always true.
        val lowercaseQuery = query.lowercase()
        return items.filter { item ->
            item.nombre.lowercase().contains(lowercaseQuery) ||
            item.descripcion.lowercase().contains(lowercaseQuery) ||
            item.categoria.lowercase().contains(lowercaseQuery)
        }
    }
}
