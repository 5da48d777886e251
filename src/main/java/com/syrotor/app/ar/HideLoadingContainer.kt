/*
 * Hides the loading indicator by taking it out of layout with View.GONE.
 */
package com.syrotor.app.ar

internal suspend fun Ver3dFragmentWrapper.hideLoadingContainer() {
    loadingContainer.visibility = android.view.View.GONE
}
