/*
 * Shows the splash layout drawn edge to edge, padding the root view by the system bar insets and
 * switching the bars to dark icons; it sets up no navigation or timing of its own.
 */
package com.almefen.gps

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import android.view.View

class SplashNewActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContentView(R.layout.activity_splashnew)


        val parentLayout = findViewById<View>(R.id.root)
        ViewCompat.setOnApplyWindowInsetsListener(
            parentLayout
        ) { v: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            v.setPadding(insets.left, insets.top, insets.right, insets.bottom)

           WindowCompat.getInsetsController(getWindow(), v).setAppearanceLightStatusBars(true)
            WindowCompat.getInsetsController(getWindow(), v).setAppearanceLightNavigationBars(true)


            // Insets are passed on unconsumed so child views can apply them too.
            windowInsets
        }


    }
}
