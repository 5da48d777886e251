package com.syrotor.app.ui.catalogo

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.Updater
import androidx.compose.runtime.invalidApplier
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.syrotor.shared.data.model.CatalogoTiendaItem
import com.syrotor.shared.presentation.viewmodel.CartViewModel

private class ShowDetail(private val item: CatalogoTiendaItem, private val showDetail: MutableState<CatalogoTiendaItem?>) : Function0<Unit> {
    override fun invoke() {
        showDetail.value = item
    }
}

private class AddToCart(private val cartVm: CartViewModel, private val item: CatalogoTiendaItem, private val addedSnack: MutableState<String?>) : Function0<Unit> {
    override fun invoke() {
        cartVm.addItem(item)
        // The item's name is written only after addItem has been called.
        addedSnack.value = item.name
    }
}

private class OpenItem(private val cartVm: CartViewModel, private val item: CatalogoTiendaItem, private val navController: NavController) : Function0<Unit> {
    override fun invoke() {
        // The store is opened on the cart view model before its route is pushed; for storeId 7 the
        // route is "storeCatalog/7".
        cartVm.openStore(item.storeId, item.storeName)
        navController.navigate("storeCatalog/${item.storeId}")
    }
}

class CatalogoTiendaGridItem(private val items: List<CatalogoTiendaItem>, private val cartVm: CartViewModel, private val navController: NavController, private val showDetail: MutableState<CatalogoTiendaItem?>, private val addedSnack: MutableState<String?>) : Function4<LazyGridItemScope, Int, Composer, Int, Unit> {
    @OptIn(InternalComposeApi::class)
    override fun invoke(scope: LazyGridItemScope, index: Int, composer: Composer, changed: Int) {
        var dirty = changed
        sourceInformation(composer, "C464@19670L22:LazyGridDsl.kt#7791vq")
        // Mark scope and index as changed or unchanged unless the caller already knows
        if (changed and 6 == 0) {
            // Bits 6 hold scope's state, with 4 for changed and 2 for unchanged; a caller that
            // already set them is trusted.
            dirty = dirty or (if (composer.changed(scope)) 4 else 2)
        }
        if (changed and 48 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only while the composer is skipping and the flags mark both scope
        // and index unchanged: 146 = 2 (scope same) + 16 (index same) + 128.
        if ((dirty and 147) != 146 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(699646206, dirty, -1, "androidx.compose.foundation.lazy.grid.items.<anonymous> (LazyGridDsl.kt:464)")
            }
            // This throws if index is outside items, so the grid's item count must come from this
            // same list.
            val item = items[index]
            composer.startReplaceGroup(-921882239)
            val modifier = Modifier.padding(horizontal = 4.dp)
            // The four marker starts here must be matched by the four marker ends after endNode,
            // in reverse order.
            androidx.compose.runtime.sourceInformationMarkerStart(composer, 733328855, "CC(Box)P(2,1,3)72@3384L130:Box.kt#2w3rfo")
            val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
            androidx.compose.runtime.sourceInformationMarkerStart(composer, -1323940314, "CC(Layout)P(!1,2)79@3208L23,82@3359L411:Layout.kt#80mrfh")
            val currentCompositeKeyHash = composer.compoundKeyHash
            val currentCompositionLocalMap = composer.currentCompositionLocalMap
            val materializedModifier = composer.materializeModifier(modifier)
            val constructor = ComposeUiNode.Companion.Constructor
            androidx.compose.runtime.sourceInformationMarkerStart(composer, -692256719, "CC(ReusableComposeNode)P(1,2)376@14062L9:Composables.kt#9igjgp")
            val applier = composer.applier
            // invalidApplier throws, so a UI node is only ever emitted into a composition that can
            // hold it.
            if (applier !is Applier<*>) {
                invalidApplier()
            }
            composer.startReusableNode()
            // A node is created only on first insertion; later passes reuse the existing one.
            if (composer.inserting) {
                composer.createNode(constructor)
            } else {
                composer.useNode()
            }
            val updater = Updater<ComposeUiNode>(composer)
            updater.set(measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
            updater.set(currentCompositionLocalMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
            val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
            // Only push the key hash to the node when it is new or has changed
            if (composer.inserting || composer.rememberedValue() != currentCompositeKeyHash) {
                composer.updateRememberedValue(currentCompositeKeyHash)
                composer.apply(currentCompositeKeyHash, setCompositeKeyHash)
            }
            updater.set(materializedModifier, ComposeUiNode.Companion.SetModifier)
            androidx.compose.runtime.sourceInformationMarkerStart(composer, -2146769399, "C73@3429L9:Box.kt#2w3rfo")
            val boxScope: BoxScope = BoxScopeInstance
            // Each callback is cached in its own group and rebuilt only when a listed key changes,
            // so the card gets the same instance across recompositions of an unchanged item.
            composer.startReplaceGroup(-674931626)
            val changedInstance = composer.changedInstance(item)
            var remembered = composer.rememberedValue()
            if (changedInstance || remembered == Composer.Companion.Empty) {
                remembered = ShowDetail(item, showDetail)
                composer.updateRememberedValue(remembered)
            }
            val onShowDetail = remembered as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(-674929146)
            val changedInstance2 = composer.changedInstance(cartVm) or composer.changedInstance(item)
            var remembered2 = composer.rememberedValue()
            if (changedInstance2 || remembered2 == Composer.Companion.Empty) {
                remembered2 = AddToCart(cartVm, item, addedSnack)
                composer.updateRememberedValue(remembered2)
            }
            val onAddToCart = remembered2 as Function0<Unit>
            composer.endReplaceGroup()
            composer.startReplaceGroup(-674922126)
            val changedInstance3 = (composer.changedInstance(cartVm) or composer.changedInstance(item)) or composer.changedInstance(navController)
            var remembered3 = composer.rememberedValue()
            if (changedInstance3 || remembered3 == Composer.Companion.Empty) {
                remembered3 = OpenItem(cartVm, item, navController)
                composer.updateRememberedValue(remembered3)
            }
            val onOpenItem = remembered3 as Function0<Unit>
            composer.endReplaceGroup()
            // endNode must close the node opened by startReusableNode before the outer groups end.
            CatalogoTiendaItemCard(item, onShowDetail, onAddToCart, onOpenItem, composer, 0)
            androidx.compose.runtime.sourceInformationMarkerEnd(composer)
            composer.endNode()
            androidx.compose.runtime.sourceInformationMarkerEnd(composer)
            androidx.compose.runtime.sourceInformationMarkerEnd(composer)
            androidx.compose.runtime.sourceInformationMarkerEnd(composer)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        // Skipping keeps the previous card as it was for this slot.
        composer.skipToGroupEnd()
    }
}
