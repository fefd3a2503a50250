/*
 * Common base for these activities: before every resume it reapplies the interface language, and
 * it shows or hides the app notification through MyApp when the BaseCoreActivity callbacks report
 * going to the background, returning to the front or exiting. Subclasses must supply
 * getActivityInfo_2.
 */
package com.pelbeto.activity;

import android.content.res.Configuration;
import android.os.Bundle;

import com.pelbeto.data.SharedPreferencesManager;
import com.pelbeto.global.MyApp;
import com.pelbeto.utils.Utils;
import com.p2p.core.BaseCoreActivity;

public abstract class BaseActivity extends BaseCoreActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        Configuration configuration = getResources().getConfiguration();
        String language = SharedPreferencesManager.getInstance().getLanguage(this);
        // An empty stored language means none was chosen, so the current system locale's language
        // is used.
        if(language.equals("")) {
            language = configuration.locale.getLanguage();
        }
        // The language is applied before super.onResume, so the resuming screen already uses it.
        Utils.setLanguage(this, language);
        super.onResume();

    }

    @Override
    public abstract int getActivityInfo_2();

    @Override
    protected void onGoBack() {

        MyApp.app.showNotification();

    }

    @Override
    protected void onGoFront() {

        MyApp.app.hideNotification();

    }

    @Override
    protected void onExit() {

        MyApp.app.hideNotification();

    }

}
