package com.bratetia.colorsplash;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Intro screen: its NavHostFragment (layout activity_intro) starts at FirstFragment, whose next
 * button leads to the slideshow.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout's navigation host supplies every screen, and this activity keeps no state of
        // its own.
        setContentView(R.layout.activity_intro);
    }
}
