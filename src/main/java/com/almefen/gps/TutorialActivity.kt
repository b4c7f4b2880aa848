/*
 * Runs a three-page onboarding pager and then moves on to the main dashboard. onCreate builds the
 * adapter first, since the pager and the indicator row both read it, then adds one dot per page
 * and keeps the active dot in step with the selected page through a page change callback. The
 * action button steps forward one page at a time and, on the last page, opens DRMainActivity and
 * finishes this activity so Back does not return here.
 */
package com.almefen.gps

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2
import com.almefen.gps.adapter.OnboardingAdapter
import com.almefen.gps.model.OnBoardingItem
import com.almefen.gps.activity.DRMainActivity as NewDashboardActivity

class TutorialActivity : AppCompatActivity() {
    /**
     * Null until setOnboardingItem runs; every later use dereferences it with !!, so that call
     * must come first.
     */
    private var onboardingAdapter: OnboardingAdapter? = null
    private var layoutOnboardingIndicator: LinearLayout? = null
    private lateinit var buttonOnboardingAction: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false)
        setContentView(R.layout.activity_tutorial)


        val parentLayout = findViewById<View>(R.id.root)
        ViewCompat.setOnApplyWindowInsetsListener(
            parentLayout
        ) { v: View, windowInsets: WindowInsetsCompat ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())

            v.setPadding(insets.left, insets.top, insets.right, insets.bottom)

           WindowCompat.getInsetsController(getWindow(), v).setAppearanceLightStatusBars(true)
            WindowCompat.getInsetsController(getWindow(), v).setAppearanceLightNavigationBars(true)


            windowInsets
        }

        layoutOnboardingIndicator = findViewById(R.id.layoutOnboardingIndicators)
        buttonOnboardingAction = findViewById(R.id.buttonOnBoardingAction)

        setOnboardingItem()
        val onboardingViewPager = findViewById<ViewPager2>(R.id.onboardingViewPager)
        onboardingViewPager.setAdapter(onboardingAdapter)


        setOnboadingIndicator()
        // Marks the first dot active; this must follow setOnboadingIndicator, or there are no
        // child views to update yet.
        setCurrentOnboardingIndicators(0)
        onboardingViewPager.registerOnPageChangeCallback(object :
            androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentOnboardingIndicators(position)
            }
        })
        buttonOnboardingAction.setOnClickListener {
            // With 3 pages: on page 1, 1+1=2 < 3 so it moves to page 2; on page 2, 3 < 3 fails and
            // the dashboard opens.
            if(onboardingViewPager.getCurrentItem()+1<onboardingAdapter!!.itemCount){
                onboardingViewPager.setCurrentItem(onboardingViewPager.getCurrentItem()+1)
            }else{

                startActivity(Intent(getApplicationContext(), NewDashboardActivity::class.java))

                // Finishing removes the tutorial from the back stack.
                finish()

            }
        }
    }
    /**
     * Adds one inactive dot ImageView per adapter item to the indicator row, appending to whatever
     * the row already holds.
     */
    private fun setOnboadingIndicator() {
        val indiacators: Array<ImageView?>
        indiacators = arrayOfNulls(onboardingAdapter!!.getItemCount())
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Margins are raw pixels, 8 on the left and right; all dots share this one params object.
        layoutParams.setMargins(8, 0, 8, 0)
        for (i in indiacators.indices) {
            indiacators[i] = ImageView(getApplicationContext())
            indiacators[i]!!.setImageDrawable(
                ContextCompat.getDrawable(
                    getApplicationContext(),
                    R.drawable.onboarding_indicator_inactive
                )
            )
            indiacators[i]!!.setLayoutParams(layoutParams)
            layoutOnboardingIndicator!!.addView(indiacators[i])
        }
    }



    /**
     * Sets the dot at index active and every other child inactive, so an index outside the range
     * leaves all dots inactive. Each child is cast to ImageView, so the row must hold only the
     * dots added by setOnboadingIndicator.
     */
    private fun setCurrentOnboardingIndicators(index: Int) {
        val childCount = layoutOnboardingIndicator!!.getChildCount()
        for (i in 0..<childCount) {
            val imageView = layoutOnboardingIndicator!!.getChildAt(i) as ImageView
            if (i == index) {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        getApplicationContext(),
                        R.drawable.onboarding_indicator_active
                    )
                )
            } else {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        getApplicationContext(),
                        R.drawable.onboarding_indicator_inactive
                    )
                )
            }
        }
    }

    /**
     * Builds the three pages in display order, each with a title, second title, description and
     * image, and stores the adapter in onboardingAdapter for onCreate to attach to the pager.
     */
    private fun setOnboardingItem() {

        val onboardingItems: MutableList<OnBoardingItem?> = ArrayList<OnBoardingItem?>()
        val gps = OnBoardingItem()
        gps.setTitle("Voice GPS & Driving")
        gps.setTitleTwo("Directions")
        gps.setDescription("Directions")
        gps.setImage(R.drawable.tutorialone)

        val voice = OnBoardingItem()
        voice.setTitle("Nearby Places on GPS")
        voice.setTitleTwo("Maps")
        voice.setDescription("Maps")
        voice.setImage(R.drawable.tutorialtwo)

        val world = OnBoardingItem()
        world.setTitle("Check Car Speed with")
        world.setTitleTwo("Speedometer")
        world.setDescription("Speedometer")
        world.setImage(R.drawable.tutorialthree)

        onboardingItems.add(gps)
        onboardingItems.add(voice)
        onboardingItems.add(world)

        onboardingAdapter = OnboardingAdapter(
            getApplicationContext(),
            onboardingItems
        )
    }
}
