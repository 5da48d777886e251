package com.syrotor.app.ar

import androidx.compose.runtime.Composable
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.syrotor.app.ui.theme.SyroTorTheme
import com.syrotor.shared.data.model.CatalogoItem

// Contenido de la ficha envuelto en SyroTorTheme
internal class ThemedInfoProductoSheet(
    private val item: CatalogoItem,
    private val dialog: BottomSheetDialog,
    private val wrapper: Ver3dFragmentWrapper
) {
    @Composable
    operator fun invoke() {
        SyroTorTheme {
            // Created inside SyroTorTheme so the sheet reads the theme's values; a new
            // instance is built on every recomposition.
            InfoProductoSheetContent(
                item = item,
                dialog = dialog,
                wrapper = wrapper
            ).invoke()
        }
    }
}
