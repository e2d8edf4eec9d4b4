/*
 * Inflates the exit layout and gives each of its two text views one click handler; the activity
 * keeps no state of its own.
 */
package com.tallavan.latestvideoplayer.MyAppActivity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tallavan.latestvideoplayer.R;

/**
 * Asks whether to exit: yes ends the app's task, no returns to the main screen.
 */
public class AppExitPage extends AppCompatActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_exit);
        findViewById(R.id.tv_exit_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, not just this page.
                finishAffinity();
            }
        });
        findViewById(R.id.tv_exit_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this page finishes, so the activity that started it comes back to the
                // screen.
                finish();
            }
        });
    }
}
