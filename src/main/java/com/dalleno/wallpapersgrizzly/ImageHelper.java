/*
 * Renders views to bitmaps and loads images into ImageViews through Glide from the remote API,
 * bundled assets or internal storage. It also applies a bitmap as the device wallpaper. All
 * helpers are static and keep no state.
 */
package com.dalleno.wallpapersgrizzly;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;

/** Helper class for image-related utility functions. */
public final class ImageHelper {
  public static final ImageHelper INSTANCE = new ImageHelper();

  private ImageHelper() {}

  /**
   * The view must already be laid out, because a zero width or height makes Bitmap.createBitmap
   * throw IllegalArgumentException. Without a background drawable the canvas is first filled
   * white, so transparent areas come out white.
   */
  public static final Bitmap toBitmap(View view) {

    // 1. Create a bitmap with the size of the view.
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);

    // 2. Draw the background, if any.
    Drawable background = view.getBackground();
    if (background != null) {
      background.draw(canvas);
    } else {
      canvas.drawColor(Color.WHITE);
    }

    // 3. Finally, draw the view into the bitmap by calling onDraw().
    view.draw(canvas);

    // 4. Return the resulting bitmap.
    return bitmap;
  }

  /**
   * url is a path appended directly to the wallpaper_api_url string, with no separator added.
   */
  public static final void loadRemoteImage(ImageView imageView, String url) {
    com.bumptech.glide.Glide.with(imageView.getContext())
        .load(imageView.getContext().getString(R.string.wallpaper_api_url) + url)
        .into(imageView);
  }

  /**
   * fileName is given without an extension: for example, "forest" loads assets/images/forest.png.
   */
  public static final void loadAssetImage(ImageView imageView, String fileName) {
    com.bumptech.glide.Glide.with(imageView.getContext())
        .load(Uri.parse("file:///android_asset/images/" + fileName + ".png"))
        .into(imageView);
  }

  public static final void loadFileImage(ImageView imageView, String fileName) {
    com.bumptech.glide.Glide.with(imageView.getContext())
        .load(new File(imageView.getContext().getFilesDir(), fileName))
        .into(imageView);
  }

  /**
   * Uses the application context. A failure from WallpaperManager reaches the caller as
   * IOException.
   */
  public static final void setWallpaper(Context context, Bitmap bitmap) throws IOException {
    WallpaperManager wallpaperManager = WallpaperManager.getInstance(context.getApplicationContext());
    wallpaperManager.setBitmap(bitmap);
  }
}
