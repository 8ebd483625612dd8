// Stand-in for Fresco's com.facebook.drawee.controller.AbstractDraweeControllerBuilder (the served
// Fresco would clash with the stand-ins of the image-library copy in app/bitmappool): builds the
// controller of a SimpleDraweeView from a URI.
package com.facebook.drawee.controller;

import android.net.Uri;

public abstract class AbstractDraweeControllerBuilder<
        BUILDER extends AbstractDraweeControllerBuilder<BUILDER, REQUEST, IMAGE, INFO>,
        REQUEST, IMAGE, INFO> {

    private Uri uri;
    private boolean autoPlayAnimations;

    public BUILDER setUri(Uri uri) {
        this.uri = uri;
        return getThis();
    }

    /** Kept with the controller; the placeholder images here are still ones. */
    public BUILDER setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return getThis();
    }

    public boolean getAutoPlayAnimations() {
        return autoPlayAnimations;
    }

    public AbstractDraweeController build() {
        return new AbstractDraweeController(uri, autoPlayAnimations);
    }

    protected abstract BUILDER getThis();
}
