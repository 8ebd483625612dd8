/*
 * Base activity that applies the saved locale on creation, reports page enter and leave visits
 * with time on page, and styles the status bar whenever content is set.
 */
package co.zalderia.app;

import android.os.Bundle;
import android.view.View;

import app.nettest.LanguageUtil;
import app.report.StatFacade;
import app.statusbar.StatusBarUtils;

import co.zalderia.app.firebase.analytics.AnalyticsActivity;

public class BaseFragmentActivity extends AnalyticsActivity {

    /**
     * Wall-clock ms of the last onResume; onPause subtracts it to get time on page.
     */
    public long resumeTime = 0 ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState ) ;
        LanguageUtil.applyLocale( getResources() ) ;
    }

    @Override
    public void onPause() {
        super.onPause() ;
        // Example: resumed at 1000 ms and paused at 4500 ms reports "leave" with 3500 ms.
        StatFacade.reportPageVisit( "leave", this.getClass().getName(),
                System.currentTimeMillis() - resumeTime ) ;
    }

    @Override
    public void onResume() {
        super.onResume() ;
        // "enter" always carries 0; resumeTime is taken after the report.
        StatFacade.reportPageVisit( "enter", this.getClass().getName(), 0L ) ;
        resumeTime = System.currentTimeMillis() ;
    }

    /**
     * Empty hook; subclasses override it.
     */
    public void onServiceCreated() {

    }

    @Override
    public void setContentView(View view) {
        super.setContentView( view ) ;
        StatusBarUtils.setStatusBar( this ) ;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView( layoutResID ) ;
        StatusBarUtils.setStatusBar( this ) ;
    }
}
