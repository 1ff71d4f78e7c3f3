/*
 * Shows one panorama passed in the launching intent, with its title and description, and offers
 * two share buttons. onCreate binds the buttons, then initView reads the model, fills the text
 * views, sets up the panorama view and attaches the listeners. The model must be in the intent
 * under "model" before any of this runs. The panorama and the share button both decode the same
 * asset through getBitmapFromAssets. Sharing writes the bitmap as a JPEG to external storage,
 * registers it with MediaStore and sends the returned string as the stream extra to a fixed
 * external component.
 */
package com.sunfusheng.vr.about

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.google.vr.sdk.widgets.pano.VrPanoramaView
import com.google.vr.sdk.widgets.pano.VrPanoramaView.Options
import com.sunfusheng.vr.R
import com.sunfusheng.vr.model.PanoramaImageModel

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class WXActivity : AppCompatActivity() {
    private lateinit var BtnWx: FloatingActionButton
    private lateinit var BtnQq: FloatingActionButton
    private lateinit var vrPanorama: VrPanoramaView
    private lateinit var context: Context
    /**
     * Set in initView and read again when sharing, to fill the intent's text and title extras.
     */
    private lateinit var model: PanoramaImageModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wx)

        context = this

        BtnWx = findViewById<FloatingActionButton>(R.id.wx)
        BtnQq = findViewById<FloatingActionButton>(R.id.qq)


        // Must run after the buttons are bound, because initView attaches their listeners.
        initView()
    }
    private fun initView() {
        // The cast throws if the extra is missing or of another type, so the activity cannot start
        // without a PanoramaImageModel.
        model = intent.getSerializableExtra("model") as PanoramaImageModel

        findViewById<TextView>(R.id.back).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                finish()
            }
        })
        val title: TextView = findViewById(R.id.title)
        vrPanorama = findViewById(R.id.vrPanoramaView)
        val content: TextView = findViewById(R.id.content)

        title.text = model.title
        content.text = model.desc

        // Enables drag-to-look and the fullscreen control, while the info and stereo buttons stay
        // hidden.
        vrPanorama.setTouchTrackingEnabled(true)
        vrPanorama.setFullscreenButtonEnabled(true)
        vrPanorama.setInfoButtonEnabled(false)
        vrPanorama.setStereoModeButtonEnabled(false)

        loadPanoramaImage(model)

        BtnWx.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Decodes the asset again on each tap rather than reusing the bitmap shown in the
                // panorama.
                GoWx(getBitmapFromAssets(model.assetName))
            }
        })
        BtnQq.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Hands the fixed URL to whichever app handles its scheme.
                var url = "mqqwpa://im/chat?chat_type=wpa&uin=100000001"
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }
        })
    }

    private fun loadPanoramaImage(model: PanoramaImageModel) {
        loadPanoramaImage(getBitmapFromAssets(model.assetName))
    }
    private fun loadPanoramaImage(bitmap: Bitmap?) {
        // A null bitmap, from an empty name or a failed read, leaves the view without an image.
        if (bitmap == null) {
            return
        }

        val options: Options = Options()
        // TYPE_MONO treats the bitmap as one equirectangular image, not a stacked stereo pair.
        options.inputType = Options.TYPE_MONO
        vrPanorama.loadImageFromBitmap(bitmap, options)
    }
    private fun getBitmapFromAssets(fileName: String): Bitmap? {
        if (TextUtils.isEmpty(fileName)) {
            return null
        }

        val bitmap: Bitmap?
        try {
            val inputStream: InputStream = assets.open(fileName);
            // use closes the stream even if decoding throws. decodeStream returns null for data it
            // cannot decode, so the result can be null without an exception.
            bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return bitmap
    }

    private fun GoWx(bmp: Bitmap?) {
        var imgPath: String? = null
        try {
            // A missing or undecodable asset shares nothing.
            if (bmp == null) return
            // Only an IOException from writing the JPEG stops sharing here. A failed MediaStore
            // insert yields an empty string instead.
            imgPath = saveImageToGallery(context, bmp)
        } catch (e: IOException) {
            e.printStackTrace()
            return
        }

        var intent = Intent(Intent.ACTION_SEND)

        var comp: ComponentName = ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI")
        intent.setComponent(comp)
        intent.putExtra(Intent.EXTRA_SUBJECT, "分享")
        intent.putExtra(Intent.EXTRA_TEXT, model.desc)
        intent.putExtra(Intent.EXTRA_TITLE, model.title)
        // Lets the target activity start in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // imgPath is the string MediaStore returned, or empty when the insert failed.
        var uri: Uri = Uri.parse(imgPath)
        intent.setAction(Intent.ACTION_SEND)
        intent.setType("image/*")
        intent.putExtra(Intent.EXTRA_STREAM, uri)

        startActivity(intent);

    }

    private fun saveImageToGallery(context: Context, bmp: Bitmap): String {
        // 首先保存图片
        val appDir: File = File(Environment.getExternalStorageDirectory(), "Boohee")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // A millisecond timestamp name such as 1234567890123.jpg gives each share its own file.
        var fileName: String = System.currentTimeMillis().toString() + ".jpg"
        var file: File = File(appDir, fileName)
        file.createNewFile()
        try {
            var fos: FileOutputStream = FileOutputStream(file);
            fos.use {
                // Quality 100 is the highest JPEG setting. A false return becomes an IOException,
                // so GoWx stops instead of sharing an unwritten file.
                if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos)) throw IOException("JPEG not written")
                fos.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            throw e
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }

        //其次把文件插入到系统图库
        try {
            // insertImage copies the file into the gallery and returns its content URI as a
            // string, or null, which is mapped to empty.
            fileName = MediaStore.Images.Media.insertImage(context.contentResolver, file.absolutePath, fileName, null) ?: ""
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            fileName = ""
        }

        //最后通知图库更新
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        // Returns the MediaStore string, not the path of the saved file.
        return fileName
    }
}
