/*
 * Android RecyclerView adapter that shows one row per entry of a daily forecast model, giving the
 * day label, sunrise time and sunset time. The model passed to the constructor is read on every
 * bind and count. getItemCount takes the size of its list, and each bind looks up the entry at the
 * row's position. getItemViewType returns 1 for every row, so the same layout is always inflated
 * and the VIEW_ONE branch of onBindViewHolder always runs.
 */
package com.almefen.gps.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.almefen.gps.R;
import com.almefen.gps.model.dailyModels.WeatherForecastDailyByCoordModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DRWeatherListAdapterSunRise  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mCurrentActivity;
    public static final int VIEW_ONE = 1;
    public static final int VIEW_TWO = 2;

    /**
     * Read directly by getItemCount and onBindViewHolder, so a null model or list fails as soon as
     * the RecyclerView asks for its size.
     */
    WeatherForecastDailyByCoordModel dailyDataModel  ;



    public DRWeatherListAdapterSunRise(Context mCurrentActivity, FragmentActivity activity, WeatherForecastDailyByCoordModel dailyDataModel) {
        super();
        this.mCurrentActivity = mCurrentActivity;
        this.dailyDataModel = dailyDataModel;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sun_rise_list_item, parent, false);

            return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Always true because getItemViewType returns 1 for every position; a second view type
        // would need its own branch here and its own layout in onCreateViewHolder.
        if (holder.getItemViewType() == VIEW_ONE) {
            try {
                ViewHolder viewHolder = (ViewHolder) holder;

                 // Each entry's dt, sunrise and sunset are epoch seconds
                 // held as strings. If parsing fails, the exception is logged and any later
                 // setText calls for the row are skipped.
                 String resultdate = timeStampToDate(dailyDataModel.getList().get(position).getDt());
                 viewHolder.tvTimeorDate.setText(resultdate + "");
                 viewHolder.sunRiseTv.setText(timeStampToRequiredDateFormateForSunRise(dailyDataModel.getList().get(position).getSunrise()) + "");
                 viewHolder.sunSetTv.setText(timeStampToRequiredDateFormateForSunRise(dailyDataModel.getList().get(position).getSunset()) + "");

            } catch (Exception e) {

                Log.e("ExcAdapter", "Error is:" + e);

            }
        }

    }


    /**
     * Multiplies epoch seconds by 1000 to get the milliseconds Date expects, so "1700000000"
     * becomes 1700000000000, then formats as 24-hour "HH:mm" in the device's default time zone.
     * Non-numeric input throws NumberFormatException, which onBindViewHolder catches.
     */
    public String timeStampToRequiredDateFormateForSunRise(String date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
         return simpleDateFormat.format(new Date(Long.parseLong(date)* 1000L));
    }

    /**
     * Uses the same seconds-to-milliseconds step as the sunrise formatter, but with the pattern "E
     * dd MMM": abbreviated weekday, two-digit day and abbreviated month, in the default locale and
     * time zone.
     */
    public String timeStampToDate(String date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E dd MMM");
        return simpleDateFormat.format(new Date(Long.parseLong(date)* 1000L));

    }

    @Override
    public int getItemViewType(int position) {
            return 1;
    }

    @Override
    public int getItemCount() {

        return dailyDataModel.getList().size();
    }

    /**
     * Looks up the three TextViews once per inflated row so binds reuse them. The holder registers
     * itself as the row's click listener, but its onClick body is empty, so tapping a row has no
     * effect.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTimeorDate,sunRiseTv,sunSetTv;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            tvTimeorDate = itemView.findViewById(R.id.tvTimeorDate);
            sunRiseTv  = itemView.findViewById(R.id.sunRiseTv);
            sunSetTv  = itemView.findViewById(R.id.sunSetTv);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
