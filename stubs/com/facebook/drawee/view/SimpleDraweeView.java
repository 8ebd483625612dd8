// Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView (the served Fresco would clash
// with the stand-ins of the image-library copy in app/bitmappool): an ImageView that shows the
// image of its controller's URI, read from the app's assets for asset:/// URIs.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;

import java.io.IOException;
import java.io.InputStream;

public class SimpleDraweeView extends ImageView {

    private AbstractDraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbstractDraweeController getController() {
        return controller;
    }

    public void setController(AbstractDraweeController controller) {
        this.controller = controller;
        Uri uri = controller == null ? null : controller.getUri();
        if (uri == null) {
            setImageDrawable(null);
        } else if ("asset".equals(uri.getScheme())) {
            try (InputStream in = getContext().getAssets().open(uri.getPath().substring(1))) {
                setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                Log.w("SimpleDraweeView", "no image at " + uri, e);
                setImageDrawable(null);
            }
        } else {
            setImageURI(uri);
        }
    }
}
