/*
 * Background task that fetches a bitmap by URL, memoising it in a caller-supplied map, then on the
 * UI thread shows it as a circular drawable in an ImageView. Callers pass four positional
 * arguments to execute; doInBackground keeps the view and resources in fields so onPostExecute can
 * use them.
 */
package co.normelia.android.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

public class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {

    ImageView bmImage;
    Resources myResources;

    @Override
    protected Bitmap doInBackground(Object... params) {

        Bitmap bitmap = null;

        // Arguments must come in this order: ImageView, HashMap cache, String URL, Resources; a
        // wrong type throws ClassCastException.
        bmImage = (ImageView) params[0];
        HashMap<String, Bitmap> cache = (HashMap<String, Bitmap>) params[1];
        String url = (String) params[2];
        myResources = (Resources) params[3];




        // A null URL skips the fetch and hands null to onPostExecute.
        if (url == null) {
            return bitmap;
        }

        bitmap = render(cache, url);


        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {

        RoundedBitmapDrawable circularBitmapDrawable =
                RoundedBitmapDrawableFactory.create(myResources, result);
        circularBitmapDrawable.setCircular(true);
        bmImage.setImageDrawable(circularBitmapDrawable);
        bmImage.setAdjustViewBounds(true);


    }


    @Nullable
    private Bitmap render(HashMap<String, Bitmap> cache, String url) {
        Bitmap bitmap = null;
        try {
            // Only missing keys trigger a download; a failed decode stores null, so that URL is
            // not fetched again.
            if (!cache.containsKey(url)) {
                cache.put(url, download(url));
            }

            bitmap = cache.get(url);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        return bitmap;
    }

    private Bitmap download(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        return BitmapFactory.decodeStream(in);
    }
}
