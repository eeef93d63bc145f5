// Stands in for the slide model of com.denzcoskun:ImageSlideshow (see ../ImageSlider.kt): one
// slide, shown from a drawable resource id.
package com.denzcoskun.imageslider.models

class SlideModel(val imagePath: Int)
