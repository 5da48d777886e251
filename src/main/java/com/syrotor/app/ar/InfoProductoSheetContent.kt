package com.syrotor.app.ar

import androidx.compose.runtime.Composable
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.syrotor.app.ui.ver3d.InfoProductoSheet
import com.syrotor.shared.data.model.CatalogoItem
import com.google.android.material.bottomsheet.BottomSheetDialog

// Muestra la ficha de producto dentro de un BottomSheetDialog.
internal class InfoProductoSheetContent(
    private val item: CatalogoItem,
    private val dialog: BottomSheetDialog,
    private val wrapper: Ver3dFragmentWrapper
) {
    @Composable
    operator fun invoke() {
        // On add, the dialog closes and the fragment's models sheet hides before selecting the
        // item; a null objectsBS skips only the hiding.
        InfoProductoSheet(
            item = item,
            onDismiss = { dialog.dismiss() },
            onAddToCatalogue = { itemToAdd ->
                dialog.dismiss()  // cerrar la ficha
                // Cerrar el sheet de modelos del Fragmento
                wrapper.objectsBS?.state = BottomSheetBehavior.STATE_HIDDEN
                wrapper.onCatalogoItemSelected(itemToAdd)
            }
        )
    }
}
