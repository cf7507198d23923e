/*
 * Keeps an end card view's attached flag in step with its window: attaching marks it attached and
 * refreshes it only when native ad data exists, while detaching always releases the view, clears
 * its ad info and marks it detached.
 */
package com.anythink.expressad.video.module;

import android.view.View;

import com.anythink.core.express.c.b_2;

final class AttachStateListener implements android.view.View.OnAttachStateChangeListener {
    /**
     * The one view both callbacks act on, fixed at construction.
     */
    public final AnythinkNativeEndCardView cardView;

    public AttachStateListener(AnythinkNativeEndCardView anythinkNativeEndCardView) {
        cardView = anythinkNativeEndCardView;
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View v) {
        // With no native ad data, attaching leaves the flag unchanged and skips the refresh.
        if (AnythinkNativeEndCardView.getNativeAdData(cardView) != null) {
            AnythinkNativeEndCardView.setAttached(cardView, true);
            cardView.refreshView();
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View v) {
        cardView.releaseView();
        // The null is cast to b_2 so the call names that setAdInfo parameter type.
        AnythinkNativeEndCardView.setAdInfo(cardView, (b_2) null);
        AnythinkNativeEndCardView.setAttached(cardView, false);
    }
}
