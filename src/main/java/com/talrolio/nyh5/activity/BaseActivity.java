package com.talrolio.nyh5.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's activities.
 */
public class BaseActivity extends FragmentActivity {

    /**
     * Closes the app: it is called from MainActivity, the last activity open.
     */
    public void exit() {
        finish();
    }

}
