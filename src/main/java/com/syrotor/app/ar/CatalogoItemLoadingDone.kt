/*
 * Marks model loading as finished by clearing the wrapper's isLoadingModel flag.
 */
package com.syrotor.app.ar

internal fun Ver3dFragmentWrapper.finishCatalogoItemLoading() {
    isLoadingModel = false
}
