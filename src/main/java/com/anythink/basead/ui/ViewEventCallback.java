/*
 * Forwards visibility changes to a BaseScreenATView: becoming visible calls its shown handler, and
 * becoming invisible pauses both the video and the timer controller.
 */
package com.anythink.basead.ui;

import com.anythink.basead.ViewVisibilityChecker;

final class ViewEventCallback implements ViewVisibilityChecker.Listener {

    final BaseScreenATView view;

    ViewEventCallback(BaseScreenATView view) {
        this.view = view;
    }

    @Override
    public final void onVisible() {
        view.handleViewShown();
    }

    @Override
    public final void onInvisible() {
        view.pauseVideo();
        view.timerController.pause();
    }
}
