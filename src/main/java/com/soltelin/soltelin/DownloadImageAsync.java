/*
 * Fetches one image URL on a background thread and shows the decoded bitmap in the given ImageView
 * on the UI thread.
 */
package com.soltelin.soltelin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageAsync extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;

    public DownloadImageAsync(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    protected Bitmap doInBackground(String... urls) {
        String url = urls[0];
        // Stays null if opening or decoding fails, since the exception is swallowed; onPostExecute
        // then sets null, which clears the view.
        Bitmap bitmap = null;
        try {
            InputStream in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (Exception e) {}
        return bitmap;
    }

    protected void onPostExecute(Bitmap result) {
        bmImage.setImageBitmap(result);
    }
}
