/*
 * Shows an hourly weather forecast as rows of a local weekday and clock time plus a whole-number
 * temperature with a Celsius sign. Each row takes one list entry. Its dtTxt string, read as UTC,
 * is shifted to the device time zone by convertTimeZone and formatted. Its main temperature text
 * is parsed and truncated toward zero. timeStampToDate handles second-based timestamps in the same
 * way as the daily adapter.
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
import com.almefen.gps.model.hourlyModel.WeatherForecastHourlyModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DRWeatherListAdapterHourly extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mCurrentActivity;

    WeatherForecastHourlyModel hourlyDataModel;

    public DRWeatherListAdapterHourly(Context mCurrentActivity, FragmentActivity currentActivity,
                                      WeatherForecastHourlyModel hourlyDataModel) {
        this.mCurrentActivity = mCurrentActivity;
        this.hourlyDataModel = hourlyDataModel;
    }


    public static final int VIEW_ONE = 0x01;
    public static final int VIEW_TWO = 0x02;


    @Override
    public int getItemCount() {
        // The row count follows the model's list, which must be non-null.
        return hourlyDataModel.getList().size();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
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
                // The text is treated as UTC wall-clock time and shifted by the device's offset
                // before display.
                String date_time = convertTimeZone(hourlyDataModel.getList().get(position).getDtTxt());

                holder.tvTimeorDate.setText(date_time + "");

                String temp = hourlyDataModel.getList().get(position).getMain().getTemp();
                // Casting to int truncates, so "14.9" shows as 14.
                int temps = (int) Float.parseFloat(temp);
                holder.tempTv.setText(temps + "\u2103");

            } catch (Exception e) {
                Log.e("ExcAdapter", "Error is:" + e);
            }
        }
    }


    public String timeStampToDate(String timeStamp) {
        long timeStampLong = Long.parseLong(timeStamp);
        Date date = new java.util.Date(timeStampLong * 1000L);

        SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("E dd MMM");
        String dateFormatted = dateFormat.format(date);

        return dateFormatted;
    }


    public String convertTimeZone(String utcStamp) {
        final Calendar mCalendar = Calendar.getInstance();
        // The device's default time zone is the target zone.
        TimeZone tz = mCalendar.getTimeZone();

        Date parsed = null;
        try {
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The parser has no zone set, so it reads the text as device-local time; adding the
            // offset below then makes the formatted wall clock equal the UTC text plus the device
            // offset.
            parsed = parser.parse(utcStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TimeZone utc = TimeZone.getTimeZone("GMT");
        long msFromEpochGmt = 0;
        // GMT has no raw offset and no daylight saving, so msFromEpochGmt ends at 0 and the
        // subtraction below leaves just the device offset.
        if (utc.inDaylightTime(parsed)) {
            msFromEpochGmt += utc.getDSTSavings();
        }
        msFromEpochGmt += utc.getRawOffset(); // gives ms

        long msFromEpochSelectedTimezone = 0;
        // Daylight saving is judged at the parsed instant, so the extra hour is added only for
        // stamps that fall in the zone's summer period.
        if (tz.inDaylightTime(parsed)) {
            msFromEpochSelectedTimezone += tz.getDSTSavings();
        }
        msFromEpochSelectedTimezone += tz.getRawOffset(); // gives ms

        // Example: a device at UTC+2 gives 7200000 ms, so a stamp ending 09:00:00 displays as
        // 11:00 AM with its weekday.
        long offset = msFromEpochSelectedTimezone - msFromEpochGmt;

        Date d = new Date(parsed.getTime() + offset); // new Date() in specified timezone.
        // "E hh:mm a" gives the abbreviated weekday, a 12-hour clock and the AM/PM marker; it
        // formats in the device zone, matching how the text was parsed.
        String dateFormatted = new SimpleDateFormat("E hh:mm a").format(d);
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
