/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching intent, with a
 * page counter and a toolbar whose navigation button closes the screen. onCreate reads the URLs
 * and start index from the intent and hands the URLs to an inner pager adapter. The adapter
 * inflates one zoomable PhotoView per page and loads it with Glide. A page-change listener keeps
 * the "n/total" indicator in step with the current page. Tapping any image toggles the toolbar
 * between shown and gone.
 */
package com.zenrivel.mobile.ui.social_network.image

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.extras.imageUrls
import app.extras.position
import com.bumptech.glide.Glide
import com.github.chrisbanes.photoview.PhotoView
import com.zenrivel.xmobile.R

class ImageViewActivity : AppCompatActivity() {

    private val imagesView: ViewPager by lazy {
        findViewById<ViewPager>(R.id.images)
    }

    /**
     * Nullable, so every use goes through a safe call and nothing breaks if the layout lacks this
     * view.
     */
    private val toolbar: Toolbar? by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    private val indicatorView: AppCompatTextView? by lazy {
        findViewById<AppCompatTextView>(R.id.indicator)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_viewer)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = ContextCompat.getColor(this, android.R.color.black)
        window.navigationBarColor = ContextCompat.getColor(this, android.R.color.black)
        toolbar?.setNavigationOnClickListener {
            finish()
        }
        with(imagesView) {
            // Missing URLs throw, since the adapter cannot be built without a list. A missing
            // position falls back to the first page.
            adapter = ImagePagerAdapter(intent?.imageUrls ?: throw RuntimeException())
            currentItem = intent?.position ?: 0
        }
        val count = intent.imageUrls?.size ?: 0
        // The indicator is 1-based: start position 2 with 5 URLs shows "3/5".
        indicatorView?.text = "${(intent?.position ?: 0) + 1}/$count"
        imagesView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Uses the count captured once in onCreate, so page 0 of 5 shows "1/5".
                indicatorView?.text = "${position + 1}/$count"
            }

        })
    }

    private inner class ImagePagerAdapter(private val images: ArrayList<String>) : PagerAdapter() {

        private val inflater = LayoutInflater.from(this@ImageViewActivity)

        /**
         * The page key is the view itself, as returned by instantiateItem, so it can be removed
         * directly.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            val view = obj as View
            container.removeView(view)
        }

        override fun getCount(): Int {
            return images.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // attachToRoot is false because the page is added to the container by hand below. The
            // view is then returned as its own key for isViewFromObject.
            val view = inflater.inflate(R.layout.page_item_image, container, false) as PhotoView
            Glide.with(this@ImageViewActivity).load(images[position]).into(view)
            container.addView(view)
            view.setOnClickListener {
                with(toolbar) {
                    // A null toolbar falls into the else branch, where the safe call does nothing.
                    if (this != null && visibility == View.VISIBLE) {
                        visibility = View.GONE
                    } else {
                        this?.visibility = View.VISIBLE
                    }
                }
            }
            return view
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view == obj
        }
    }

}
