/*
 * Shows a long toast through the application context, so it works without an Activity once
 * AppState has started.
 */
package com.priratec.ui;

import android.widget.Toast;

import com.priratec.util.AppState;

public final class AboutDialog {

    private AboutDialog() {
    }

    public static void showToast(String message) {
        Toast.makeText(AppState.appContext, message, Toast.LENGTH_LONG).show();
    }
}
