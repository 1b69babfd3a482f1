/*
 * Loads images into an ImageView through Glide for React Native, with an optional blurhash
 * placeholder. loadBase builds the shared request chain from the source and attaches
 * FastImageRequestListener for the key. When the source map has a "blurhash" string, load first
 * asks Glide for a cache-only result. A cache miss starts a second request that may use the
 * network and waits for blurHash.execute to decode a 32×32 placeholder before calling into(view).
 * loadBlurhashOnly shows only the placeholder.
 */
package com.dylanvann.fastimage

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter

/**
 * Decodes blurString at width×height through blurHash.execute, sets the bitmap as the placeholder,
 * then passes this builder to response. If either size is zero, as with the defaults, nothing is
 * decoded and response is never called.
 */
fun RequestBuilder<Drawable>.blurPlaceHolder(
  blurString: String,
  width: Int = 0,
  height: Int = 0,
  blurHash: BlurHash,
  response: (RequestBuilder<Drawable>) -> Unit
): RequestBuilder<Drawable> {
  if (width != 0 && height != 0) {
    blurHash.execute(blurString, width, height) { bmp ->
      placeholder(bmp)
      response(this)  // Directly call the response function with the builder
    }
  }
  // Returns the builder straight away, so a caller that needs the placeholder must act inside
  // response, not on this return value.
  return this
}

fun loadBase(
  context: ThemedReactContext,
  requestManager: RequestManager,
  source: ReadableMap,
  imageSource: FastImageSource,
  key: String
): RequestBuilder<Drawable> {
  return requestManager
    .load(imageSource.sourceForLoad).run {
      apply(a.d(context, imageSource, source))
    }
    .listener(FastImageRequestListener(key))
}

fun load(
  context: ThemedReactContext,
  view: ImageView,
  requestManager: RequestManager,
  source: ReadableMap,
  imageSource: FastImageSource,
  key: String,
  blurHash: BlurHash
) {
  // Blurhash placeholder, shown while the actual image is loading.
  val blurHashString = if (source.hasKey("blurhash")) source.getString("blurhash") else null

  if (blurHashString != null) {
    // Cross-fade is enabled so the real image fades in over the blurhash placeholder.
    val drawableTransitionOptions: DrawableTransitionOptions =
      DrawableTransitionOptions().crossFade(DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build())

    loadBase(context, requestManager, source, imageSource, key)
      .onlyRetrieveFromCache(true) // disable initial network request for image
      .listener(object : RequestListener<Drawable> {
        override fun onLoadFailed(
          e: GlideException?,
          model: Any?,
          target: Target<Drawable>?,
          isFirstResource: Boolean
        ): Boolean {
          // Perform network request for image, preceded by blurhash placeholder
          val builder = loadBase(context, requestManager, source, imageSource, key)
            .transition(drawableTransitionOptions)

          builder.blurPlaceHolder(
            blurHashString,
            32,
            32,
            blurHash
          ) { requestBuilder ->
            // Set the final view content with the requestBuilder after the blurhash task is complete
            requestBuilder.into(view)
          }
          // Returning false lets Glide still pass the cache miss on to the target.
          return false
        }

        override fun onResourceReady(
          resource: Drawable?,
          model: Any?,
          target: Target<Drawable>?,
          dataSource: DataSource?,
          isFirstResource: Boolean
        ): Boolean {
          // The key's listener from loadBase was replaced by this one: hand it the cached image so
          // its load events still reach JS.
          FastImageRequestListener(key).onResourceReady(resource, model, target, dataSource, isFirstResource)
          // Notify JS that the image finished loading
          val imageView = (target as ImageViewTarget<*>).view as ImageView
          // Assumes the view was created with a ThemedReactContext; with any other context this
          // cast throws.
          val reactContext = imageView.context as ThemedReactContext
          reactContext
            .getJSModule(RCTEventEmitter::class.java)
            .receiveEvent(
              imageView.id,
              "onFastImageLoadEnd",
              WritableNativeMap()
            )
          // Returning false lets Glide go on to put the cached image into the view.
          return false
        }
      }).into(view)
  } else {
    // With no blurhash there is one ordinary request, from cache or network, straight into the
    // view.
    loadBase(context, requestManager, source, imageSource, key).into(view)
  }
}

fun loadBlurhashOnly(view: ImageView, requestManager: RequestManager, source: ReadableMap, blurHash: BlurHash) {
  // Blurhash placeholder without an actual image.
  val blurHashString = if (source.hasKey("blurhash")) source.getString("blurhash") else null
  if (blurHashString != null) {
    // A null model loads no image, so the view ends up showing only the placeholder set below.
    val builder = requestManager.load(null as String?)
    builder.blurPlaceHolder(
      blurHashString,
      32,
      32,
      blurHash
    ) { requestBuilder ->
      requestBuilder.into(view)
    }
  }
}
