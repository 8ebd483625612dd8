// Stand-in for Fresco's entry point com.facebook.drawee.backends.pipeline.Fresco (the served Fresco
// would clash with the stand-ins of the image-library copy in app/bitmappool): hands out the
// controller builders; nothing needs starting first.
package com.facebook.drawee.backends.pipeline;

public final class Fresco {

    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
