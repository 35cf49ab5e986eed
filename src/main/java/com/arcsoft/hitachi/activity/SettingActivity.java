/*
 * Inflates the main layout on top of the AbsNfcActivity base and adds no behaviour of its own.
 */
package com.arcsoft.hitachi.activity;

import android.os.Bundle;

import com.arcsoft.hrme.R;

public class SettingActivity extends AbsNfcActivity {

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
}
