/*
 * Stand-in for the New Relic agent (outside code that is not served): the bitmap decoding calls of
 * activities/LiveViewActivity (decodeResource) and activities/v2/ProfileActivity.kt (decodeStream,
 * decodeFile). No monitoring: each call is handed on to android.graphics.BitmapFactory.
 */
package com.newrelic.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class BitmapFactoryInstrumentation {
    private BitmapFactoryInstrumentation() {
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }

    public static Bitmap decodeStream(InputStream stream) {
        return BitmapFactory.decodeStream(stream);
    }

    public static Bitmap decodeFile(String pathName) {
        return BitmapFactory.decodeFile(pathName);
    }
}
