/*
 * Tracks whether any activity of the app is on screen and streams that state to Flutter as 1
 * (foreground) or 0 (background). On process start it sets up the utility library and the MMKV
 * store and publishes itself as a static singleton. It also serves as the lifecycle callback and
 * the event stream handler. Start and stop callbacks adjust a shared counter. Events go out only
 * while a Flutter listener holds the sink stored by onListen.
 */
package app.dralatec.dralatec;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import app.dralatec.dralatec.vpn.util.MmkvStore;

import com.blankj.utilcode.util.Utils;

import io.flutter.plugin.common.EventChannel;

public class ActivityLifecycleApplication extends Application implements EventChannel.StreamHandler, Application.ActivityLifecycleCallbacks {
    public final String tag = "TestActi";
    /**
     * Assigned in onCreate, so it stays null until the Application has been created.
     */
    public static ActivityLifecycleApplication instance;
    public static ActivityLifecycleApplication getInstance() {
        return instance;
    }

    // Number of activities currently started
    public int startedCount = 0;

   /**
    * Null whenever no Flutter listener is subscribed; events produced during that time are simply
    * dropped.
    */
   public EventChannel.EventSink eventSink = null;

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.init(this);
        MmkvStore.init(this);

        instance = this;
        // Registered only after the singleton is set, so the callbacks run against a fully
        // initialised instance.
        registerActivityLifecycleCallbacks(this);

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The count changes even without a listener so that later events still reflect the real
        // number of started activities.
        startedCount++;
        if(eventSink == null){
            return;
        }

        eventSink.success(1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: with two started activities, the first stop leaves 1 and sends 1, and the
        // second leaves 0 and sends 0.
        startedCount--;
        if(eventSink == null){
            return;
        }

        // 0 = app in background, 1 = app in foreground
        if(startedCount <= 0){
            eventSink.success(0);
        }else{
            eventSink.success(1);
        }

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }


    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Replaces any earlier sink, so only the most recent listener receives events.
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
