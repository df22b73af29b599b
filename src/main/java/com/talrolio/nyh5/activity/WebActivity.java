package com.talrolio.nyh5.activity;

import android.os.Bundle;

/**
 * The web page of NoheaderWebActivity under a title bar showing WEB_TITLE.
 */
public class WebActivity extends NoheaderWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("WEB_TITLE"));
    }

}
