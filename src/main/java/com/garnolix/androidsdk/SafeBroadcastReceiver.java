/*
 * Receiver base whose onReceive wraps handleReceive in a try/catch and reports any Exception to
 * ExceptionReporter; onReceive is final, so subclasses implement handleReceive and cannot skip the
 * guard.
 */
package com.garnolix.androidsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garnolix.androidsdk.helpers.ExceptionReporter;

public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
    public abstract void handleReceive(Context context, Intent intent);

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            handleReceive(context, intent);
        } catch (Exception e) {
            ExceptionReporter.getInstance().report(e);
        }
    }
}
