/*
 * Reports package installs and removals to Flutter. Each event is a map holding an "install" flag
 * and a "name". The constructor creates an EventChannel on the given messenger and stores the
 * listener's sink in a field, which onCancel clears. Only ACTION_PACKAGE_ADDED and
 * ACTION_PACKAGE_REMOVED intents produce events, and only while a listener is subscribed. Intents
 * with any other action are ignored.
 */
package app.dralatec.dralatec;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class BootReceiver extends BroadcastReceiver {

    /**
     * Written by the anonymous stream handler below and read in onReceive; it stays null until
     * Flutter listens on the channel.
     */
    public EventChannel.EventSink eventSink = null;
    public BootReceiver(BinaryMessenger binaryMessenger){
        EventChannel eventChannel = new EventChannel(binaryMessenger, "com.dralatec.dralatec/app/androidAppInstallOrUninstall");
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if(Objects.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)){
                // getDataString returns the whole data URI as a string, so "name" carries that
                // string form and not a bare package name.
                String packageName=intent.getDataString();
                System.out.println("安装了:"+packageName+"包名的程序");


                // A missing or empty data string ends handling without sending an event.
                if(packageName == null || packageName.isEmpty()){
                    return;
                }


                // The map is sent as is: "install" is true here and false in the removal branch,
                // and "name" holds the data string.
                Map<String,Object> map = new HashMap<>();
                map.put("install",true);
                map.put("name",packageName);
                if(eventSink != null){
                    eventSink.success(map);
                }

            }

            // This is a plain if and not an else-if, but an intent has a single action, so at most
            // one of the two branches runs.
            if(Objects.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)){
                String packageName=intent.getDataString();
                System.out.println("卸载了:"+packageName+"包名的程序");


                if(packageName == null || packageName.isEmpty()){
                    return;
                }


                Map<String,Object> map = new HashMap<>();
                map.put("install",false);
                map.put("name",packageName);
                if(eventSink != null){
                    eventSink.success(map);
                }

            }

        } catch (Exception e) {

        }

    }

}
