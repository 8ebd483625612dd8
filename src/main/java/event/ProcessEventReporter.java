package event;

import android.content.Context;

import app.core.ServiceUtils;

/**
 * Tells the VPN service process of an app event (48 flush logs, 49 exit, ...): a package-local
 * broadcast on com.belvetec.ang.action.service with extras key and content.
 */
public class ProcessEventReporter {
    public static void report(Context context, int key, String content) {
        ServiceUtils.INSTANCE.sendServiceMessage(context, key, content);
    }
}
