// Stand-in for Fresco's com.facebook.drawee.controller.AbstractDraweeController (the served Fresco
// would clash with the stand-ins of the image-library copy in app/bitmappool): what a
// SimpleDraweeView shows, the image at a URI.
package com.facebook.drawee.controller;

import android.net.Uri;

public class AbstractDraweeController {

    private final Uri uri;
    private final boolean autoPlayAnimations;

    public AbstractDraweeController(Uri uri, boolean autoPlayAnimations) {
        this.uri = uri;
        this.autoPlayAnimations = autoPlayAnimations;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean getAutoPlayAnimations() {
        return autoPlayAnimations;
    }
}
