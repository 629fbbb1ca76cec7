/*
 * Decodes a base64 image and draws it scaled to fit the view without changing its aspect ratio,
 * centered along the axis it doesn't fill. computeFit fills the size and offset fields that
 * loadBase64Image scales with and onDraw draws at. The first draw refits to the laid-out size and
 * reloads once.
 */
package app.touch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.util.Base64
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.RelativeLayout

class AnimationLayerView : SurfaceView, SurfaceHolder.Callback {
    /**
     * The scaled result drawn by onDraw; null until a decode succeeds.
     */
    var image: Bitmap? = null
    /**
     * Kept so the first draw can decode it again at the laid-out size.
     */
    var imageString: String = ""

    /**
     * Scaled size; -1 means no fit has been computed yet, which forces a fit on the next load.
     */
    var correctedHeight = -1
    var correctedWidth = -1
    var correctedOffsetX = 0
    var correctedOffsetY = 0

    /**
     * Source size at the last fit, compared on load to detect an image of a different size.
     */
    var previousWidth = 0
    var previousHeight = 0

    var setup = false

    constructor(context: Context) : super(context, null, 0) {
        // SurfaceView skips onDraw unless told otherwise.
        setWillNotDraw(false)
    }

    fun loadBase64Image(base64: String) {

        imageString = base64

        if (imageString.isNotEmpty()) {

            // Bad base64 throws IllegalArgumentException, and an undecodable image gives a null
            // bitmap whose use throws NullPointerException; both are only logged, and image keeps
            // its old value.
            try {
                val decoded = Base64.decode(imageString, Base64.DEFAULT)
                val bmp = BitmapFactory.decodeByteArray(decoded, 0, decoded.size)

                // Refits only when no fit exists or the source size changed; otherwise the earlier
                // size and offsets are reused.
                if (correctedWidth < 1 || correctedHeight < 1 || bmp.width != previousWidth || bmp.height != previousHeight) {

                    // Zero width means the view isn't laid out yet, so the parent's size is used,
                    // or the bitmap's own size when there is no parent.
                    if (width == 0) {

                        if (parent == null) {
                            correctedWidth = bmp.width
                            correctedHeight = bmp.height
                        } else {
                            correctedWidth = (parent as RelativeLayout).width
                            computeFit(correctedWidth, (parent as RelativeLayout).height, bmp.width, bmp.height)
                        }

                    } else {
                        computeFit(width, height, bmp.width, bmp.height)
                    }

                }

                image = Bitmap.createScaledBitmap(bmp, correctedWidth, correctedHeight, false)

            } catch (error: java.lang.IllegalArgumentException) {
                Log.e("Animation layer", "error: ${error.localizedMessage}")
            } catch (error: java.lang.NullPointerException) {
                Log.e("Animation layer", "null error: ${error.localizedMessage}")
            }
        }

        invalidate()

    }

    /**
     * Example: a 200 by 100 bitmap in a 400 by 400 parent scales to 400 by 200, which fits, so the
     * width is filled and offsetY is (400 - 200) / 2 = 100.
     */
    fun computeFit(parentWidth: Int, parentHeight: Int, bitmapWidth: Int, bitmapHeight: Int) {

        // scale the bitmap to fit inside the parent, centering it along the remaining axis
        val fitToHeight = if (bitmapWidth > bitmapHeight) {
            (bitmapHeight * (parentWidth.toFloat() / bitmapWidth) > parentHeight)
        } else {
            (bitmapWidth * (parentHeight.toFloat() / bitmapHeight) <= parentWidth)
        }

        if (!fitToHeight) {

            correctedWidth = parentWidth

            correctedHeight = (bitmapHeight * (parentWidth.toFloat() / bitmapWidth)).toInt()

            correctedOffsetX = 0
            correctedOffsetY = ((parentHeight - correctedHeight) * .5).toInt()

        } else {

            correctedWidth = (bitmapWidth * (parentHeight.toFloat() / bitmapHeight)).toInt()
            correctedHeight = parentHeight

            correctedOffsetX = ((parentWidth - correctedWidth) * .5).toInt()
            correctedOffsetY = 0

        }

        previousWidth = bitmapWidth
        previousHeight = bitmapHeight

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        image?.let {

            // The first draw refits to the laid-out size and reruns loading, which scales the kept
            // imageString to that fit and invalidates.
            if (!setup) {
                computeFit(width, height, it.width, it.height)
                setup = true
                loadBase64Image(imageString)
            }

            canvas.drawBitmap(it, correctedOffsetX.toFloat(), correctedOffsetY.toFloat(), null)
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        // With no image yet, a 128 by 128 source is fitted.
        computeFit(this.width, this.height, image?.width ?: 128, image?.height ?: 128)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        computeFit(this.width, this.height, image?.width ?: 128, image?.height ?: 128)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        TODO()
    }
}
