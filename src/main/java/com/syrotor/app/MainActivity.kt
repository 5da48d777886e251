/*
 * Hosts the whole Compose UI in one activity and decides which screen a user may see from the auth
 * state. onCreate installs photo picker support and then sets SyroTorApp inside the theme.
 * SyroTorApp owns one NavController and one AuthViewModel. The auth screens, Cuenta and Perfil all
 * get that same view model, so a login there changes the authState that the redirect effect
 * watches. Two effects react to the session: one moves the user between the auth routes and
 * Espacios, and the other loads notifications and starts polling. The bottom bar is shown only
 * while the current route is one of the five tab routes.
 */
package com.syrotor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument

import com.syrotor.app.navigation.AyudaRouteContent
import com.syrotor.app.navigation.CartRouteContent
import com.syrotor.app.navigation.CatalogoTiendaRoute
import com.syrotor.app.navigation.CheckoutRouteContent
import com.syrotor.app.navigation.CuentaRoute
import com.syrotor.app.navigation.EscanearRoute
import com.syrotor.app.navigation.EspaciosRoute
import com.syrotor.app.navigation.ForgotPasswordRoute
import com.syrotor.app.navigation.LoginRouteContent
import com.syrotor.app.navigation.NavigationBarItemsContent
import com.syrotor.app.navigation.NotificacionesRouteContent
import com.syrotor.app.navigation.PedidoDetalleRouteContent
import com.syrotor.app.navigation.PedidosRoute
import com.syrotor.app.navigation.PerfilRouteContent
import com.syrotor.app.navigation.RegisterRouteContent
import com.syrotor.app.navigation.Screen
import com.syrotor.app.navigation.Ver3dRoute
import com.syrotor.app.ui.theme.SyroTorTheme
import com.syrotor.shared.data.model.AuthState
import com.syrotor.shared.platform.installPhotoPickerSupport
import com.syrotor.shared.presentation.viewmodel.AuthViewModel
import com.syrotor.shared.presentation.viewmodel.NotificacionesViewModel

import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setContent, so it is in place before the first composition.
        installPhotoPickerSupport()
        setContent { SyroTorTheme { SyroTorApp() } }
    }
}

/** Rutas que se ven sin sesión. */
private val authRoutes = setOf(Screen.Login.route, Screen.Register.route, Screen.ForgotPassword.route)

/**
 * Routes that show the bottom NavigationBar; every other route is drawn without it.
 */
private val tabRoutes = setOf(
    Screen.Espacios.route, Screen.Escanear.route, Screen.CatalogoTienda.route, Screen.Pedidos.route, Screen.Cuenta.route
)

@Composable
fun SyroTorApp() {
    val navController = rememberNavController()
    val authViewModel: AuthViewModel = koinViewModel()
    val authState by authViewModel.authState.collectAsState()
    // Held as State, so the redirect effect and the bottom bar both react to each navigation.
    // route stays null until the NavHost below has placed its start destination.
    val currentBackStack = navController.currentBackStackEntryAsState()
    val route = currentBackStack.value?.destination?.route

    // Sin sesión → Login; con sesión (restaurada o tras el login) → las pestañas.
    // El registro sigue su propio camino (onRegistroExitoso).
    val loggedIn = authState is AuthState.Success
    // Keyed on both values, so it checks again after every navigation and every auth change.
    // Example: a logged-out start lands on Espacios, and the check sends it to Login. A Success
    // while on Login or ForgotPassword sends the user to Espacios. A logged-in user on Register is
    // left in place, and a logged-out user on any of the three auth routes is not moved.
    LaunchedEffect(loggedIn, route) {
        // With no destination yet there is nothing to compare, so no redirect is made.
        if (route == null) return@LaunchedEffect
        val target = when {
            !loggedIn && route !in authRoutes -> Screen.Login.route
            loggedIn && (route == Screen.Login.route || route == Screen.ForgotPassword.route) -> Screen.Espacios.route
            else -> return@LaunchedEffect
        }
        // Popping up to the graph id inclusive empties the back stack, so Back from Login cannot
        // reach a tab and Back from Espacios cannot return to Login.
        navController.navigate(target) { popUpTo(navController.graph.id) { inclusive = true } }
    }

    // Cada sesión (restaurada, tras el login o el registro) carga las notificaciones de su usuario
    // y las consulta cada minuto mientras dure.
    val notificacionesViewModel: NotificacionesViewModel = koinInject()
    // Keyed only on loggedIn, so navigating does not reload. When the session ends, the effect
    // restarts and returns without loading.
    LaunchedEffect(loggedIn) {
        if (!loggedIn) return@LaunchedEffect
        notificacionesViewModel.loadNotificaciones()
        notificacionesViewModel.startPolling()
    }

    Scaffold(
        bottomBar = {
            if (route in tabRoutes) {
                // The items content gets the controller and the back stack State, and it is
                // invoked inside the NavigationBar's row scope through with.
                NavigationBar { with(NavigationBarItemsContent(navController, currentBackStack)) { invoke() } }
            }
        }
    ) { padding ->
        NavHost(navController, startDestination = Screen.Espacios.route, modifier = Modifier.padding(padding)) {
            // The auth screens receive the same authViewModel that drives the redirect effect, so
            // their result is what moves the user on.
            composable(Screen.Login.route) { entry -> with(LoginRouteContent(authViewModel, navController)) { invoke(entry) } }
            composable(Screen.Register.route) { entry -> with(RegisterRouteContent(authViewModel, navController)) { invoke(entry) } }
            // Route classes are called in two ways: some as a function that takes the composable's
            // scope (this) and the entry, others through with(...) and invoke(entry).
            composable(Screen.ForgotPassword.route) { entry -> ForgotPasswordRoute(authViewModel, navController)(this, entry) }
            composable(Screen.Espacios.route) { entry -> EspaciosRoute(navController)(this, entry) }
            composable(Screen.Escanear.route) { entry -> EscanearRoute(navController)(this, entry) }
            // roomId is declared as a string argument of the Ver3D route.
            composable(Screen.Ver3D.route, arguments = listOf(navArgument("roomId") { type = NavType.StringType })) { entry -> Ver3dRoute(navController)(this, entry) }
            composable(Screen.Pedidos.route) { entry -> PedidosRoute(navController)(this, entry) }
            // pedidoId va como texto: PedidoDetalleRouteContent lo lee con getString y lo convierte.
            composable(
                Screen.PedidoDetalle.route,
                arguments = listOf(
                    navArgument("pedidoId") { type = NavType.StringType },
                    navArgument("tipo") { type = NavType.StringType; defaultValue = "tienda" },
                )
            ) { entry -> with(PedidoDetalleRouteContent(navController)) { invoke(entry) } }
            composable(Screen.Cuenta.route) { entry -> CuentaRoute(authViewModel, navController)(this, entry) }
            composable(Screen.Perfil.route) { entry -> with(PerfilRouteContent(authViewModel, navController)) { invoke(entry) } }
            composable(Screen.Notificaciones.route) { entry -> with(NotificacionesRouteContent(navController)) { invoke(entry) } }
            composable(Screen.Ayuda.route) { entry -> with(AyudaRouteContent(navController)) { invoke(entry) } }
            composable(Screen.CatalogoTienda.route) { entry -> CatalogoTiendaRoute(navController)(this, entry) }
            // A second catalog destination with a literal pattern and an integer storeId. It
            // reuses CatalogoTiendaRoute, which gets no storeId on the tab route.
            composable("storeCatalog/{storeId}", arguments = listOf(navArgument("storeId") { type = NavType.IntType })) { entry -> CatalogoTiendaRoute(navController)(this, entry) }
            composable(Screen.Cart.route) { entry -> with(CartRouteContent(navController)) { invoke(entry) } }
            composable(Screen.Checkout.route) { entry -> with(CheckoutRouteContent(navController)) { invoke(entry) } }
        }
    }
}
