/*
 * Downloads a picture from a URL in a background AsyncTask, then sets it on the given ImageView in
 * onPostExecute; each call starts its own task, with no caching or cancelling.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Image loading for one screen: each image is downloaded off the UI thread and set when it came.
 */
public class ZhiyueScopedImageFetcher {

	public void loadImage(final String url, final ImageView imageView) {
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try (InputStream in = new URL(url).openStream()) {
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed download or undecodable data gives null, which leaves the view's
				// current image in place.
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.execute();
	}
}
