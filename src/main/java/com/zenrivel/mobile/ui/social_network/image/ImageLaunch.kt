/*
 * Opens ImageViewActivity from any AppCompatActivity, handing it the image URLs and starting page
 * through intent extras.
 */
package com.zenrivel.mobile.ui.social_network.image

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import app.extras.imageUrls
import app.extras.position

fun AppCompatActivity.showImages(images: ArrayList<String>, position: Int) {
    Intent(this, ImageViewActivity::class.java).also {
        it.imageUrls = images
        it.position = position
        startActivity(it)
    }
}
