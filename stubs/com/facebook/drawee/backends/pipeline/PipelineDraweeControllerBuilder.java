// Stand-in for Fresco's PipelineDraweeControllerBuilder (the served Fresco would clash with the
// stand-ins of the image-library copy in app/bitmappool): the builder Fresco hands out.
package com.facebook.drawee.backends.pipeline;

import com.facebook.drawee.controller.AbstractDraweeControllerBuilder;

public class PipelineDraweeControllerBuilder extends AbstractDraweeControllerBuilder<
        PipelineDraweeControllerBuilder, Object, Object, Object> {

    @Override
    protected PipelineDraweeControllerBuilder getThis() {
        return this;
    }
}
