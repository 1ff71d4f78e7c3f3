/*
 * A serializable panorama entry holding title, description and asset name.
 */
package com.sunfusheng.vr.model

import java.io.Serializable

class PanoramaImageModel(val title: String, val desc: String, val assetName: String) : Serializable
