package com.syrotor.app.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.ar.core.Pose
import com.syrotor.app.R
import com.syrotor.app.ar.model.PlacedObject3DWithRenderer
import com.syrotor.shared.data.model.CatalogoItem

/**
 * Adaptador para mostrar objetos colocados en el RecyclerView
 * 
 * Cada item de la lista muestra información y controles para un objeto colocado:
 * - Miniatura del objeto (placeholder de color)
 * - Nombre del objeto
 * - Posición actual (coordenadas XYZ)
 * - Botones de acción: Seleccionar, Mover, Rotar, Eliminar, Asignar anchor, Asignar espacio
 */
class PlacedObjectsAdapter(
    private val objects: List<PlacedObject3DWithRenderer>,
    private val onSelectClick: (PlacedObject3DWithRenderer) -> Unit,
    private val onMoveClick: (PlacedObject3DWithRenderer) -> Unit,
    private val onRotateClick: (PlacedObject3DWithRenderer) -> Unit,
    private val onDeleteClick: (PlacedObject3DWithRenderer) -> Unit,
    private val onAssignAnchorClick: (PlacedObject3DWithRenderer) -> Unit,
    private val onAssignSpaceClick: (PlacedObject3DWithRenderer) -> Unit
) : RecyclerView.Adapter<PlacedObjectsAdapter.ViewHolder>() {
    
    /**
     * ViewHolder que representa un item individual en la lista
     */
    inner class ViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        val ivPreview: ImageView = root.findViewById(R.id.ivObjectPreview)
        val tvName: TextView = root.findViewById(R.id.tvObjectName)
        val tvPosition: TextView = root.findViewById(R.id.tvObjectPosition)
        val btnSelect: Button = root.findViewById(R.id.btnSelect)
        val btnMove: Button = root.findViewById(R.id.btnMove)
        val btnRotate: Button = root.findViewById(R.id.btnRotate)
        val btnDelete: Button = root.findViewById(R.id.btnDelete)
        val btnAssignAnchor: Button = root.findViewById(R.id.btnAssignAnchor)
        val btnAssignSpace: Button = root.findViewById(R.id.btnAssignSpace)
    }
    
    /**
     * Crea nuevos ViewHolder cuando el RecyclerView los necesita
     * 
     * Infla el layout del item desde XML
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_placed_object, parent, false)
        return ViewHolder(view)
    }
    
    /**
     * Enlaza los datos del objeto con el ViewHolder
     * 
     * Actualiza la interfaz de usuario con la información actual del objeto
     * y asigna los listeners de click a cada botón
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is indexed directly, so position must stay below getItemCount(), which reads
        // objects.size on each call.
        val item = objects[position]
        val obj: CatalogoItem = item.catalogoItem
        
        // Nombre del objeto
        holder.tvName.text = obj.nombre
        
        // Posición: preferir la pose real del anchor
        var poseOpt: Pose? = null
        // Any exception while reading the anchor pose is swallowed and leaves poseOpt null, so the
        // row still binds with the fallback text instead of failing.
        try {
            poseOpt = item.anchor.pose
        } catch (_: Exception) {}
        val posText = if (poseOpt != null) {
            // Uses the default locale, so the decimal separator follows the device: 1.5 prints as
            // "1.50" or "1,50".
            String.format("Pos: (%.2f, %.2f, %.2f)", poseOpt.tx(), poseOpt.ty(), poseOpt.tz())
        } else {
            // Fallback: usar solo la X de absolutePosition del item
            val x = item.absolutePosition.first
            String.format("Pos: (%.2f, %s)", x, "…")
        }
        holder.tvPosition.text = posText
        
        // Miniatura del objeto: de momento solo un placeholder de color
        if (obj.fullImagenAlbedo != null || obj.fullImagenDelante != null) {
        }
        
        try {
            // A failure while setting the placeholder is ignored, so the listeners below are still
            // bound.
            holder.ivPreview.setImageResource(android.R.color.darker_gray)
        } catch (_: Exception) { /* ignore */ }
        
        // Configurar listeners de los botones
        holder.btnSelect.setOnClickListener { onSelectClick(item) }
        // Like btnSelect, every button gets a new listener on each bind, so a recycled holder
        // calls back with the item bound now, not a previous one.
        holder.btnMove.setOnClickListener { onMoveClick(item) }
        holder.btnRotate.setOnClickListener { onRotateClick(item) }
        holder.btnDelete.setOnClickListener { onDeleteClick(item) }
        holder.btnAssignAnchor.setOnClickListener { onAssignAnchorClick(item) }
        holder.btnAssignSpace.setOnClickListener { onAssignSpaceClick(item) }
    }
    
    /**
     * Retorna el número total de items en la lista
     */
    override fun getItemCount(): Int = objects.size
}
