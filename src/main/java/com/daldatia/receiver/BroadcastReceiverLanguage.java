package com.daldatia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Registered by the class screens, which are not recreated on a locale change (that would leave the
 * room): the new system language is applied to the app's resources, so texts shown from then on use it.
 * The same filter also delivers phone-state broadcasts, which are ignored here.
 */
public class BroadcastReceiverLanguage extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            return;
        }
        Resources resources = context.getApplicationContext().getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(Locale.getDefault());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
