/*
 * Defines each navigation destination as a singleton object holding its route string. Two
 * destinations take arguments: their route holds placeholders, and createRoute builds the concrete
 * route.
 */
package com.syrotor.app.navigation

sealed class Screen(val route: String) {
    object Espacios          : Screen("espacios")
    object Escanear          : Screen("escanear")
    object Pedidos           : Screen("pedidos")
    object Cuenta            : Screen("cuenta")
    object Perfil            : Screen("perfil")
    object Notificaciones    : Screen("notificaciones")
    object Ayuda             : Screen("ayuda")
    object Cart              : Screen("cart")
    object Checkout          : Screen("checkout")
    object CatalogoTienda    : Screen("catalogotienda")
    object Login             : Screen("login")
    object Register          : Screen("register")
    object ForgotPassword    : Screen("forgot_password")
    object PedidoDetalle     : Screen("pedido/{pedidoId}?tipo={tipo}") {
        /**
         * Fills both placeholders, e.g. createRoute(7) gives "pedido/7?tipo=tienda" because tipo
         * defaults to "tienda".
         */
        fun createRoute(pedidoId: Int, tipo: String = "tienda") = "pedido/$pedidoId?tipo=$tipo"
    }
    object Ver3D : Screen("ver3d/{roomId}") {
        /**
         * createRoute("a1") gives "ver3d/a1"; roomId is inserted exactly as given, with no
         * encoding.
         */
        fun createRoute(roomId: String) = "ver3d/$roomId"
    }
}
