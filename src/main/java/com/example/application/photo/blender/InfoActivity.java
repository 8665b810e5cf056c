/*
 * Shows the info layout and sends each of its two buttons to its own screen: the activity listens
 * for both clicks itself, and onClick picks the activity to start by the clicked view's id.
 */
package com.example.application.photo.blender;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Info screen opened from home: leads to the tutorial and to the privacy policy.
 */
public class InfoActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        findViewById(R.id.tutorialBtn).setOnClickListener(this);
        findViewById(R.id.privacyPolicyBtn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Other ids match no case and start nothing; this screen is not finished, so back returns
        // to it.
        switch (v.getId()) {
            case R.id.tutorialBtn:
                startActivity(new Intent(InfoActivity.this, TutorialActivity.class));
                break;
            case R.id.privacyPolicyBtn:
                startActivity(new Intent(InfoActivity.this, PrivacyPolicyActivity.class));
                break;
        }
    }
}
