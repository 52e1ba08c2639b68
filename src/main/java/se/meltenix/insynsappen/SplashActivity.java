/*
 * Starts ScrollingActivity as soon as it is created and finishes itself, so back does not return
 * to it.
 */
package se.meltenix.insynsappen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ScrollingActivity.class));
        finish();
    }
}
