package com.gardenex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

public class AppboyBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Building the action from getPackageName() ties the match to the running app id, so the
        // same broadcast sent for another package is ignored.
        String baseIntentAction = context.getPackageName() + ".intent.APPBOY_NOTIFICATION_OPENED";
        if (baseIntentAction.equals(intent.getAction())) {
            String uri = intent.getStringExtra("uri");
            if (uri != null) {
                // Other URIs, such as web links, are dropped without any event.
                if (uri.startsWith("exampleapp://")) {
                    WritableMap event = Arguments.createMap();
                    event.putString("url", uri);
                    event.putString("type", "deeplink");
                    DeviceEmitterModule.sendEvent("pushOpened", event);
                }
            }
        }
    }
}
