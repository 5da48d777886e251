/*
 * Lists wall materials using the item_material_pared layout, and each holder looks up its image,
 * name, price and select views once by id. Binding writes the name and price and asks Coil's
 * shared image loader to fetch the front image. Taps on the row or the select view go to
 * onItemClick. DiffCallback matches rows by id and compares contents with equals.
 */
package com.syrotor.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.crossfade
import coil3.request.error
import coil3.request.placeholder
import coil3.request.target

import com.syrotor.app.R
import com.syrotor.app.ar.model.MaterialParedItem

class MaterialParedAdapter(
    private val onItemClick: (MaterialParedItem) -> Unit
) : ListAdapter<MaterialParedItem, MaterialParedAdapter.ViewHolder>(DiffCallback()) {

    /**
     * All four ids must exist in the inflated layout. Otherwise findViewById returns null, and
     * assigning that to these non-null fields throws.
     */
    inner class ViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivProducto:   ImageView = root.findViewById(R.id.ivProducto)
        val tvNombre:     TextView  = root.findViewById(R.id.tvNombre)
        val tvPrecio:     TextView  = root.findViewById(R.id.tvPrecio)
        val btnSeleccion: TextView  = root.findViewById(R.id.btnSeleccion)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false applies the row's XML layout params without
        // adding the view, because RecyclerView attaches it itself.
        val root = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_material_pared, parent, false)
        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)

        holder.tvNombre.text = item.nombre
        // Appends a space and the euro sign to the price's string form, so a price that prints as
        // 12.5 shows "12.5 €".
        holder.tvPrecio.text = "${item.precio} €"

        val ivProducto = holder.ivProducto
        val loader = SingletonImageLoader.get(ivProducto.context)
        // The request is queued, not run inline. The placeholder shows while the image loads, and
        // the error drawable replaces it if loading fails.
        val request = ImageRequest.Builder(ivProducto.context)
            .data(item.fullImagenDelante)
            .target(ivProducto)
            .crossfade(true)
            .placeholder(R.drawable.ic_launcher_background)
            .error(R.drawable.ic_launcher_foreground)
            .build()
        loader.enqueue(request)

        holder.btnSeleccion.setOnClickListener { onItemClick(item) }
        // Both the select view and the whole row report the same bound item. They are reassigned
        // on each bind, so recycled views never keep an earlier item.
        holder.itemView.setOnClickListener { onItemClick(item) }
    }

    class DiffCallback : DiffUtil.ItemCallback<MaterialParedItem>() {
        override fun areItemsTheSame(old: MaterialParedItem, new: MaterialParedItem) =
            old.id == new.id
        override fun areContentsTheSame(old: MaterialParedItem, new: MaterialParedItem) =
            old == new
    }
}
