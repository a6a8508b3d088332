// Stand-in for android.graphics.ImageBitmap, an image type the code names that the Android SDK doesn't have: a decoded image held as a Bitmap.
package android.graphics

/** A decoded image, handed between the bitmap and avatar managers and their callers. */
class ImageBitmap(val bitmap: Bitmap)
