/*
 * Shows subcategory strings as checkable chips and keeps at most one of them selected. Clicking
 * the checked chip clears the selection and reports an empty string; clicking any other chip
 * selects it and reports its text. setSelectedSubcategory sets the selection from outside. Both
 * paths rebind every item so the previously checked chip unchecks.
 */
package com.syrotor.app.ui.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.syrotor.app.R

/**
 * Adaptador para mostrar subcategorías seleccionables como chips
 */
class SubcategoryAdapter(
    private val onSubcategoryClick: (String) -> Unit
) : ListAdapter<String, SubcategoryAdapter.ViewHolder>(DiffCallback()) {

    /**
     * Null means no chip is checked; each bind compares it with the chip's text by string
     * equality.
     */
    private var selectedSubcategory: String? = null

    inner class ViewHolder(val chip: Chip) : RecyclerView.ViewHolder(chip)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_subcategory_chip, parent, false) as Chip
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val subcategory = getItem(position)
        holder.chip.text = subcategory
        holder.chip.isChecked = (subcategory == selectedSubcategory)

        holder.chip.setOnClickListener {
            // Si la misma subcategoría se clickea de nuevo, deseleccionarla
            if (selectedSubcategory == subcategory) {
                selectedSubcategory = null
                onSubcategoryClick("")
            } else {
                selectedSubcategory = subcategory
                onSubcategoryClick(subcategory)
            }
            // A full refresh is needed because the previously checked chip may sit at another
            // position and must be rebound to uncheck.
            notifyDataSetChanged()
        }
    }

    fun setSelectedSubcategory(subcategory: String?) {
        selectedSubcategory = subcategory
        notifyDataSetChanged()
    }

    /**
     * The string is both identity and content, so duplicate entries count as the same item.
     */
    class DiffCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = 
            oldItem == newItem
        
        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = 
            oldItem == newItem
    }
}
