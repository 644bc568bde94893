/*
 * Sets the view's picture by downloading and decoding a URL on a new thread, then setting the
 * bitmap on the UI thread.
 */
package com.melvodor.lobi.libnakamap.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * An image view that loads its picture from a URL in the background.
 */
public class ImageLoaderView extends ImageView {
	private String mUrl;

	public ImageLoaderView(Context context) {
		super(context);
	}

	public ImageLoaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getUrl() {
		return mUrl;
	}

	public void loadImage(final String url) {
		// Recorded before the download starts, so a later loadImage call supersedes this one.
		mUrl = url;
		new Thread(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					post(new Runnable() {
						public void run() {
							// Skips a bitmap that failed to decode, and one whose URL is no longer
							// the latest requested, so an older download finishing late cannot
							// replace a newer image.
							if (bitmap != null && url.equals(mUrl)) {
								setImageBitmap(bitmap);
							}
						}
					});
				} catch (Exception e) {
					// the placeholder stays
				}
			}
		}).start();
	}
}
