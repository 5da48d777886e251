package com.syrotor.app.ui.cuenta

/** Ayuda: preguntas frecuentes agrupadas por categoría. */
internal data class FaqCategory(val titulo: String, val items: List<FaqItem>)
