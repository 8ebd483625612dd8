package toast;

import android.content.Context;
import android.widget.Toast;

/** A toast made ready to show: {@code ToastMaker.makeText(ctx, text, duration).toast.show()}. */
public class ToastMaker {
    public final Toast toast;

    private ToastMaker(Toast toast) {
        this.toast = toast;
    }

    public static ToastMaker makeText(Context context, CharSequence text, int duration) {
        return new ToastMaker(Toast.makeText(context, text, duration));
    }
}
