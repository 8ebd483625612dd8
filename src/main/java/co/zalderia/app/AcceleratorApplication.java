/*
 * Application object that sets up shared libraries, logging and the module component at startup,
 * then branches by process. The main process, whose name equals the package name, gets lifecycle
 * observing, activity tracking, locale and service start. Any other process runs its stat setup on
 * a background thread. Static fields expose the instance to the rest of the app. Foreground state
 * and log flushing follow process start and stop events, and exitApp tears down logging and the
 * component before killing the process.
 */
package co.zalderia.app;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import bootstrap.FrameworkBootstrap;
import app.channel.ChannelManager;
import app.nettest.CacheStore;
import app.nettest.LanguageUtil;
import event.ProcessEventReporter;
import logholder.LogHolder;
import co.zalderia.app.stat.ChildProcessStatUtil;
import registry.ComponentRegistry;
import service.ServiceStarter;
import app.stat.StatModuleManager;
import status.AppStatusHelper;
import tracker.EventTracker;

import co.zalderia.app.log.LoggerSpecter;

import com.dalbemex.ToolKit;
import com.dalbemex.xlog.Log;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.mmkv.MMKV;
import com.belvetec.ang.AngApplication;

import java.util.Iterator;
import java.util.Objects;

import logprinter.ConsoleLogPrinter;
import logprinter.FileLogPrinter;

import logging.Logger2;

import component.Clock;
import component.ServiceConnector;
import app.core.ServiceUtils;
import component.ModuleComponent;

import core.CrashHandler;
import core.CurrentActivityTracker;

public class AcceleratorApplication extends AngApplication implements LifecycleObserver {

    /**
     * Set in attachBaseContext and again in onCreate; null before the framework attaches the
     * context.
     */
    public static AcceleratorApplication instance;
    /**
     * Null until initLogger runs inside onCreate, so the callbacks that log (onLowMemory,
     * onBackground, onForeground, onTerminate) depend on onCreate having run.
     */
    public Logger2 logger;
    /**
     * Created in onCreate before initLogger and initialize; onLowMemory, getAppComponent and
     * exitApp act on it.
     */
    public ModuleComponent component;
    public FirebaseAnalytics analytics;
    /**
     * Starts true, so the first ON_START is not treated as a return from background; volatile so a
     * write from lifecycle callbacks is seen by reads on other threads.
     */
    public volatile boolean isForeground = true ;
    /** The same Application as instance, under the name some callers use. */
    public static AcceleratorApplication application;
    public final ServiceConnector serviceConnector = new ServiceConnector();
    /**
     * Assigned only in the main process and stays null elsewhere, which is why onTerminate checks
     * it.
     */
    public CurrentActivityTracker lifecycleCallbacks;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Both static references are set here, after the base context is attached and before
        // onCreate runs.
        AcceleratorApplication.instance = application = this ;
    }

    /**
     * Flushes the log appender in every process; only the main process also reports event 48
     * through ProcessEventReporter.
     */
    public void flushLog() {
        Log.appenderFlush();
        if( isMainProcess() ) {
            ProcessEventReporter.report( this, 48 , "" ) ;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AcceleratorApplication.instance =  this ;
        ToolKit.init(this);
        MMKV.initialize( this ) ;
        Fresco.initialize( this ) ;
        // The printer is chosen before the component and logger are created, so output from
        // initLogger onward goes to console or file according to LoggerSpecter.
        if( LoggerSpecter.isConsoleLogOpen() ) {
            LogHolder.setPrinter(new ConsoleLogPrinter());
        } else {
            LogHolder.setPrinter(new FileLogPrinter());
        }
        component = new ModuleComponent();
        ComponentRegistry.getInstance().register( this ) ;
        // Must come before the logger.debug at the end of this method and before any lifecycle
        // callback that logs.
        initLogger();
        component.initialize();
        StatModuleManager.getInstance().init( this, isMainProcess() );
        Thread.setDefaultUncaughtExceptionHandler( new CrashHandler() );
        // isMainProcess scans running processes on each call; if the name lookup fails it returns
        // false, so a failed lookup sends this process down the non-main branch.
        if( isMainProcess() ) {
            ProcessLifecycleOwner.get().getLifecycle().addObserver( this ) ;
            registerActivityLifecycleCallbacks((lifecycleCallbacks = new CurrentActivityTracker()));
            LanguageUtil.applyLocale( getResources() );
            FrameworkBootstrap.init( this );
            ServiceStarter.INSTANCE.start( AcceleratorApplication.instance ) ;
        } else {
            // Non-main setup runs off the main thread, so onCreate returns without waiting for it.
            new Thread(() -> {
                initNonMainProcess(this);
            }).start();
        }
        // Runs in every process; the channel is stored only when no "channel_id" entry exists, so
        // the first stored value is kept.
        if( !CacheStore.getInstance().hasEntry("channel_id") ) {
            CacheStore.getInstance().save( "channel_id", ChannelManager.getInstance().getChannel() );
        }
        logger.debug( "application_onCreated" );
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        logger.debug( "onLowMemory" );
        component.trimMemory();
    }

    /**
     * Checks the process name again on the caller's thread and does nothing in the main process.
     */
    public  static  void initNonMainProcess(AcceleratorApplication application) {
        if( !application.isMainProcess() ) {
            ChildProcessStatUtil.init();
            AppStatusHelper.start();
        }
    }

    /**
     * Scans the running app processes for the entry whose pid matches this one; returns "" when
     * ActivityManager is unavailable, no entry matches, or the lookup throws.
     */
    public String currentProcessName(){
        String processName="";
        try {
            int current= Process.myPid();
            ActivityManager manager= (ActivityManager) Objects.requireNonNull( AcceleratorApplication.instance ).getSystemService(Context.ACTIVITY_SERVICE);
            if(manager==null)   return "";
            Iterator iterator = manager.getRunningAppProcesses().iterator();
            while (iterator.hasNext()){
                ActivityManager.RunningAppProcessInfo info= (ActivityManager.RunningAppProcessInfo) iterator.next();
                if( current==info.pid) return info.processName;
            }
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
        return processName;
    }

    public static AcceleratorApplication getInstance() {
        return instance;
    }

    /**
     * Returns the same reference as getInstance.
     */
    public static AcceleratorApplication getApplicationLike() {
        return instance;
    }

    public String processName() {
        return currentProcessName();
    }

    public boolean isServiceRunning() {
        return ServiceUtils.INSTANCE.isServiceRunning();
    }

    /**
     * Valid only after onCreate has created component.
     */
    public Clock getAppComponent() {
        return component.getComponent();
    }

    /**
     * LoggerSpecter.setFolder is called before the first log lines are written.
     */
    public void initLogger() {
        logger = Logger2.getLogger( "AcceleratorApplication" ) ;
        LoggerSpecter.setFolder();
        logger.info("initLogger  %s",getPackageName());
        logger.info( "logger has inited!!! getToneName = %s ", currentProcessName() ) ;
        logger.info( "current process name:  %s", getPackageName() ) ;
    }

    /**
     * A process whose name is the package name plus a suffix, or whose lookup returned "", yields
     * false.
     */
    public boolean isMainProcess() {
        String p = currentProcessName() ;
        return !TextUtils.isEmpty( p ) && p.equals( getPackageName() ) ;
    }

    /**
     * Logs are flushed and the appender closed, then the component is released, before the process
     * is killed; logger and component are null-checked so this also runs before onCreate assigned
     * them.
     */
    public void exitApp() {
        flushLog();
        Log.appenderClose() ;
        if( isMainProcess() ) {
            ProcessEventReporter.report( this, 49 , "" ) ;
        }
        if( logger != null ) {
            logger.debug( "destroyService" ) ;
        }
        if( component != null ) {
            component.release();
        }
        int myPid = Process.myPid();
        Process.killProcess( myPid ) ;
        System.exit( 0 ) ;
    }

    /**
     * Driven by ProcessLifecycleOwner, which is observed only in the main process, so these two
     * callbacks fire only there.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onBackground() {
        isForeground = false ;
        logger.debug( "mAppOnForeground false" ) ;
        flushLog();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onForeground() {
        // Pending events are flushed only on a background-to-foreground transition; since
        // isForeground starts true, the first start after launch does not flush.
        if( !isForeground){
            EventTracker.INSTANCE.flushPending();
        }
        isForeground = true ;
        logger.debug( "mAppOnForeground true" ) ;
        flushLog();
    }

    @Override
    public void onTerminate() {
        logger.debug( "onTerminate" ) ;
        // Null in non-main processes, where no callbacks were registered.
        if( lifecycleCallbacks != null ) {
            unregisterActivityLifecycleCallbacks( lifecycleCallbacks );
        }
        super.onTerminate();
    }
}
