/*
 * Fetches the catalog from the repository on construction, and again on each loadCatalogoTienda
 * call, then publishes the outcome through uiState. The full list is kept as the base for all
 * filtering. Category, subcategory and search choices each live in their own state flow. Every
 * setter updates its flow and then recomputes filteredItems from the full list. The repository
 * supplies categories, subcategories, category filtering and text search, while subcategory
 * matching is done here by equality.
 */
package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syrotor.shared.data.model.CatalogoTiendaItem
import com.syrotor.shared.data.repository.CatalogoTiendaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CatalogoTiendaViewModel(
    private val repository: CatalogoTiendaRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<CatalogoTiendaUiState>(CatalogoTiendaUiState.Idle)
    val uiState: StateFlow<CatalogoTiendaUiState> = _uiState.asStateFlow()

    /**
     * Unfiltered list from the last successful load; applyFilters always starts from it, so both
     * narrowing and widening a filter work.
     */
    private val _allItems = MutableStateFlow<List<CatalogoTiendaItem>>(emptyList())
    private val _filteredItems = MutableStateFlow<List<CatalogoTiendaItem>>(emptyList())
    val filteredItems: StateFlow<List<CatalogoTiendaItem>> = _filteredItems.asStateFlow()

    private val _categories = MutableStateFlow<List<String>>(emptyList())
    val categories: StateFlow<List<String>> = _categories.asStateFlow()

    private val _subcategories = MutableStateFlow<List<String>>(emptyList())
    val subcategories: StateFlow<List<String>> = _subcategories.asStateFlow()

    private val _selectedCategory = MutableStateFlow<String?>(null)
    val selectedCategory: StateFlow<String?> = _selectedCategory.asStateFlow()

    private val _selectedSubcategory = MutableStateFlow<String?>(null)
    val selectedSubcategory: StateFlow<String?> = _selectedSubcategory.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    init {
        loadCatalogoTienda()
    }

    fun loadCatalogoTienda() {
        viewModelScope.launch {
            // Loading is published before the fetch; on failure _allItems and the selection flows
            // keep their previous values.
            _uiState.value = CatalogoTiendaUiState.Loading
            repository.getCatalogoTienda()
                .onSuccess { items ->
                    _allItems.value = items
                    _filteredItems.value = items
                    // Categories come from the loaded items, so they are recomputed on every
                    // successful reload.
                    _categories.value = repository.getCategories(items)
                    _uiState.value = CatalogoTiendaUiState.Success(items)
                }
                .onFailure { error ->
                    _uiState.value = CatalogoTiendaUiState.Error(
                        error.message ?: "Error cargando catálogo"
                    )
                }
        }
    }

    fun selectCategory(category: String?) {
        _selectedCategory.value = category
        // The old subcategory belonged to the previous category, so it is cleared; a null
        // subcategory is skipped by applyFilters.
        _selectedSubcategory.value = null
        _subcategories.value = if (category != null) {
            repository.getSubcategories(_allItems.value, category)
        } else {
            emptyList()
        }
        applyFilters()
    }

    fun selectSubcategory(subcat: String?) {
        _selectedSubcategory.value = subcat
        applyFilters()
    }

    fun search(query: String) {
        _searchQuery.value = query
        applyFilters()
    }

    /**
     * Narrows the full list in a fixed order: category via the repository, then subcategory by
     * exact match on subcategoria, then text search via the repository. A null or empty selection,
     * or an empty query, skips its step. For example, with a category set, subcategory null and
     * query empty, only filterByCategory runs.
     */
    private fun applyFilters() {
        var items = _allItems.value

        val category = _selectedCategory.value
        if (!category.isNullOrEmpty()) {
            items = repository.filterByCategory(items, category)
        }

        val subcat = _selectedSubcategory.value
        if (!subcat.isNullOrEmpty()) {
            items = items.filter { it.subcategoria == subcat }
        }

        val query = _searchQuery.value
        if (query.isNotEmpty()) {
            items = repository.searchItems(items, query)
        }

        _filteredItems.value = items
    }
}
