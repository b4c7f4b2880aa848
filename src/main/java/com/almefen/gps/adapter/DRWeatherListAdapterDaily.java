/*
 * Shows a daily weather forecast as rows of a date and a whole-number temperature with a Celsius
 * sign. Each row reads one entry of the model's list. Its dt field, a Unix time in seconds held as
 * text, becomes a short weekday-day-month label, and its day temperature text is parsed and
 * truncated. The second constructor argument is not stored.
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

public class DRWeatherListAdapterDaily extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mCurrentActivity;

    WeatherForecastDailyByCoordModel dailyDataModel;

    public DRWeatherListAdapterDaily(Context mCurrentActivity, FragmentActivity currentActivity,
                                     WeatherForecastDailyByCoordModel dailyDataModel) {
        this.mCurrentActivity = mCurrentActivity;
        this.dailyDataModel = dailyDataModel;
    }


    public static final int VIEW_ONE = 0x01;
    public static final int VIEW_TWO = 0x02;


    @Override
    public int getItemCount() {
        // The row count is the size of the model's list, so the model and its list must be
        // non-null when the RecyclerView asks.
        return dailyDataModel.getList().size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Always VIEW_ONE, so the bind branch below always runs.
        viewType = VIEW_ONE;
        return viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // create a new view
        View convertView;

        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_list_item, parent, false);
        return new ViewHolder(convertView);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == VIEW_ONE) {
            try {
                ViewHolder holder = (ViewHolder) viewHolder;
                String date = timeStampToDate(dailyDataModel.getList().get(position).getDt());

                holder.tvTimeorDate.setText(date + "");
                // The temperature arrives as text; casting to int truncates toward zero, so "21.7"
                // shows 21 and "-3.8" shows -3.
                float temp = Float.parseFloat(dailyDataModel.getList().get(position).getTemp().getDay());
                int temp1 = (int) temp;
                holder.tempTv.setText(temp1 + "\u2103");

            } catch (Exception e) {
                // A bad number in the model is only logged, and the row keeps whatever text it
                // showed before.
                Log.e("ExcAdapter", "Error is:" + e);
            }
        }
    }


    public String timeStampToDate(String timeStamp) {
        // dt is in seconds, hence the multiplication by 1000 to get the milliseconds Date expects.
        long timeStampLong = Long.parseLong(timeStamp);
        Date date = new java.util.Date(timeStampLong * 1000L);

        // "E dd MMM" gives the abbreviated weekday, two-digit day and abbreviated month, in the
        // device locale and time zone.
        SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("E dd MMM");
        String dateFormatted = dateFormat.format(date);

        return dateFormatted;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvTimeorDate;
        TextView tempTv;

        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            tvTimeorDate = view.findViewById(R.id.tvTimeorDate);
            tempTv = view.findViewById(R.id.tempTv);

        }

        @Override
        public void onClick(View v) {

        }
    }
}
