/*
 * Routes app launch either to onboarding or to the regular splash screen, based on a stored
 * boolean preference, after setting up an edge-to-edge window. On first launch the flag is absent
 * and reads as true, so the activity clears it and opens OnBoardingActivity. Later launches read
 * false and open NewSplashActivity. On every path through onCreate the activity finishes itself
 * after starting the next screen, so it does not stay in the back stack.
 */
package com.almefen.gps.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.firebase.FirebaseApp;
import com.almefen.gps.DRNavigationApplication;
import com.almefen.gps.NewSplashActivity;
import com.almefen.gps.OnBoardingActivity;
import com.almefen.gps.R;

public class TutorialSplashActivity extends AppCompatActivity {

    boolean isIntro = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets content draw behind the system bars; the insets listener below then pads the root
        // view so nothing is hidden under them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_tutorial_splash);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.activity_tutorial_splash), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Pads the root view by the system-bar insets on each side and asks for dark bar
                // icons, suited to a light background. Returning the insets unchanged lets child
                // views still see them.
                v.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), v);
                windowInsetsController.setAppearanceLightStatusBars(true);
                windowInsetsController.setAppearanceLightNavigationBars(true);
                return insets;
            }
        });

        FirebaseApp.initializeApp(this);

        try {
            // If this read throws, isIntro keeps its initial true, so the user is sent to
            // onboarding.
            isIntro = DRNavigationApplication.getInstance().getSharedPreferences().getBoolean(this.getString(R.string.isIntro), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (!isIntro) {
                startActivity(new Intent(getApplicationContext(), NewSplashActivity.class));
                finish();
            } else {
                // Writing false before starting onboarding means the next launch takes the
                // NewSplashActivity branch, even if onboarding is left early.
                DRNavigationApplication.getInstance().savePreferenceDataBoolean(this.getString(R.string.isIntro), false);
                startActivity(new Intent(getApplicationContext(), OnBoardingActivity.class));
                finish();
            }


        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while choosing or starting a screen falls back to NewSplashActivity.
            startActivity(new Intent(getApplicationContext(), NewSplashActivity.class));
            finish();

        }
    }
}
