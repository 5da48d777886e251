package com.syrotor.app.ui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.asImage
import coil3.request.ImageRequest
import coil3.request.target
import com.syrotor.shared.data.model.CatalogoItem

/**
 * Both callbacks receive the bound item; the adapter itself keeps no selection or state.
 */
class CatalogoAdapter(
    private val onColocar: (CatalogoItem) -> Unit,
    private val onVerInfo: (CatalogoItem) -> Unit
) : ListAdapter<CatalogoItem, CatalogoAdapter.ViewHolder>(DiffCallback()) {

    // Cada ViewHolder empaqueta las vistas (imagen, textos y botones) que definimos en buildItemView,
    // localizadas por su tag.
    inner class ViewHolder(root: View) : RecyclerView.ViewHolder(root) {
        /**
         * These tags must match the ones set in buildItemView exactly; a missing tag gives null,
         * and assigning it to these non-null properties throws when the holder is created.
         */
        val ivProducto     : ImageView = root.findViewWithTag("ivProducto")
        val tvNombre       : TextView  = root.findViewWithTag("tvNombre")
        val tvCategoria    : TextView  = root.findViewWithTag("tvCategoria")
        val tvSubcategoria : TextView  = root.findViewWithTag("tvSubcategoria")
        val tvPrecio       : TextView  = root.findViewWithTag("tvPrecio")
        val btnColocar     : Button    = root.findViewWithTag("btnColocar")
        val btnVerInfo     : Button    = root.findViewWithTag("btnVerInfo")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val ctx = parent.context
        // Density converts the dp sizes used in buildItemView to pixels, e.g. 8 dp at density 2.0
        // is 16 px.
        val dp  = ctx.resources.displayMetrics.density
        // Creamos la vista del ítem sin XML: todo se construye en buildItemView.
        return ViewHolder(buildItemView(ctx, dp))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // El RecyclerView pide cada ítem por posición; cargamos el objeto y lo enchufamos en las vistas recibidas.
        val item  = getItem(position)
        // Si la imagen delantera está vacía o es solo un directorio, se usa la imagen albedo.
        val imgUrl = item.fullImagenDelante.takeIf { it.isNotBlank() && !it.endsWith("/") }
            ?: item.fullImagenAlbedo

        // An empty or slash-terminated front image falls back to the albedo URL.
        val imageView = holder.ivProducto
        val loader: ImageLoader = SingletonImageLoader.get(imageView.context)
        val request = ImageRequest.Builder(imageView.context)
            .data(imgUrl)
            .target(imageView)
            .apply {
                placeholder(ColorDrawable(0xFFCCCCCC.toInt()).asImage())
                error(ColorDrawable(Color.parseColor("#BDBDBD")).asImage())
            }
            .build()
        // A new request is queued on every bind because recycled holders arrive still showing the
        // previous item's image.
        loader.enqueue(request)

        // Every text and listener is overwritten on each bind so a reused holder never keeps
        // another item's data or callback.
        holder.tvNombre.text       = item.nombre
        holder.tvCategoria.text    = item.categoria
        holder.tvSubcategoria.text = item.subcategoria
        holder.tvPrecio.text       = formatPrecio(item.precio)

        // Los botones delegan en las lambdas recibidas en el constructor.
        holder.btnColocar.setOnClickListener { onColocar(item) }
        holder.btnVerInfo.setOnClickListener { onVerInfo(item) }
    }

    private fun buildItemView(ctx: Context, dp: Float): LinearLayout {
        // Estructura completa de cada ítem: no hay XML, todo se fabrica dinámicamente en código.
        val card = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            background  = GradientDrawable().apply {
                setColor(Color.WHITE)
                cornerRadius = 8 * dp
                setStroke((1 * dp).toInt(), Color.parseColor("#E0E0E0"))
            }
            val mg = (4 * dp).toInt()
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .also { it.setMargins(mg, mg, mg, mg) }
        }

        // ivProducto muestra la miniatura; la descarga se delega a Coil.
        card.addView(ImageView(ctx).apply {
            tag       = "ivProducto"
            // Fixed 130 dp height keeps every card's image the same size whatever the source
            // image's aspect ratio.
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (130 * dp).toInt())
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundColor(Color.parseColor("#F5F5F5"))
            // Clips the image to the outline of its own background.
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline   = true
        })

        // Bloque de textos con padding y estilos definidos aquí.
        val pad = (10 * dp).toInt()
        card.addView(LinearLayout(ctx).apply {
            orientation  = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(pad, (6 * dp).toInt(), pad, 0)

            // Nombre/categoría/subcategoría/precio del producto.
            addView(TextView(ctx).apply {
                tag           = "tvNombre"
                textSize      = 13f
                setTypeface(null, Typeface.BOLD)
                setTextColor(Color.parseColor("#212121"))
                // Long names wrap to at most two lines, keeping card heights bounded.
                maxLines      = 2
                layoutParams  = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })

            addView(TextView(ctx).apply {
                tag          = "tvCategoria"
                textSize     = 10f
                setTextColor(Color.parseColor("#00796B"))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })

            addView(TextView(ctx).apply {
                tag          = "tvSubcategoria"
                textSize     = 10f
                setTextColor(Color.parseColor("#1976D2"))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                    it.bottomMargin = (4 * dp).toInt()
                }
            })

            addView(TextView(ctx).apply {
                tag          = "tvPrecio"
                textSize     = 13f
                setTypeface(null, Typeface.BOLD)
                setTextColor(Color.parseColor("#1565C0"))
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                    it.bottomMargin = (8 * dp).toInt()
                }
            })
        })

        // Fila de botones; la acción de cada uno llega a través de los listeners del constructor.
        card.addView(LinearLayout(ctx).apply {
            orientation  = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.setMargins(pad, 0, pad, pad)
            }
            addView(Button(ctx).apply {
                tag           = "btnColocar"
                text          = "📦 Colocar"
                textSize      = 11f
                setTextColor(Color.WHITE)
                setBackgroundColor(Color.parseColor("#E67E22"))
                // Both buttons have weight 1, so they split the row's leftover width evenly.
                layoutParams  = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).also {
                    it.marginEnd = (4 * dp).toInt()
                }
            })
            addView(Button(ctx).apply {
                tag           = "btnVerInfo"
                text          = "ℹ️ Ver info"
                textSize      = 11f
                setTextColor(Color.parseColor("#333333"))
                setBackgroundColor(Color.parseColor("#E0E0E0"))
                layoutParams  = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
            })
        })

        return card
    }

    // Damos formato al precio a partir de la cadena cruda: coma decimal, dos céntimos y símbolo de euro.
    private fun formatPrecio(precio: String): String {
        // Non-numeric input is shown unchanged with the euro sign appended, e.g. "consultar"
        // becomes "consultar €".
        val num = precio.toDoubleOrNull() ?: return "$precio €"
        // Adding 0.5 before truncating rounds to the nearest cent, e.g. "12.5" gives 1250.5
        // truncated to 1250, printed as "12,50 €", and "12.999" carries into "13,00 €"; padStart
        // turns a cents value of 5 into "05".
        val totalCents = (num * 100 + 0.5).toLong()
        val euros = totalCents / 100
        val cents = totalCents % 100
        return "$euros,${cents.toString().padStart(2, '0')} €"
    }

    /**
     * areItemsTheSame decides identity by id; areContentsTheSame relies on CatalogoItem equality
     * to decide whether the row needs rebinding.
     */
    class DiffCallback : DiffUtil.ItemCallback<CatalogoItem>() {
        // Le decimos a DiffUtil cómo comparar: identificador y contenido completo.
        override fun areItemsTheSame(old: CatalogoItem, new: CatalogoItem) = old.id == new.id
        override fun areContentsTheSame(old: CatalogoItem, new: CatalogoItem) = old == new
    }
}
