package com.sunfusheng.vr.about

import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WXActivityTest {
    /**
     * setup() runs the activity through create, start and resume, so views are bound before a test
     * reads them. The tests expect pano.png to load and missing.png not to.
     */
    private fun open(assetName: String = "pano.png"): WXActivity {
        val intent = Intent().putExtra("model", PanoramaImageModel("Lake", "A calm lake", assetName))
        return Robolectric.buildActivity(WXActivity::class.java, intent).setup().get()
    }

    @Test
    fun showsModelAndLoadsPanorama() {
        val activity = open()
        assertEquals("Lake", activity.findViewById<TextView>(R.id.title).text)
        assertEquals("A calm lake", activity.findViewById<TextView>(R.id.content).text)
        // This VrPanoramaView is an ImageView whose loadImageFromBitmap sets the bitmap, so a
        // non-null drawable means the asset was decoded and handed to the view.
        assertNotNull(activity.findViewById<VrPanoramaView>(R.id.vrPanoramaView).drawable)
    }

    @Test
    fun missingAssetLeavesPanoramaEmpty() {
        // A missing asset must not crash the activity. It only leaves the view without a drawable.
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
        // nextStartedActivity removes and returns the oldest recorded started Intent, or null if
        // none was started.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=100000001"), started.data)
    }

    @Test
    fun wxSharesSavedImageToMoments() {
        val activity = open()
        activity.findViewById<android.view.View>(R.id.wx).performClick()
        // The !! fails the test if the folder was never created. single() then requires exactly
        // one saved file.
        val saved = File(Environment.getExternalStorageDirectory(), "Boohee").listFiles()!!
        assertTrue(saved.single().run { name.endsWith(".jpg") && length() > 0 })
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"), started.component)
        assertEquals("image/*", started.type)
        assertTrue(started.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().startsWith("content://media"))
        assertEquals("Lake", started.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("A calm lake", started.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("分享", started.getStringExtra(Intent.EXTRA_SUBJECT))
    }

    /**
     * Its insert returns null. Registered under MediaStore.AUTHORITY, it replaces the media store
     * so the save can be refused.
     */
    class RefusingMediaStore : ContentProvider() {
        override fun onCreate() = true
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri) = null
    }

    @Test
    fun wxShareSurvivesFailedSaveAndRefusedInsert() {
        val activity = open()
        val wx = activity.findViewById<android.view.View>(R.id.wx)
        // With external storage gone, the save fails. The expected result is that no activity is
        // started.
        Environment.getExternalStorageDirectory().deleteRecursively()
        wx.performClick()
        assertNull(shadowOf(activity).nextStartedActivity)

        Environment.getExternalStorageDirectory().mkdirs()
        // Storage exists again, but the insert is refused. The activity still shares, with a
        // stream Uri that prints as an empty string rather than being null.
        Robolectric.setupContentProvider(RefusingMediaStore::class.java, MediaStore.AUTHORITY)
        wx.performClick()
        assertEquals("", shadowOf(activity).nextStartedActivity.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }
}
