package com.syrotor.app.ui.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Adaptador simple para mostrar líneas de texto.
 */
class TextAdapter(private val items: List<String>) : RecyclerView.Adapter<TextAdapter.VH>() {
    
    inner class VH(val tv: TextView) : RecyclerView.ViewHolder(tv)
    
    /**
     * Crea un nuevo ViewHolder con un TextView configurado
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val tv = TextView(parent.context)
        tv.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        /**
         * setPadding takes pixels, so this spacing does not scale with screen density.
         */
        tv.setPadding(8, 2, 8, 2) // Espaciado reducido
        tv.textSize = 11f // Tamaño compacto
        tv.gravity = android.view.Gravity.START // Alinear texto a la izquierda
        tv.setTextColor(0xFFFFFFFF.toInt()) // Texto blanco
        /**
         * The black shadow has a 2 px blur and is offset 1 px right and down, keeping white text
         * readable over light backgrounds.
         */
        tv.setShadowLayer(2f, 1f, 1f, 0xFF000000.toInt()) // Sombra negra para legibilidad
        return VH(tv)
    }
    
    /**
     * Vincula el texto del item con la vista
     */
    override fun onBindViewHolder(holder: VH, position: Int) { 
        holder.tv.text = items[position] 
    }
    
    /**
     * Retorna el número total de items
     */
    override fun getItemCount(): Int = items.size
}
