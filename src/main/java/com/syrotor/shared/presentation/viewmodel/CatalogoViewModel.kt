/*
 * Holds the catalog screen state: it fetches every item from the repository on creation and
 * publishes Loading, then Success or Error, through uiState. The full list is kept privately, and
 * every filter change rebuilds filteredItems from it using the current category, subcategory and
 * search text. Picking a category also refreshes the subcategory options and clears the chosen
 * subcategory.
 */
package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syrotor.shared.data.model.CatalogoItem
import com.syrotor.shared.data.repository.CatalogoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class CatalogoViewModel(
    private val repository: CatalogoRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow<CatalogoUiState>(CatalogoUiState.Idle)
    val uiState: StateFlow<CatalogoUiState> = _uiState.asStateFlow()

    /**
     * Never exposed; it is the source that applyFilters narrows each time, so removing a filter
     * restores hidden items.
     */
    private val _allItems = MutableStateFlow<List<CatalogoItem>>(emptyList())
    private val _filteredItems = MutableStateFlow<List<CatalogoItem>>(emptyList())
    val filteredItems: StateFlow<List<CatalogoItem>> = _filteredItems.asStateFlow()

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
        loadCatalogo()
    }

    fun loadCatalogo() {
        viewModelScope.launch {
            _uiState.value = CatalogoUiState.Loading
            // On success this fills the items, categories and state; on failure it only sets
            // Error, using a fallback message when the exception has none.
            repository.getCatalogo()
                .onSuccess { items ->
                    _allItems.value = items
                    _filteredItems.value = items
                    _categories.value = repository.getCategories(items)
                    _uiState.value = CatalogoUiState.Success(items)
                }
                .onFailure { error ->
                    _uiState.value = CatalogoUiState.Error(
                        error.message ?: "Error cargando catálogo"
                    )
                }
        }
    }

    fun selectCategory(category: String?) {
        _selectedCategory.value = category
        _selectedSubcategory.value = null
        // Options come from the full list, not the filtered one, so they ignore the current
        // search.
        _subcategories.value = if (category != null) {
            repository.getSubcategories(_allItems.value, category)
        } else {
            emptyList()
        }
        applyFilters()
    }

    /**
     * Passing null removes the subcategory filter while the category and search stay applied.
     */
    fun selectSubcategory(subcat: String?) {
        _selectedSubcategory.value = subcat
        applyFilters()
    }

    fun search(query: String) {
        _searchQuery.value = query
        applyFilters()
    }

    /**
     * Each filter runs on the previous one's output; for example, an empty query skips
     * searchItems, so only category and subcategory narrowing apply.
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
