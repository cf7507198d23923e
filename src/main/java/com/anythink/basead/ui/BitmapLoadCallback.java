/*
 * Handles the result of an image load for a BaseScreenATView: it downgrades render mode 5 to 1
 * when no bitmaps arrived, then refreshes the view with whatever list it got.
 */
package com.anythink.basead.ui;

import android.graphics.Bitmap;

import java.util.List;

final class BitmapLoadCallback implements BaseScreenATView.ImageLoadCallback {

    final BaseScreenATView view;

    BitmapLoadCallback(BaseScreenATView view) {
        this.view = view;
    }

    @Override
    public final void onBitmapsLoaded(List<Bitmap> bitmaps) {
        // Fall back to render mode 1 when no images could be loaded
        if (view.renderMode == 5 && (bitmaps == null || bitmaps.size() == 0)) {
            view.renderMode = 1;
        }

        view.refreshView(bitmaps);
        if (!view.viewAttached) {
            return;
        }
        // The view is refreshed even when detached, but optIdel runs only when the view is
        // attached and a video controller exists and has not finished.
        if (view.videoController == null || view.videoController.isFinished()) {
            return;
        }

        view.optIdel();
    }
}
