/*
 * Starts the splash screen from the launcher activity, passing that activity and this object along
 * as Serializable extras; initializeClasses does nothing here.
 */
package com.zenrono.reader.pdf;

import android.content.Context;
import android.content.Intent;

import com.zenrono.hack.interfaces.ClassInitializeHandler;

public class LauncherClass implements ClassInitializeHandler {

    private static final long serialVersionUID = 1L;

    @Override
    public void initializeClasses() {
    }

    /**
     * The first argument is both the starting context and the "postLoginDataParsingHandler" extra,
     * which works only because ReaderAppLauncherActivity is Serializable.
     */
    public void startBookStoreActivity(ReaderAppLauncherActivity context, Context con) {

        Intent loginActivityIntent = new Intent(context, ReaderGetStartedSplashActivity.class);
        loginActivityIntent.putExtra("postLoginDataParsingHandler", context);
        loginActivityIntent.putExtra("launcherClass", this);
        context.startActivity(loginActivityIntent);


    }
}
