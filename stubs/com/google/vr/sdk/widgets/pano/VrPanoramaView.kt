// Stand-in for the Google VR SDK's panorama view, which is not served and renders through native VR
// code: it shows the loaded bitmap flat, as an ImageView, and its button settings do nothing.
package com.google.vr.sdk.widgets.pano

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.ImageView

class VrPanoramaView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {
    class Options {
        var inputType = TYPE_MONO

        companion object {
            const val TYPE_MONO = 1
        }
    }

    fun setTouchTrackingEnabled(enabled: Boolean) {}

    fun setFullscreenButtonEnabled(enabled: Boolean) {}

    fun setInfoButtonEnabled(enabled: Boolean) {}

    fun setStereoModeButtonEnabled(enabled: Boolean) {}

    fun loadImageFromBitmap(bitmap: Bitmap, options: Options) = setImageBitmap(bitmap)
}
