/*
 * Shows furniture entries as rows built entirely in code, with no layout file. onCreateViewHolder
 * adds three TextViews to a vertical LinearLayout: name, dimensions, then a "Seleccionar" label.
 * VH reads them back by child index, so both places must keep that order. onBindViewHolder fills
 * the labels from one FurnitureObject and passes taps to onItemClick.
 */
package com.syrotor.app.ui.adapters

import android.graphics.Color
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.syrotor.app.ar.model.FurnitureObject

/**
 * Adaptador para la lista de muebles disponibles.
 */
class FurnitureAdapter(
    private val onItemClick: (FurnitureObject) -> Unit
) : ListAdapter<FurnitureObject, FurnitureAdapter.VH>(DiffCB()) {

    /**
     * Holds the row container. If a non-TextView ever sits at child index 0, 1 or 2, the casts
     * below throw ClassCastException when the holder is created.
     */
    inner class VH(val root: LinearLayout) : RecyclerView.ViewHolder(root) {
        // Referencias a los TextView creados por código
        val tvName: TextView = root.getChildAt(0) as TextView
        val tvDims: TextView = root.getChildAt(1) as TextView
        val tvSelect: TextView = root.getChildAt(2) as TextView
    }

    private companion object {
        val MATCH = LinearLayout.LayoutParams.MATCH_PARENT
        val WRAP  = LinearLayout.LayoutParams.WRAP_CONTENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val ctx = parent.context
        // Pixels per dp, used to scale margins and paddings. With density 2.0, 6 * dp gives 12 px,
        // and toInt drops any fraction.
        val dp = ctx.resources.displayMetrics.density

        val tvName = TextView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH, WRAP)
            textSize = 13f
            setTypeface(null, android.graphics.Typeface.BOLD)
            setTextColor(Color.parseColor("#212121"))
            maxLines = 2
        }

        val tvDims = TextView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH, WRAP)
            textSize = 11f
            setTextColor(Color.parseColor("#757575"))
        }

        val tvSelect = TextView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(MATCH, WRAP).apply {
                topMargin = (6 * dp).toInt()
            }
            text = "Seleccionar"
            textSize = 12f
            gravity  = android.view.Gravity.CENTER
            setTextColor(Color.WHITE)
            setBackgroundColor(Color.parseColor("#1565C0"))
            setPadding((8 * dp).toInt(), (6 * dp).toInt(),
                (8 * dp).toInt(), (6 * dp).toInt())
        }

        // Contenedor principal de cada item
        val root = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(MATCH, WRAP)
            setPadding((6 * dp).toInt(), (6 * dp).toInt(),
                (6 * dp).toInt(), (6 * dp).toInt())
            setBackgroundColor(Color.parseColor("#F5F5F5"))
        }

        // The order of these calls fixes the child indexes that VH reads: name is 0, dimensions is
        // 1 and the select label is 2.
        root.addView(tvName)
        root.addView(tvDims)
        root.addView(tvSelect)

        return VH(root)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val mueble = getItem(position)
        holder.tvName.text = mueble.name
        // Prints width, depth and height in that order, joined by × and followed by " m". Values
        // 0.8, 0.6 and 1.2 show as "0.8×0.6×1.2 m".
        holder.tvDims.text =
            "${mueble.dimensions.width}×${mueble.dimensions.depth}×${mueble.dimensions.height} m"
        // Listeners are reset on every bind, so a recycled holder calls back with its new item.
        // Tapping the label or anywhere else on the row sends the same item.
        holder.tvSelect.setOnClickListener { onItemClick(mueble) }
        holder.root.setOnClickListener { onItemClick(mueble) }
    }

    class DiffCB : DiffUtil.ItemCallback<FurnitureObject>() {
        /**
         * Rows count as the same entry when their ids match. equals then decides whether that
         * entry must be rebound.
         */
        override fun areItemsTheSame(a: FurnitureObject, b: FurnitureObject) = a.id == b.id
        override fun areContentsTheSame(a: FurnitureObject, b: FurnitureObject) = a == b
    }


}
