/*
 * Renders the body of the store catalog screen from a UI state. While loading it shows a spinner.
 * On error it shows the message and a retry button that reloads through the view model. In every
 * other state it shows a lazy adaptive grid: full-width rows for a banner, the search field,
 * category chips and subcategory chips, then one cell per filtered item or an empty-search
 * message. State arrives as read-only holders from the caller, and user actions go back only
 * through view model calls, so nothing on screen changes until the view model updates those
 * holders.
 */
package com.syrotor.app.ui.catalogo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.syrotor.shared.data.model.CatalogoTiendaItem
import com.syrotor.shared.presentation.viewmodel.CartViewModel
import com.syrotor.shared.presentation.viewmodel.CatalogoTiendaUiState
import com.syrotor.shared.presentation.viewmodel.CatalogoTiendaViewModel

/**
 * Cart, navigation, detail and snack state are not read here; they are passed straight through to
 * each item cell.
 */
@Composable
internal fun CatalogoTiendaScreenContent(
    padding: PaddingValues,
    uiState: State<CatalogoTiendaUiState>,
    vm: CatalogoTiendaViewModel,
    searchQuery: State<String>,
    categories: State<List<String>>,
    selectedCat: State<String?>,
    subcategories: State<List<String>>,
    selectedSubCat: State<String?>,
    filteredItems: State<List<CatalogoTiendaItem>>,
    cartVm: CartViewModel,
    navController: NavController,
    showDetail: MutableState<CatalogoTiendaItem?>,
    addedSnack: MutableState<String?>
) {
    // Any state other than Loading and Error falls through to the grid branch, so further
    // subclasses of the UI state would render the catalog.
    when (val state = uiState.value) {
        is CatalogoTiendaUiState.Loading -> {
            // The caller's padding is applied before fillMaxSize, so the centered spinner sits
            // inside the area the caller leaves free.
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(16.dp))
                    Text("Cargando catálogo…", style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
        is CatalogoTiendaUiState.Error -> {
            Box(Modifier.padding(padding).fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Icon(
                        Icons.Default.Error, null, modifier = Modifier.size(48.dp),
                        tint = MaterialTheme.colorScheme.error
                    )
                    Text(state.message, style = MaterialTheme.typography.bodyMedium)
                    // Retry only asks the view model to reload; the screen stays on this branch
                    // until uiState becomes a different state.
                    Button(onClick = { vm.loadCatalogoTienda() }) { Text("Reintentar") }
                }
            }
        }
        else -> {
            // Adaptive columns fit as many 160 dp tracks as the width allows, counting the 12 dp
            // gaps. For example, 360 dp gives (360 + 12) / (160 + 12) ≈ 2.16, so two columns that
            // share the leftover width.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 160.dp),
                contentPadding = PaddingValues(bottom = 24.dp),
                modifier = Modifier.padding(padding).fillMaxSize(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {

                // ── Banner bienvenida ──
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // The enclosing item spans maxLineSpan, so the banner fills every column
                    // whatever the column count.
                    Card(
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                        shape = RoundedCornerShape(12.dp),
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp).fillMaxWidth()
                    ) {
                        Text(
                            "Compra directo desde el ERP. Tu pedido se procesa con items de catálogo nativos.",
                            Modifier.padding(12.dp),
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }

                // ── Barra de búsqueda ──
                item(span = { GridItemSpan(maxLineSpan) }) {
                    // The search bar both reads the query and writes it back through the view
                    // model.
                    CatalogoTiendaSearchBar(vm, searchQuery)
                }

                // ── Chips de categoría ──
                if (categories.value.isNotEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        CategoryChips(selectedCat, vm, categories)
                    }
                }

                // ── Chips de subcategoría (segundo nivel) ──
                if (subcategories.value.isNotEmpty()) {
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        // This row is independent of the category row; whether it shows depends
                        // only on the subcategory list the view model exposes.
                        SubcategoryChips(selectedSubCat, vm, subcategories)
                    }
                }

                // ── Estado vacío ──
                if (filteredItems.value.isEmpty() && searchQuery.value.isNotEmpty()) {
                    // The message needs a non-empty query; with no query and no items, the items
                    // call below adds zero cells, leaving only the header rows.
                    item(span = { GridItemSpan(maxLineSpan) }) {
                        EmptySearchMessage(searchQuery)
                    }
                } else {
                    // Keying by id keeps each cell's identity across filter changes; Compose lazy
                    // layouts reject duplicate keys, so ids must be unique in the list.
                    items(
                        filteredItems.value,
                        key = { it.id },
                        span = { GridItemSpan(1) }
                    ) { item ->
                        CatalogoTiendaItemCell(item, cartVm, navController, showDetail, addedSnack)
                    }
                }
            }
        }
    }
}

@Composable
private fun SubcategoryChips(
    selectedSubCat: State<String?>,
    vm: CatalogoTiendaViewModel,
    subcategories: State<List<String>>
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // The selection is read once, so every chip in this pass compares against the same value.
        val selectedSub = selectedSubCat.value
        item {
            // This chip clears the subcategory filter and counts as selected whenever none is
            // chosen.
            FilterChip(
                selected = selectedSub == null,
                onClick = { vm.selectSubcategory(null) },
                label = { Text("Todos los tipos") }
            )
        }
        // Tapping the already selected chip sends null and toggles it off. For example, with
        // "Camisetas" selected, tapping it clears the filter, and tapping "Balones" selects that
        // one instead.
        items(subcategories.value) { sub ->
            FilterChip(
                selected = selectedSub == sub,
                onClick = { vm.selectSubcategory(if (selectedSub == sub) null else sub) },
                label = { Text(sub) }
            )
        }
    }
}

@Composable
private fun CatalogoTiendaSearchBar(
    vm: CatalogoTiendaViewModel,
    searchQuery: State<String>
) {
    // Every keystroke goes to vm.search, and the field displays searchQuery.value, so typed text
    // appears only after the view model updates that state.
    OutlinedTextField(
        value = searchQuery.value,
        onValueChange = vm::search,
        leadingIcon = { Icon(Icons.Default.Search, null) },
        trailingIcon = {
            if (searchQuery.value.isNotEmpty()) {
                // Clearing goes through the same search call with an empty string, and the button
                // exists only while the query is non-empty.
                IconButton(onClick = { vm.search("") }) {
                    Icon(Icons.Default.Close, "Limpiar")
                }
            }
        },
        label = { Text("Buscar en catálogo") },
        placeholder = { Text("Ej: Real Madrid, Promoter…") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        shape = RoundedCornerShape(12.dp)
    )
}

@Composable
private fun CategoryChips(
    selectedCat: State<String?>,
    vm: CatalogoTiendaViewModel,
    categories: State<List<String>>
) {
    LazyRow(
        contentPadding = PaddingValues(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        val selectedCategory = selectedCat.value
        item {
            FilterChip(
                selected = selectedCategory == null,
                onClick = { vm.selectCategory(null) },
                label = { Text("Todos") }
            )
        }
        items(categories.value) { cat ->
            FilterChip(
                selected = selectedCategory == cat,
                onClick = { vm.selectCategory(if (selectedCategory == cat) null else cat) },
                label = { Text(cat) }
            )
        }
    }
}
