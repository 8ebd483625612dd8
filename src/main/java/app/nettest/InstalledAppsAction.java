/*
 * Builds the list of apps that have a launcher entry, as an RxJava OnSubscribe source. call asks
 * the PackageManager for every activity that answers the main launcher intent and skips the
 * running app's own package. Each remaining activity becomes an AppInfo carrying its label and an
 * icon resource URI.
 */
package app.nettest;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;

import co.zalderia.app.AcceleratorApplication;

import com.belvetec.ang.dto.AppInfo;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public final class InstalledAppsAction implements Observable.OnSubscribe<ArrayList<AppInfo>> {

    public final Context context;

    public InstalledAppsAction(Context context) {
        this.context = context;
    }

    @Override
    public final void call(final Subscriber<? super ArrayList<AppInfo>> __subscriber) {
        Observer<? super ArrayList<AppInfo>> subscriber = __subscriber;

        final PackageManager pm = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppInfo> result = new ArrayList();
        try {
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            // A package with several launcher activities is added once for each of them.
            for (ResolveInfo resolveInfo : resolveInfos) {
                String pkgName = resolveInfo.activityInfo.applicationInfo.packageName;
                if (pkgName.equals(AcceleratorApplication.instance.getPackageName()))
                    continue;
                CharSequence label = resolveInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager());
                String uri = "android.resource://" + resolveInfo.activityInfo.applicationInfo.packageName + "/" + resolveInfo.activityInfo.applicationInfo.icon;
                result.add(new AppInfo(label.toString(), pkgName, uri, false, 0));
            }
        } catch (Exception e) {
            // Errors are only reported; whatever was gathered before the failure is still emitted
            // below.
            AppLog.logger.reportError(Log.getStackTraceString(e));
        }

        // The list is delivered in a single onNext call.
        subscriber.onNext(result);

    }
}
