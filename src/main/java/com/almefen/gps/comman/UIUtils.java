/*
 * Static helpers shared by the app's screens. They cover alert and progress dialogs that report
 * the user's choice through DialogListener or TextDialogListener callbacks, alarm playback chosen
 * from values in SharedPreferencesUtils, speed and distance conversions to formatted text,
 * trip-duration text, and three index-aligned tables for the place grid. Between calls the class
 * keeps only the shared whole-number formatter and those tables. Each dialog method builds, shows
 * and wires its own dialog, so its callbacks run later, after the method has returned.
 */
package com.almefen.gps.comman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.almefen.gps.R;
import com.almefen.gps.listeners.DialogListener;
import com.almefen.gps.listeners.TextDialogListener;

import java.io.IOException;
import java.text.DecimalFormat;

public class UIUtils {


    /**
     * Shared whole-number formatter using DecimalFormat's default half-even rounding, so 35.64
     * becomes "36" and 2.5 becomes "2".
     */
    private static DecimalFormat numberFormatter=new DecimalFormat("#0");




    /**
     * Checks only the GPS provider's setting, so network-based location being on still gives false
     * here.
     */
    public static boolean isGPSEnabled(LocationManager locationManager) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }


    /**
     * Shows a non-cancelable prompt, so the user must pick a button. Enable opens the system
     * location settings with request code 100, which comes back to the Activity's
     * onActivityResult, and calls listener.ok() right after launching, before the user has changed
     * anything. Cancel closes the dialog and calls listener.cancel(). Errors while building or
     * showing are only logged, and then neither callback runs.
     */
    public static void showGPSDisabledAlertToUser(final Activity ctx, final DialogListener listener) {


        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            final String action = Settings.ACTION_LOCATION_SOURCE_SETTINGS;
            final String message = "GPS is disabled in your device. Would you like to enable it?";
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Enable GPS",
                            new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    final Intent intent = new Intent(action);
                                    ctx.startActivityForResult(intent, 100);
                                    listener.ok();
                                }
                            });
            builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                            listener.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            Log.e("TAG", "showGPSDisabledAlertToUser: " + e.getMessage());

        }

    }

    /**
     * Asks for a trip name in an added text field, with msg shown above it. No closes the dialog
     * and calls cancel(). The positive button gets a null listener here and is rewired in onShow,
     * because a builder listener would always close the dialog. The name passed to ok() is
     * trimmed, so "  Morning run " arrives as "Morning run".
     */
    public static void showSaveTripDialog(final Context ctx, String msg, final TextDialogListener dialogListener) {
        final EditText txtTripName = new EditText(ctx);
        txtTripName.setHint("Enter Trip Name to Save");
        txtTripName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(msg).setCancelable(
                false).setTitle("Confirmation!").
                setView(txtTripName).setPositiveButton(ctx.getString(R.string.option_yes),
                        null);
        builder.setNegativeButton(ctx.getString(R.string.option_no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                dialog.cancel();
                dialogListener.cancel();
            }
        });
        final AlertDialog dialog = builder.create();

        // the positive button only closes the dialog once a trip name is entered
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // The positive button exists only once show() has built the dialog's views, so its
            // click handler is swapped in here rather than before show().
            @Override
            public void onShow(DialogInterface dialogInterface) {

                Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Whitespace-only input counts as empty: a toast is shown and the dialog
                        // stays open for another try.
                        if (!TextUtils.isEmpty(txtTripName.getText().toString().trim())) {
                            dialogListener.ok(txtTripName.getText().toString().trim());
                            dialog.dismiss();

                        } else {
                            showToast(ctx, ctx.getString(R.string.trip_name_missing));
                        }
                    }
                });
            }
        });


        dialog.show();
    }


    /**
     * Cancelable dialog: Yes calls listener.ok(), while No, back or an outside tap just closes it
     * without any callback, so callers must not wait for cancel() from this dialog.
     */
    public static void showConfirmDialog(final Context context, final String message, final DialogListener listener) {

        new AlertDialog.Builder(context)
                .setTitle("Confirmation")
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        listener.ok();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();


    }

    /**
     * Non-cancelable, so back does nothing. Yes calls ok() and relies on the dialog closing itself
     * after the click, while No cancels the dialog and calls cancel().
     */
    public static void showYesNoDialog(Context context, String msg, final DialogListener dialogListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setCancelable(
                false).
                setPositiveButton(context.getString(R.string.option_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                dialogListener.ok();
                            }
                        });
        builder.setNegativeButton(context.getString(R.string.option_no), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                dialog.cancel();
                dialogListener.cancel();
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Shows the permissions layout in an untitled dialog on a transparent window, so only the
     * layout's own background is visible.
     */
    public static void showPermissionDetailsDialog(final Context ctx, final DialogListener listener) {

        final Dialog dialog = new Dialog(ctx);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_permissions_detail);

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // Every way the dialog closes, whether the OK button or back, ends here. The
        // dont_show_details flag is therefore saved and listener.ok() runs on each dismissal, and
        // a null listener only skips the callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                SharedPreferencesUtils.putBoolean("dont_show_details", true, ctx);
                if (listener != null) {
                    listener.ok();

                }
            }
        });

        dialog.show();
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();

    }
    /**
     * Uses the loading string resource as the message.
     */
    public static ProgressDialog showProgressDialog(final Context context) {

        return showProgressDialog(context, context.getString(R.string.loading));
    }
    /**
     * Non-cancelable, so back cannot close it; the caller must keep the returned dialog and pass
     * it to hideProgressDialog, or it stays on screen.
     */
    public static ProgressDialog showProgressDialog(final Context context, final String message) {

        ProgressDialog mProgressMaterialDialog = new ProgressDialog(context);
        mProgressMaterialDialog.setMessage(message);
        mProgressMaterialDialog.setCancelable(false);
        mProgressMaterialDialog.show();
        return mProgressMaterialDialog;
    }







    /**
     * dialog must be the non-null instance returned by showProgressDialog.
     */
    public static void hideProgressDialog( final ProgressDialog dialog) {
        dialog.dismiss();

    }


    /**
     * Plays either the bundled asset or the sound URI saved under notifications_speed_alert; when
     * no URI was saved, nothing plays.
     */
    public static void playAlarm(Context context) {
        // check if user has selected custom alarm or he wants default alarm alert
        if (SharedPreferencesUtils.isUseDefaultSound(context)) {
            playDefaultSound(context);
        } else {
            String notificationSoundUri = SharedPreferencesUtils.getString("notifications_speed_alert", context);
            if (notificationSoundUri != null) {
                playSound(context, Uri.parse(notificationSoundUri));
            }
        }
    }

    /**
     * Plays default_sound.mp3 from the assets through a new MediaPlayer on each call. The
     * completion listener releases the player when playback ends, and any failure while loading
     * releases it at once.
     */
    private static void playDefaultSound(Context context) {
        MediaPlayer mp = new MediaPlayer();
        mp.setOnCompletionListener(MediaPlayer::release);
        try {
            if (!mp.isPlaying()) {
                // Set the data source
                AssetFileDescriptor afd = context.getAssets().openFd("default_sound.mp3");
                // The start offset and length are needed because the asset is read from inside the
                // packaged file; the descriptor is closed once setDataSource has been given it.
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mp.prepare();
                mp.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mp.release();
        }
    }


    /**
     * Plays the URI on the alarm stream, so the alarm volume, not the media volume, sets how loud
     * it is.
     */
    private static void playSound(Context context, Uri alarmSound) {
        MediaPlayer mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(MediaPlayer::release);
        try {
            mMediaPlayer.setDataSource(context, alarmSound);
            final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // check if phone's alarm volume is not zero
            if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
                // Returning here keeps the player alive until the completion listener releases it.
                // Every other path, zero alarm volume or an IOException, reaches the release below
                // without playing anything.
                return;
            }
        } catch (IOException e) {
            Log.d("alarm", "Exception while playing alarm: " + e.getMessage());
        }
        mMediaPlayer.release();
    }

    /**
     * Multiplies m/s by 3.6 to get km/h and truncates toward zero: 9.9 m/s gives 35.64, returned
     * as 35.
     */
    public static int metersToKM(float metersPerSecond) {
        return (int) (metersPerSecond * 3.6);
    }

    /**
     * Multiplies by 2.236936 to get miles per hour, unrounded: 10 m/s gives 22.36936.
     */
    public static float metersToMiles(float metersPerSecond) {
        return metersPerSecond * 2.236936f;
    }
    public static String metersToKMAsString(float metersPerSecond) {

        return numberFormatter.format(metersPerSecond * 3.6f);
    }

    /**
     * 10 m/s gives 22.36936, formatted as "22".
     */
    public static String metersToMilesAsString(float metersPerSecond) {

        return numberFormatter.format(metersPerSecond * 2.236936f);
    }

    /**
     * Formats the value with no unit conversion, rounded to a whole number: 4.6 becomes "5".
     */
    public static String formatSpeed(float metersPerSecond) {

        return numberFormatter.format(metersPerSecond);
    }

    /**
     * Divides the value by 1000 and shows two decimals: 1500 gives "1.50".
     */
    public static String metersToKMInDistance(double metersPerSecond) {

        DecimalFormat df = new DecimalFormat("#0.00");

        return df.format(metersPerSecond / 1000.0);
    }

    /**
     * Divides by 1609.34, the meters in a mile, and shows two decimals: 1609.34 gives "1.00".
     */
    public static String metersToMInDistance(double metersPerSecond) {

        DecimalFormat df = new DecimalFormat("#0.00");


        return df.format(metersPerSecond / 1609.34f);
    }
    /**
     * Category labels for the place grid. This array, gridImages and bgColors each hold 48
     * entries, and index i in each belongs to the same grid cell, so adding or removing a category
     * means editing all three at the same position.
     */
    public static String[] placesNameList = new String[]{"Pharmacy", "Painter", "Bakery", "Bank", "Bar", "Cafe", "Church", "Cinema", "Park", "Gallery", "Hotel", "Museum", "Restaurant","School",
            "Shop","Mosque",   "Movie", "Library", "University","Airport","Gym","Hospital","Stadium",

            "Electronic",  "Super market", "Real estate", "Petrol station","Subway","Accounts","Aquarium","Beauty saloon", "Atm", "Book_store", "Bowling", "Bus station",
            "Byciycle store", "Car rent", "Car repair", "Car wash", "Casino", "Dentist", "Doctor", "Electrician", "Embassy","Travel egency", "Zoo",


            "Laundry", "Lawyer"};


    /**
     * Color resource ids, one per entry of placesNameList; any index past 47 throws.
     */
    public static int[] bgColors = new int[]{R.color.greenDimColor, R.color.orangeDimColor, R.color.blueDimColor,R.color.greenDimColor, R.color.redDimColor, R.color.orangeDimColor,
            R.color.blueDimColor,R.color.greenDimColor, R.color.redDimColor, R.color.orangeDimColor,R.color.purpleDimColor,R.color.greenDimColor, R.color.redDimColor, R.color.orangeDimColor,
            R.color.purpleDimColor,R.color.greenDimColor,R.color.blueDimColor,  R.color.orangeDimColor, R.color.purpleDimColor, R.color.greenDimColor, R.color.blueDimColor, R.color.orangeDimColor,

            R.color.greenDimColor,R.color.orangeDimColor,R.color.blueDimColor ,R.color.greenDimColor, R.color.orangeDimColor,R.color.purpleDimColor
            , R.color.blueDimColor ,R.color.redDimColor,R.color.orangeDimColor,R.color.purpleDimColor,R.color.blueDimColor,
            R.color.greenDimColor,R.color.redDimColor,R.color.purpleDimColor,R.color.blueDimColor,R.color.greenDimColor,R.color.redDimColor,R.color.orangeDimColor, R.color.blueDimColor,R.color.greenDimColor,R.color.redDimColor,R.color.purpleDimColor, R.color.orangeDimColor, R.color.blueDimColor,R.color.greenDimColor,R.color.redDimColor};


    /**
     * Drawable ids in the same order as placesNameList, so index 0 is pharmacy in both.
     */
    public static int[] gridImages = new int[]{R.drawable.pharmacy, R.drawable.painter, R.drawable.bakery, R.drawable.bank, R.drawable.bar, R.drawable.cafe, R.drawable.church,
            R.drawable.cinema, R.drawable.park, R.drawable.gallery, R.drawable.hotel, R.drawable.museum, R.drawable.resturant,R.drawable.school,R.drawable.shoping,R.drawable.mosque,R.drawable.movie,R.drawable.library,R.drawable.universty,
            R.drawable.airport,R.drawable.gym,R.drawable.hospital,R.drawable.stadium,R.drawable.electronic,R.drawable.super_market,R.drawable.real_estate,R.drawable.petrol_station,R.drawable.subway,R.drawable.accounts,R.drawable.aquarium,
            R.drawable.beauty_saloon,R.drawable.atm,R.drawable.book_store,R.drawable.bowling,R.drawable.bus_station,R.drawable.bycicle_store,R.drawable.car_rent,R.drawable.car_repair,R.drawable.car_wash,R.drawable.casino,
            R.drawable.dentist,R.drawable.doctor,R.drawable.electrician,R.drawable.embassy,R.drawable.travel_egency,R.drawable.zoo,R.drawable.laundry,R.drawable.lawyer};


    /**
     * Splits end time minus start time, in milliseconds, into days, hours, minutes and seconds,
     * taking each unit from the remainder of the larger one. Only non-zero parts are listed:
     * 90061000 ms gives "1 days 1 hours 1 min 1 sec". Spans under one second, and negative spans,
     * give an empty string. When the seconds part is zero, the text ends with a space.
     */
    public static String calculateDuration(TripData tripData) {
        long different = tripData.getTripEndTime() - tripData.getTripStartTime();

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        String elapsed = "";
        if (elapsedDays > 0) {
            elapsed = elapsedDays + " days ";
        }
        if (elapsedHours > 0) {
            elapsed = elapsed + elapsedHours + " hours ";
        }
        if (elapsedMinutes > 0) {
            elapsed = elapsed + elapsedMinutes + " min ";
        }
        if (elapsedSeconds > 0) {
            elapsed = elapsed + elapsedSeconds + " sec";
        }
        return elapsed;
    }

    /**
     * True only when the stored vocal update interval is positive; zero or a negative value means
     * off.
     */
    public static boolean isVocalDurationEnabled(Context ctx){
        return SharedPreferencesUtils.getVocalUpdateInterval(ctx)>0;
    }


}
