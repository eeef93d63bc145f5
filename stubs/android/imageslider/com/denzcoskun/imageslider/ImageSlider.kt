// Stands in for the image slider of com.denzcoskun:ImageSlideshow, which is not served here. It
// shows the slides one after another, each for 3 seconds, cycling until the view is detached.
package com.denzcoskun.imageslider

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.denzcoskun.imageslider.models.SlideModel

class ImageSlider(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private val image = ImageView(context)
    private var slides: List<SlideModel> = emptyList()
    private var shown = 0
    private val next = Runnable { show(shown + 1) }

    init {
        image.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(image, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageList(imageList: List<SlideModel>) {
        slides = imageList
        show(0)
    }

    private fun show(index: Int) {
        removeCallbacks(next)
        if (slides.isEmpty()) return
        shown = index % slides.size
        image.setImageResource(slides[shown].imagePath)
        postDelayed(next, 3000)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
