package com.sunfusheng.vr.about

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.google.vr.sdk.widgets.pano.VrPanoramaView
import com.sunfusheng.vr.R
import com.sunfusheng.vr.model.PanoramaImageModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WXActivityTest {
    private fun open(assetName: String = "pano.png"): WXActivity {
        val intent = Intent().putExtra("model", PanoramaImageModel("Lake", "A calm lake", assetName))
        return Robolectric.buildActivity(WXActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsModelAndLoadsPanorama() {
        val activity = open()
        assertEquals("Lake", activity.findViewById<TextView>(R.id.title).text)
        assertEquals("A calm lake", activity.findViewById<TextView>(R.id.content).text)
        assertNotNull(activity.findViewById<VrPanoramaView>(R.id.vrPanoramaView).drawable)
    }

    @Test
    fun missingAssetLeavesPanoramaEmpty() {
        assertNull(open("missing.png").findViewById<VrPanoramaView>(R.id.vrPanoramaView).drawable)
    }

    @Test
    fun backClosesScreen() {
        val activity = open()
        activity.findViewById<TextView>(R.id.back).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun qqOpensChat() {
        val activity = open()
        activity.findViewById<android.view.View>(R.id.qq).performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001"), started.data)
    }
}
