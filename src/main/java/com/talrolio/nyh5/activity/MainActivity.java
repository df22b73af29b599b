/*
 * Hosts a single FragmentLoan that loads a URL taken from the TARGET_URL extra or, when that is
 * missing or empty, from URL_TO metadata. The back key exits only when pressed twice within
 * EXIT_WAIT_TIME; a single press shows a toast.
 */
package com.talrolio.nyh5.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talrolio.nyh5.R;
import com.talrolio.nyh5.fragment.FragmentLoan;
import com.talrolio.nyh5.utils.Utility;

public class MainActivity extends BaseActivity {
    /**
     * Time of the last back press that showed the toast; starting at 0 makes the first press
     * always exceed the wait.
     */
    private long mExitStartTime = 0;
    private static final int EXIT_WAIT_TIME = 2000;

    /**
     * Extra key IntroActivity uses to pass the home-page URL here.
     */
    public static final String TARGET_URL = "TARGET_URL_KEY";
    public static final String FRAGMENT_KEY = "FRAGMENT_KEY";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        String targeUrl = getIntent().getStringExtra(TARGET_URL);
        FragmentLoan homeFragment = FragmentLoan
                .newInstance(TextUtils.isEmpty(targeUrl) ? Utility.getMetaDataFromApp(this, "URL_TO") : targeUrl);
        transaction.replace(R.id.main_container, homeFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at 10000 ms shows the toast; one at 11500 ms (gap 1500 ≤ 2000)
            // calls exit(); one at 12500 ms (gap 2500) shows the toast again.
            if (System.currentTimeMillis() - mExitStartTime > EXIT_WAIT_TIME) {
                mExitStartTime = System.currentTimeMillis();
                Toast.makeText(this, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
            } else {
                exit();
            }
            // Consuming the back key keeps the default handling from finishing the activity on the
            // first press.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

}
