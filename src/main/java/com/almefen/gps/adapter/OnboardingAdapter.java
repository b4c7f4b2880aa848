/*
 * RecyclerView adapter for onboarding pages that binds each OnBoardingItem to an image and two
 * title views. For five known title phrases, the holder replaces the plain title with a spannable
 * copy whose first word is coloured with colorPrimary, and writes a fixed description into a
 * separate text view. The Context passed to the constructor is used only to resolve that colour.
 * Item count and positions come straight from the list the caller supplies.
 */
package com.almefen.gps.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.almefen.gps.R;
import com.almefen.gps.model.OnBoardingItem;

import java.util.List;

public class OnboardingAdapter extends RecyclerView.Adapter<OnboardingAdapter.OnboardingViewHolder> {

    /**
     * The caller's list reference is stored as is, so later changes to that list show up in the
     * pager only after the matching notify call.
     */
    private List<OnBoardingItem> onBoardingItems;
    private Context applicationContext;

    public OnboardingAdapter(Context context, List<OnBoardingItem> onBoardingItems) {
        this.onBoardingItems = onBoardingItems;
        this.applicationContext = context;

    }

    @NonNull
    @Override
    public OnboardingViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new OnboardingViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(
                        R.layout.onboardingadapterlayout,
                        viewGroup,
                        false
                )
        );
    }

    @Override
    public void onBindViewHolder(@NonNull OnboardingViewHolder onboardingViewHolder, int i) {
        onboardingViewHolder.setOnBoardingData(onBoardingItems.get(i));
    }

    @Override
    public int getItemCount() {
        return onBoardingItems.size();
    }

    class OnboardingViewHolder extends RecyclerView.ViewHolder {

        private TextView textDescription;
        private TextView textViewTitle, textViewTitleTwo;


        private ImageView imageOnboarding;
        /**
         * Written only inside the five title branches of setOnBoardingData; when the title matches
         * none of them, this view keeps whatever text it already had.
         */
        TextView textViewGPSMaps;

        OnboardingViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewTitle = itemView.findViewById(R.id.textViewTitle);
            textViewTitleTwo = itemView.findViewById(R.id.textViewTitleTwo);
            imageOnboarding = itemView.findViewById(R.id.imageOnboarding);
            textViewGPSMaps = itemView.findViewById(R.id.textViewGPSMaps);


        }

        /**
         * The plain title is set first, and a matching branch then overwrites it. The checks use
         * contains in else-if order, so the first phrase found wins. A title that holds extra text
         * around a phrase still matches, but it is replaced by the bare phrase.
         */
        void setOnBoardingData(OnBoardingItem onBoardingItem) {
            imageOnboarding.setImageResource(onBoardingItem.getImage());
            textViewTitle.setText(onBoardingItem.getTitle());
            textViewTitleTwo.setText(onBoardingItem.getTitleTwo());


            if (onBoardingItem.getTitle().contains("Voice GPS & Driving")) {
                SpannableString spannableString = new SpannableString("Voice GPS & Driving");

                // Span indices are start-inclusive and end-exclusive, so 0..5 colours the five
                // characters of "Voice".
                spannableString.setSpan(new  ForegroundColorSpan(applicationContext.getResources().getColor(R.color.colorPrimary)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                textViewTitle.setText(spannableString);
                textViewGPSMaps.setText("GPS maps voice navigation to get directions with navigation live traffic.");
            }else
            if (onBoardingItem.getTitle().contains("Nearby Places on GPS")) {
                SpannableString spannableString = new SpannableString("Nearby Places on GPS");
                // 0..6 covers exactly "Nearby".
                spannableString.setSpan(new  ForegroundColorSpan(applicationContext.getResources().getColor(R.color.colorPrimary)), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textViewTitle.setText(spannableString);
                textViewGPSMaps.setText("Find nearby restaurants, parks, and stores easily with GPS.");
            }else
            if (onBoardingItem.getTitle().contains("Check Car Speed with")) {
                SpannableString spannableString = new SpannableString("Check Car Speed with");
                // 0..5 covers exactly "Check".
                spannableString.setSpan(new  ForegroundColorSpan(applicationContext.getResources().getColor(R.color.colorPrimary)), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textViewTitle.setText(spannableString);
                textViewGPSMaps.setText("Monitor car speed accurately with our built-in speedometer feature.");
            }else
            if (onBoardingItem.getTitle().contains("Trip Plan with your")) {
                SpannableString spannableString = new SpannableString("Trip Plan with your");
                // 0..4 covers exactly "Trip".
                spannableString.setSpan(new  ForegroundColorSpan(applicationContext.getResources().getColor(R.color.colorPrimary)), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textViewTitle.setText(spannableString);
                textViewGPSMaps.setText("Plan exciting trips effortlessly and collaborate with your friends.");
            }else
            if (onBoardingItem.getTitle().contains("Weather Forecast")) {
                SpannableString spannableString = new SpannableString("Weather Forecast");
                // 0..7 covers exactly "Weather".
                spannableString.setSpan(new  ForegroundColorSpan(applicationContext.getResources().getColor(R.color.colorPrimary)), 0, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textViewTitle.setText(spannableString);
                textViewGPSMaps.setText("Stay prepared with real-time and accurate weather forecast updates.");
            }

        }

    }

}
