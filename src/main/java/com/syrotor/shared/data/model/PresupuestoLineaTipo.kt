package com.syrotor.shared.data.model

enum class PresupuestoLineaTipo {
    OBJETO,           // unidades, por defecto
    MATERIAL_SUELO,   // m2
    MATERIAL_PARED,   // m2
    /**
     * INSTALACION is not OBJETO, so its quantity is formatted in m².
     */
    INSTALACION
}
