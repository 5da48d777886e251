package com.syrotor.shared.data.repository

import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.network.SyroTorApiService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Repository de catálogo con caché en memoria y filtrado local.
 *
 * Consulta el API de SyroTor y guarda el último resultado en memoria.
 * También provee métodos de filtrado local sobre una lista de items,
 * sin necesidad de nueva consulta HTTP.
 *
 * ## Uso
 * ```kotlin
 * // Cargar el catálogo al entrar a la pantalla
 * val catalogo = catalogoRepository.getCatalogo().getOrThrow()
 *
 * // Filtrar al tocar una categoría sin llamada extra al API
 * val carnes = catalogoRepository.filterByCategory(catalogo, "Carnes")
 * val subcategorias = catalogoRepository.getSubcategories(catalogo, "Carnes")
 *
 * // Búsqueda por texto libre
 * val resultados = catalogoRepository.searchItems(catalogo, "sal")
 * ```
 *
 * @param apiService Cliente HTTP para consultar el catálogo en SyroTor.
 */
class CatalogoRepository(
    private val apiService: SyroTorApiService,
) {
    /**
     * This starts empty and is only replaced as a whole list. A `StateFlow` skips emitting a value
     * equal to the current one, so collectors are not notified when the same list is assigned
     * again.
     */
    private val _cachedItems = MutableStateFlow<List<CatalogoItem>>(emptyList())

    /**
     * Lista de items del catálogo en caché de memoria.
     *
     * Se actualiza cada vez que [getCatalogo] hace una llamada
     * exitosa al API. Estará vacía hasta que se llame a [getCatalogo] por primera vez.
     */
    val cachedItems: StateFlow<List<CatalogoItem>> = _cachedItems.asStateFlow()

    /**
     * Consulta el catálogo completo del API y guarda el resultado en caché.
     *
     * @return [Result] con la lista de [CatalogoItem], o el error de red/HTTP.
     */
    suspend fun getCatalogo(): Result<List<CatalogoItem>> {
        // The cache is replaced only on success. A failure keeps the previous list, so
        // `cachedItems` can hold older data while this returns a failure. A successful empty list
        // empties the cache.
        return apiService.getCatalogo()
            .onSuccess { items -> _cachedItems.value = items }
    }

    /**
     * Obtiene los detalles de un item específico por su ID.
     *
     * Consulta directa al API sin pasar por el caché.
     *
     * @param id ID del item.
     * @return [Result] con el [CatalogoItem] seleccionado, o el error devuelto por el API.
     */
    suspend fun getCatalogoItem(id: Int): Result<CatalogoItem> {
        // The single item is not written into `cachedItems`, so the cache only changes through
        // `getCatalogo`.
        return apiService.getCatalogoItem(id)
    }

    /**
     * Obtiene la lista única y ordenada de categorías disponibles en el catálogo.
     *
     * Extrae los valores únicos del campo [CatalogoItem.categoria] y los ordena
     * alfabéticamente.
     *
     * @param items Lista de items del catálogo (típicamente de [cachedItems] o del resultado de [getCatalogo]).
     * @return Lista de nombres de categorías ordenada alfabéticamente.
     * @see filterByCategory
     */
    fun getCategories(items: List<CatalogoItem>): List<String> =
        items.map { it.categoria }.distinct().sorted()

    /**
     * Obtiene las subcategorías únicas de una categoría específica.
     *
     * Extrae los valores únicos del campo [CatalogoItem.subcategoria] para
     * los items de la categoría indicada, ordenados alfabéticamente.
     *
     * @param items Lista de items del catálogo.
     * @param category Nombre de la categoría padre (ej. `"Carnes"`).
     * @return Lista de subcategorías ordenada alfabéticamente.
     */
    fun getSubcategories(items: List<CatalogoItem>, category: String): List<String> =
        items.filter { it.categoria == category }
            .map { it.subcategoria }
            .distinct()
            .sorted()

    /**
     * Filtra los items por coincidencia exacta con una categoría.
     *
     * @param items Lista de items del catálogo a filtrar.
     * @param category Nombre de la categoría a seleccionar (ej. `"Carnes"`).
     * @return Lista de items que pertenecen a la categoría indicada.
     */
    fun filterByCategory(items: List<CatalogoItem>, category: String): List<CatalogoItem> =
        items.filter { it.categoria == category }

    /**
     * Filtra los items por coincidencia exacta con una subcategoría.
     *
     * @param items Lista de items del catálogo a filtrar.
     * @param subcategory Nombre de la subcategoría (ej. `"Res"`).
     * @return Lista de items que pertenecen a la subcategoría indicada.
     */
    fun filterBySubcategory(items: List<CatalogoItem>, subcategory: String): List<CatalogoItem> =
        items.filter { it.subcategoria == subcategory }

    /**
     * Busca items cuyo nombre, descripción, categoría o subcategoría contenga
     * el texto indicado (búsqueda insensible a mayúsculas/minúsculas).
     *
     * La búsqueda es local sobre la lista proporcionada; no realiza llamadas HTTP.
     *
     * @param items Lista de items del catálogo donde se buscará.
     * @param query Texto a buscar (ej. `"sal"`, `"queso"`, `"harina"`).
     * @return Lista de items que coinciden con la búsqueda.
     */
    fun searchItems(items: List<CatalogoItem>, query: String): List<CatalogoItem> {
        // The query is lowercased once, outside the loop. Kotlin's `lowercase()` does not depend
        // on the device locale. An empty query matches every item, because `contains("")` is
        // always true.
        val lowerQuery = query.lowercase()
        // An item matches if any of the four fields contains the query, and it appears at most
        // once, in its original order. For example, "SAL" becomes "sal" and matches a `nombre` of
        // "Sal de mar".
        return items.filter { item ->
            item.nombre.lowercase().contains(lowerQuery) ||
            item.descripcion.lowercase().contains(lowerQuery) ||
            item.categoria.lowercase().contains(lowerQuery) ||
            item.subcategoria.lowercase().contains(lowerQuery)
        }
    }
}
