/*
 * Turns a 3D room scene into a priced budget and carries it through payment to an appointment
 * booking, with undo/redo of scene snapshots kept alongside. init builds the summary from placed
 * objects and priced materials, then in the background adds an installation line and loads the
 * payment mode. iniciarPago turns summary lines into reservation items and creates a reservation
 * that returns either Redsys form data or Stripe secrets. The UI reports the payment result
 * through onPagoConfirmado, onRedsysPagoExitoso or onRedsysPagoError; a confirmed payment loads
 * availability, and confirmarCita books using the stored reservaId and roomId. UI state is exposed
 * as read-only StateFlows, and step selects the screen.
 */
package com.syrotor.shared.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syrotor.shared.data.model.CrearCitaRequest
import com.syrotor.shared.data.model.CrearReservaRequest
import com.syrotor.shared.data.model.PlacedObject3D
import com.syrotor.shared.data.model.PresupuestoLinea
import com.syrotor.shared.data.model.PresupuestoLineaTipo
import com.syrotor.shared.data.model.PresupuestoResumen
import com.syrotor.shared.data.model.ReservaItemRequest
import com.syrotor.shared.data.model.ServicesConfig
import com.syrotor.shared.data.model.UndoManager
import com.syrotor.shared.data.repository.ReservaRepository

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel del flujo principal. Empieza en Resumen.
 * Tras confirmar el pago avanza a Agendando.
 * Al confirmar la cita muestra Exito.
 */
class PresupuestoViewModel(
    private val repo: ReservaRepository
) : ViewModel() {

    /**
     * The current screen. It is set by init, the navigation methods and each payment and booking
     * callback. Error carries a message; resetError and irAResumen both return to Resumen.
     */
    private val _step = MutableStateFlow<PresupuestoStep>(PresupuestoStep.Resumen)
    val step: StateFlow<PresupuestoStep> = _step.asStateFlow()

    private val _resumen = MutableStateFlow<PresupuestoResumen?>(null)
    val resumen: StateFlow<PresupuestoResumen?> = _resumen.asStateFlow()

    /**
     * The Stripe secret and key are set together from a reservation response. They are cleared
     * together by init and by a confirmed card payment.
     */
    private val _stripeClientSecret = MutableStateFlow<String?>(null)
    val stripeClientSecret: StateFlow<String?> = _stripeClientSecret.asStateFlow()

    private val _stripePublishableKey = MutableStateFlow<String?>(null)
    val stripePublishableKey: StateFlow<String?> = _stripePublishableKey.asStateFlow()

    /**
     * Non-null only after a response marked "redsys" whose URL, merchant parameters and signature
     * are all non-empty. init, a confirmed Redsys payment and onRedsysPagoError clear it.
     */
    private val _redsysData = MutableStateFlow<RedsysPresupuestoData?>(null)
    val redsysData: StateFlow<RedsysPresupuestoData?> = _redsysData.asStateFlow()

    /**
     * Stays STRIPE until cargarPaymentMode succeeds. iniciarPago reads it to pick the
     * paymentMethod string it sends.
     */
    private val _paymentMode = MutableStateFlow(ServicesConfig.PaymentMode.STRIPE)
    val paymentMode: StateFlow<ServicesConfig.PaymentMode> = _paymentMode.asStateFlow()

    /**
     * Replaced as a whole by cargarDisponibilidad. It stays empty until a payment is confirmed.
     */
    private val _disponibilidad = MutableStateFlow<Map<String, List<String>>>(emptyMap())
    val disponibilidad: StateFlow<Map<String, List<String>>> = _disponibilidad.asStateFlow()

    /**
     * True only while iniciarPago, onPagoConfirmado, onRedsysPagoExitoso or confirmarCita is
     * waiting on the repository. The installation and payment-mode loads started by init never set
     * it.
     */
    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading.asStateFlow()

    /**
     * Stays -1 until crearReserva succeeds. The confirmation calls and crearCita send whatever
     * value it holds.
     */
    private var reservaId: Int = -1
    /**
     * Empty until init runs. It is sent as roomId in both the reserva and the cita.
     */
    private var currentRoomId: String = ""
    /**
     * Becomes true after a confirmation whose response is ok, and nothing here sets it back. From
     * then on, init and iniciarPago both go straight to YaPagada.
     */
    private var reservaPagadaEnSesion: Boolean = false
    /**
     * Holds the latest installation load, so the next init can cancel it.
     */
    private var instalacionJob: Job? = null

    // ── Undo / Redo ──────────────────────────────────────────────────────────

    private val undoManager = UndoManager(maxHistorySize = 50)

    /**
     * canUndo and canRedo copy the UndoManager flags. They change only through refreshUndoState,
     * which runs after every push, undo, redo and clear.
     */
    private val _canUndo = MutableStateFlow(false)
    val canUndo: StateFlow<Boolean> = _canUndo.asStateFlow()

    private val _canRedo = MutableStateFlow(false)
    val canRedo: StateFlow<Boolean> = _canRedo.asStateFlow()

    /** Descripción de la última acción deshecha o rehecha */
    private val _lastUndoDescription = MutableStateFlow<String?>(null)
    val lastUndoDescription: StateFlow<String?> = _lastUndoDescription.asStateFlow()

    /**
     * Guarda el estado actual de la escena como punto de undo.
     */
    fun pushUndoSnapshot(
        placedObjects: List<PlacedObject3D>,
        wallTextures: Map<String, String> = emptyMap(),
        floorTexture: String? = null,
        wallTextureGlobal: String? = null,
        description: String = "Acción",
    ) {
        // The snapshot stores the lists and maps passed in. The history limit comes from
        // maxHistorySize given above.
        undoManager.push(
            UndoManager.SceneSnapshot(
                placedObjects = placedObjects,
                wallTextures = wallTextures,
                floorTexture = floorTexture,
                wallTextureGlobal = wallTextureGlobal,
                description = description,
            )
        )
        // Without this refresh, the undo and redo flags would show the history as it was before
        // the push.
        refreshUndoState()
    }

    /**
     * Ejecuta undo: retorna el snapshot anterior para restaurar.
     * Devuelve null si no hay nada que deshacer.
     */
    fun undo(): UndoManager.SceneSnapshot? {
        // A null snapshot also clears the shown description. The step undone is the snapshot being
        // left, not the one returned.
        val undone = undoManager.current()
        val snapshot = undoManager.undo()
        refreshUndoState()
        _lastUndoDescription.value = snapshot?.let { "Deshecho: ${undone?.description}" }
        return snapshot
    }

    /**
     * Ejecuta redo: retorna el snapshot siguiente para restaurar.
     */
    fun redo(): UndoManager.SceneSnapshot? {
        val snapshot = undoManager.redo()
        refreshUndoState()
        // Unlike undo, the step redone is the returned snapshot, so its own description is shown.
        // A null result clears the shown text.
        _lastUndoDescription.value = snapshot?.description?.let { "Rehecho: $it" }
        return snapshot
    }

    /**
     * Leaves lastUndoDescription as it was. Only the two availability flags are refreshed.
     */
    fun clearUndoHistory() {
        undoManager.clear()
        refreshUndoState()
    }

    private fun refreshUndoState() {
        _canUndo.value = undoManager.canUndo
        _canRedo.value = undoManager.canRedo
    }

    /**
     * The payment data is cleared and roomId is stored before the paid-session check. So even a
     * YaPagada return leaves no stale payment data, and a later cita uses the latest room.
     */
    fun init(
        roomId: String,
        placedObjects: List<PlacedObject3D>,
        roomArea: Double = 0.0,
        materialSuelo: Pair<String, Double>? = null,   // nombre material + precioPorM2
        materialesPared: List<MaterialParedResuelto> = emptyList(),
    ) {
        _stripeClientSecret.value = null
        _stripePublishableKey.value = null
        _redsysData.value = null
        currentRoomId = roomId
        if (reservaPagadaEnSesion) {
            _step.value = PresupuestoStep.YaPagada
            return
        }
        // Objects are grouped by catalogoItemId into one line each, with quantity equal to the
        // group size. For example, three objects with id 7 and one with id 9 give two lines, with
        // quantities 3.0 and 1.0. The name comes from the first object, or "Objeto #7" if it has
        // no catalogoItem, and an unparseable price becomes 0.0.
        val lineas = buildList {
            // ── Muebles / objetos ──────────────────────────────────────────
            placedObjects.groupBy { it.catalogoItemId }.forEach { (id, objs) ->
                val item = objs.first().catalogoItem
                add(
                    PresupuestoLinea(
                        catalogoItemId = id,
                        nombre = item?.nombre ?: "Objeto #$id",
                        imagenUrl = item?.fullImagenDelante ?: "",
                        precioUnitario = item?.precio?.toDoubleOrNull() ?: 0.0,
                        cantidad = objs.size.toDouble(),
                        tipo = PresupuestoLineaTipo.OBJETO,
                    )
                )
            }
            // ── Material de suelo (solo si precio > 0) ─────────────────────
            if (materialSuelo != null && roomArea > 0.0 && materialSuelo.second > 0.0) {
                // The quantity here is the room area, not a count. For example, a 5.5 m² room at
                // 30 per m² gives cantidad 5.5 and precioUnitario 30.0.
                add(
                    PresupuestoLinea(
                        nombre = "Material suelo: ${materialSuelo.first}",
                        imagenUrl = "",
                        precioUnitario = materialSuelo.second,   // EUR/m²
                        cantidad = roomArea,                      // m²
                        tipo = PresupuestoLineaTipo.MATERIAL_SUELO,
                    )
                )
            }
            // ── Materiales de pared (solo los de precio > 0) ───────────────
            materialesPared.forEach { pared ->
                if (pared.areaM2 > 0.0 && pared.precioPorM2 > 0.0) {
                    // Each wall material with a positive area and price gets its own line. Any
                    // with zero area or zero price is dropped without notice.
                    add(
                        PresupuestoLinea(
                            nombre = "Material pared: ${pared.nombre}",
                            imagenUrl = "",
                            precioUnitario = pared.precioPorM2,   // EUR/m²
                            cantidad = pared.areaM2,              // m²
                            tipo = PresupuestoLineaTipo.MATERIAL_PARED,
                        )
                    )
                }
            }
        }
        // This summary has no installation line until cargarInstalacion succeeds and replaces it.
        _resumen.value = PresupuestoResumen.build(lineas)
        _step.value = PresupuestoStep.Resumen
        // This load is not tracked or cancelled. If two inits overlap, whichever response arrives
        // last sets the mode.
        viewModelScope.launch { cargarPaymentMode() }
        // The installation line is added to the base lines passed in, not to the current resumen,
        // so repeated loads never stack installation lines. A load still running for an earlier
        // init is cancelled, so it cannot overwrite this resumen.
        instalacionJob?.cancel()
        instalacionJob = viewModelScope.launch { cargarInstalacion(roomArea, lineas) }
    }

    /** Obtiene el precio de instalación y lo añade como última línea. */
    private suspend fun cargarInstalacion(roomArea: Double, lineasBase: List<PresupuestoLinea>) {
        // When the area is zero or negative, no request is made, so the summary keeps only the
        // base lines.
        if (roomArea <= 0.0) return

        // On success, the result is split into the installation price and the included services
        // for the new line.
        val result = repo.getPrecioInstalacionParaM2(roomArea)
        result.onSuccess { (precio, serviciosIncluidos) ->
            val instalacionLinea = PresupuestoLinea(
                nombre = "Instalación completa de baño",
                imagenUrl = "",
                precioUnitario = precio,
                cantidad = 1.0,
                tipo = PresupuestoLineaTipo.INSTALACION,
                serviciosIncluidos = serviciosIncluidos,
            )
            // The installation line always goes last, after objects and materials.
            val lineasConInstalacion = lineasBase + instalacionLinea
            _resumen.value = PresupuestoResumen.build(lineasConInstalacion)
        }
        // Si falla, el resumen queda sin la línea de instalación
    }

    private suspend fun cargarPaymentMode() {
        // On success, the mode is overwritten with the resolved mode from the server config.
        repo.getServicesConfig().onSuccess { config ->
            _paymentMode.value = config.resolvedMode()
        }
        // Si falla, se mantiene el modo de pago actual
    }

    fun irAReserva() { _step.value = PresupuestoStep.Reserva }
    fun irAResumen() { _step.value = PresupuestoStep.Resumen }

    fun resetError() { _step.value = PresupuestoStep.Resumen }

    fun iniciarPago() {
        // A deposit already paid in this session is never charged again, whichever step led back
        // here.
        if (reservaPagadaEnSesion) {
            _step.value = PresupuestoStep.YaPagada
            return
        }
        // Without a summary, meaning init has not built one yet, this returns without changing any
        // state.
        val resumen = _resumen.value ?: return
        // Object lines send their unit price as precioTotal, with the quantity cut to an integer
        // and raised to at least 1; for example, 2.0 becomes 2 and 0.5 becomes 1. Installation and
        // material lines send their subtotal with quantity 1, so fractional areas never reach the
        // integer field.
        val items = resumen.lineas.map { linea ->
            when (linea.tipo) {
                PresupuestoLineaTipo.OBJETO -> ReservaItemRequest(
                    catalogoId = linea.catalogoItemId,
                    nombreRef = linea.nombre,
                    precioTotal = linea.precioUnitario,
                    cantidad = linea.cantidad.toInt().coerceAtLeast(1),
                )
                PresupuestoLineaTipo.INSTALACION -> ReservaItemRequest(
                    catalogoId = linea.catalogoItemId,
                    nombreRef = linea.nombre,
                    precioTotal = linea.subtotal,
                    cantidad = 1,
                )
                PresupuestoLineaTipo.MATERIAL_SUELO -> ReservaItemRequest(
                    catalogoId = linea.catalogoItemId,
                    nombreRef = "Suelo: ${linea.nombre}",
                    precioTotal = linea.subtotal,
                    cantidad = 1,
                )
                PresupuestoLineaTipo.MATERIAL_PARED -> ReservaItemRequest(
                    catalogoId = linea.catalogoItemId,
                    nombreRef = "Pared: ${linea.nombre}",
                    precioTotal = linea.subtotal,
                    cantidad = 1,
                )
            }
        }
        // The list is empty only when there are no objects, no priced materials and no
        // installation line loaded yet.
        if (items.isEmpty()) {
            _step.value = PresupuestoStep.Error("El presupuesto está vacío. Añade al menos una línea antes de reservar.")
            return
        }
        // Any mode other than REDSYS maps to "stripe".
        val paymentMethod = when (_paymentMode.value) {
            ServicesConfig.PaymentMode.REDSYS -> "redsys"
            else -> "stripe"
        }
        viewModelScope.launch {
            _loading.value = true
            // Pagando is set before the request. On success the step stays Pagando until a payment
            // callback or onRedsysPagoError changes it.
            _step.value = PresupuestoStep.Pagando
            val req = CrearReservaRequest(
                roomId = currentRoomId,
                totalProyecto = resumen.totalConIva,
                items = items,
                paymentMethod = paymentMethod,
            )
            // reservaId is stored as soon as the response arrives, even if the payment data that
            // follows turns out to be unusable.
            repo.crearReserva(req)
                .onSuccess { response ->
                    reservaId = response.reservaId
                    // Redsys is chosen only when the server names it and all three fields are
                    // non-empty. Otherwise Stripe is used if a client secret exists, and if
                    // neither applies the step becomes Error. A missing signatureVersion falls
                    // back to the fixed default.
                    when {
                        response.paymentMethod == "redsys"
                                && !response.redsysUrl.isNullOrEmpty()
                                && !response.merchantParameters.isNullOrEmpty()
                                && !response.signature.isNullOrEmpty() -> {
                            _redsysData.value = RedsysPresupuestoData(
                                redsysUrl = response.redsysUrl,
                                signatureVersion = response.signatureVersion ?: "HMAC_SHA256_V1",
                                merchantParameters = response.merchantParameters,
                                signature = response.signature,
                            )
                        }
                        response.clientSecret.isNotEmpty() -> {
                            _stripeClientSecret.value = response.clientSecret
                            _stripePublishableKey.value = response.publishableKey
                        }
                        else -> _step.value = PresupuestoStep.Error("El servidor no devolvió datos de pago válidos")
                    }
                }
                .onFailure { _step.value = PresupuestoStep.Error(it.message ?: "Error al crear la reserva") }
            // Runs after whichever handler fired, so loading is cleared on both success and
            // failure.
            _loading.value = false
        }
    }

    fun onPagoConfirmado(paymentIntentId: String) {
        // Availability is loaded in the same coroutine, so loading stays true until that call
        // finishes as well. The Stripe data is cleared only when the response is ok.
        viewModelScope.launch {
            _loading.value = true
            repo.confirmarReserva(reservaId, paymentIntentId)
                .onSuccess { response ->
                    if (response.ok) {
                        reservaPagadaEnSesion = true
                        _stripeClientSecret.value = null
                        _stripePublishableKey.value = null
                        cargarDisponibilidad()
                    } else {
                        _step.value = PresupuestoStep.Error("No se pudo confirmar el pago")
                    }
                }
                .onFailure { _step.value = PresupuestoStep.Error(it.message ?: "Error confirmando pago") }
            _loading.value = false
        }
    }

    fun onRedsysPagoExitoso() {
        // Same sequence as the card confirmation, but keyed only by reservaId, and it clears the
        // Redsys form data instead of the Stripe data.
        viewModelScope.launch {
            _loading.value = true
            repo.confirmarReservaRedsys(reservaId)
                .onSuccess { response ->
                    if (response.ok) {
                        reservaPagadaEnSesion = true
                        _redsysData.value = null
                        cargarDisponibilidad()
                    } else {
                        _step.value = PresupuestoStep.Error("No se pudo confirmar el pago Redsys")
                    }
                }
                .onFailure { _step.value = PresupuestoStep.Error(it.message ?: "Error confirmando pago Redsys") }
            _loading.value = false
        }
    }

    fun onRedsysPagoError() {
        // Runs at once without touching the repository. reservaId is kept, so a new iniciarPago
        // creates a fresh reservation.
        _redsysData.value = null
        _step.value = PresupuestoStep.Error("El pago fue cancelado o rechazado")
    }

    /**
     * Success moves to Agendando. On failure the step becomes Error even though the session is
     * already marked paid, so a later iniciarPago leads to YaPagada rather than a second charge.
     */
    private suspend fun cargarDisponibilidad() {
        repo.getDisponibilidad()
            .onSuccess { data ->
                _disponibilidad.value = data.disponibilidad
                _step.value = PresupuestoStep.Agendando
            }
            .onFailure { _step.value = PresupuestoStep.Error(it.message ?: "Error cargando disponibilidad") }
    }

    fun confirmarCita(fecha: String, hora: String) {
        // fecha and hora are sent as given, with the reservaId and roomId stored earlier. Success
        // shows Exito with the returned cita.
        viewModelScope.launch {
            _loading.value = true
            repo.crearCita(
                CrearCitaRequest(
                    reservaId = reservaId,
                    roomId = currentRoomId,
                    fechaCita = fecha,
                    horaCita = hora,
                )
            )
                .onSuccess { cita -> _step.value = PresupuestoStep.Exito(cita) }
                .onFailure { _step.value = PresupuestoStep.Error(it.message ?: "Error guardando cita") }
            _loading.value = false
        }
    }
}
