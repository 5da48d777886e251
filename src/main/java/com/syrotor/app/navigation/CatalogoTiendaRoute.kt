package com.syrotor.app.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.syrotor.app.ui.catalogo.CatalogoTiendaScreen
import com.syrotor.shared.presentation.viewmodel.CartViewModel
import org.koin.compose.koinInject

/**
 * Catálogo de la tienda. Renderiza [CatalogoTiendaScreen] con el
 * `navController`.
 */
internal class CatalogoTiendaRoute(
    private val navController: NavHostController,
) {
    /**
     * Scope is unused because the catalogue reads no arguments; the parameters only keep the
     * shared route call shape. The entry tells the tab from a store's catalogue
     * (storeCatalog/{storeId}).
     */
    @Composable
    operator fun invoke(
        @Suppress("UNUSED_PARAMETER") scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // La pestaña es la tienda general: al mostrarse se olvida la tienda abierta antes.
        val cartVm: CartViewModel = koinInject()
        if (entry.destination.route == Screen.CatalogoTienda.route) remember(entry) { cartVm.openStore(null, null) }
        CatalogoTiendaScreen(navController = navController)
    }
}
