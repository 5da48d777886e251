/*
 * Builds the Koin dependency graph for the app: platform settings back the session storage, which
 * supplies the token to the HTTP client, which feeds the API service, the repositories and the
 * view models. The client gets a lambda rather than a token value, so the token is read from
 * storage each time the client calls it. Koin resolves each get() by type when an instance is
 * first needed, so the order of definitions does not matter, but every requested type must be
 * defined here or in the included settings module.
 */
package com.syrotor.shared

import com.russhwolf.settings.Settings
import com.syrotor.shared.data.network.SessionStorage
import com.syrotor.shared.data.network.SyroTorApiService
import com.syrotor.shared.data.network.createHttpClient
import com.syrotor.shared.data.repository.AuthRepository
import com.syrotor.shared.data.repository.CatalogoRepository
import com.syrotor.shared.data.repository.CatalogoTiendaRepository
import com.syrotor.shared.data.repository.CheckoutRepository
import com.syrotor.shared.data.repository.CornerPhotoRepository
import com.syrotor.shared.data.repository.PedidosRepository
import com.syrotor.shared.data.repository.ReservaRepository
import com.syrotor.shared.data.repository.RoomRepository
import com.syrotor.shared.platform.createSettingsModule
import com.syrotor.shared.presentation.viewmodel.AuthViewModel
import com.syrotor.shared.presentation.viewmodel.CartViewModel
import com.syrotor.shared.presentation.viewmodel.CatalogoTiendaViewModel
import com.syrotor.shared.presentation.viewmodel.CatalogoViewModel
import com.syrotor.shared.presentation.viewmodel.CheckoutViewModel
import com.syrotor.shared.presentation.viewmodel.CornerPhotosViewModel
import com.syrotor.shared.presentation.viewmodel.EspaciosViewModel
import com.syrotor.shared.presentation.viewmodel.NotificacionesViewModel
import com.syrotor.shared.presentation.viewmodel.PedidosViewModel
import com.syrotor.shared.presentation.viewmodel.PresupuestoViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

val sharedModule = module {

    // ── Settings (platform-specific) ──────────────────────────────────────────
    includes(createSettingsModule())

    // ── Storage ───────────────────────────────────────────────────────────────
    single { SessionStorage(get<Settings>()) }

    // ── Network ───────────────────────────────────────────────────────────────
    single { createHttpClient { get<SessionStorage>().getToken() } }
    single { SyroTorApiService(get()) }

    // ── Repositories ──────────────────────────────────────────────────────────
    single { AuthRepository(get(), get()) }
    // Each single is built once, on its first request, and then shared, so any state a repository
    // holds lasts across screens.
    single { CatalogoRepository(get()) }
    single { CatalogoTiendaRepository(get()) }
    // Each get() resolves one constructor parameter by its type, so a new parameter needs another
    // get() here.
    single { RoomRepository(get(), get(), get()) }
    single { PedidosRepository(get(), get()) }
    single { CheckoutRepository(get(), get()) }
    single { ReservaRepository(get(), get()) }
    single { CornerPhotoRepository(get(), get()) }

    // ── Cart ViewModel (singleton) ────────────────────────────────────────────
    single { CartViewModel() }

    // ── ViewModels ────────────────────────────────────────────────────────────
    viewModel { AuthViewModel(get()) }
    viewModel { EspaciosViewModel(get()) }
    // Declared single rather than viewModel, so one instance lives as long as the Koin container
    // and is not cleared when a screen is destroyed.
    single { NotificacionesViewModel(get(), get()) }
    // A factory gives a new instance on every injection and, unlike the viewModel definitions
    // above, is not kept in a ViewModelStore.
    factory { CatalogoViewModel(get()) }
    factory { CatalogoTiendaViewModel(get()) }
    factory { PedidosViewModel(get()) }
    factory { CheckoutViewModel(get()) }
    factory { PresupuestoViewModel(get()) }
    factory { CornerPhotosViewModel(get()) }
}
