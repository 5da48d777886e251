package com.syrotor.app.ui.adapters

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.syrotor.app.ar.model.TextureMaterial

/**
 * Adaptador simple para mostrar texturas con un preview de color y texto debajo.
 * Se construye programáticamente (sin XML) usando LinearLayout + FrameLayout + TextView.
 */
class TextureAdapter(
    private val onItemClick: (TextureMaterial) -> Unit
) : ListAdapter<TextureMaterial, TextureAdapter.VH>(DiffCB()) {

    /**
     * ViewHolder que contiene la vista raíz (LinearLayout), el color box y el nombre
     * (tomados de los hijos 0 y 1 de la raíz)
     */
    inner class VH(val root: LinearLayout) : RecyclerView.ViewHolder(root) {
        /**
         * Children are read by index, so onCreateViewHolder must add the color box first and the
         * name second; any other order fails these casts.
         */
        val colorBox: FrameLayout = root.getChildAt(0) as FrameLayout
        val tvName: TextView = root.getChildAt(1) as TextView
    }

    /**
     * Crea un nuevo ViewHolder con layout programático (LinearLayout + colorBox + nombre)
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val ctx = parent.context
        // Multiplying by dp turns density-independent sizes into pixels: at density 2.0 the 4 dp
        // padding becomes 8 px and the 56 dp preview becomes 112 px.
        val dp = ctx.resources.displayMetrics.density
        
        // Contenedor raíz vertical
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding((4 * dp).toInt(), (4 * dp).toInt(), (4 * dp).toInt(), (4 * dp).toInt())
        }

        // Caja de color (fondo) para la textura
        val colorBox = FrameLayout(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                (56 * dp).toInt() // Altura fija para el preview
            )
        }

        // Nombre de la textura debajo del color box
        val tvName = TextView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            gravity = Gravity.CENTER_HORIZONTAL
            textSize = 11f
            maxLines = 2
            // Unlike the root padding, this padding is in raw pixels and is not multiplied by dp.
            setPadding(4, 4, 4, 4)
            setTextColor(Color.parseColor("#212121"))
        }

        // Agrega los componentes al contenedor raíz
        root.addView(colorBox)
        // Must stay after colorBox, because VH reads this view as child 1.
        root.addView(tvName)
        return VH(root)
    }

    /**
     * Vincula los datos de la textura con la vista
     */
    override fun onBindViewHolder(holder: VH, position: Int) {
        // The click handler captures this tex, so it reports the item from the holder's latest
        // bind.
        val tex = getItem(position)
        // Color ARGB del preview
        holder.colorBox.setBackgroundColor(tex.toArgbInt())
        // Nombre legible de la textura
        holder.tvName.text = tex.name
        // Al hacer click, notifica al consumidor
        holder.root.setOnClickListener { onItemClick(tex) }
    }

    /**
     * DiffUtil para comparar texturas por ID y por contenido
     */
    class DiffCB : DiffUtil.ItemCallback<TextureMaterial>() {
        /**
         * The same id means the same row, so the row is moved or rebound rather than replaced.
         */
        override fun areItemsTheSame(oldItem: TextureMaterial, newItem: TextureMaterial): Boolean = oldItem.id == newItem.id
        /**
         * Rebinds the row only when equals reports a difference.
         */
        override fun areContentsTheSame(oldItem: TextureMaterial, newItem: TextureMaterial): Boolean = oldItem == newItem
    }
}
