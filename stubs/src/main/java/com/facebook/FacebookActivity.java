package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's sign-in screen (the service cannot be reached here). It lists
 * the permissions asked for; "Continue" grants them with a new token that expires in 60 days,
 * "Cancel" gives RESULT_CANCELED. LoginManager reads the result. The manifest must declare it.
 */
public class FacebookActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "com.facebook.permissions";
    public static final String EXTRA_TOKEN = "com.facebook.token";
    public static final String EXTRA_EXPIRES = "com.facebook.expires";

    private static final long TOKEN_LIFE_MILLIS = 60L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("Log in to Facebook and allow: " + permissions);
        layout.addView(text);

        Button ok = new Button(this);
        ok.setText("Continue");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions);
                // A random value that Facebook never issued, so the real Graph API would reject
                // it.
                data.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
                data.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFE_MILLIS);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        layout.addView(ok);

        Button cancel = new Button(this);
        cancel.setText("Cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        layout.addView(cancel);

        setContentView(layout);
    }
}
