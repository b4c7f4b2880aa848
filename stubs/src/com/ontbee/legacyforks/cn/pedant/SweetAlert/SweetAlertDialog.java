// Replacement for the SweetAlertDialog fork (com.ontbee legacyforks), which cannot be had here: a plain dialog with what the app calls.
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * An alert of a given type: a progress dialog (spinner, title, text) or an error alert (a red ring, title, text and
 * an OK button that closes it). Title and text show only once set.
 */
public class SweetAlertDialog extends Dialog {
    public static final int ERROR_TYPE = 1;
    public static final int PROGRESS_TYPE = 5;

    private final TextView titleView;
    private final TextView contentView;
    private final ProgressHelper progressHelper;
    private String titleText;
    private String contentText;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(8 * density);
        root.setBackground(background);
        root.setMinimumWidth((int) (260 * density));

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressHelper = new ProgressHelper(progressBar);
        // Only the progress and error types get a mark here, and the error mark is a plain ring.
        // The library also draws success and warning icons and puts an animated cross in its error
        // ring.
        if (alertType == PROGRESS_TYPE) {
            root.addView(progressBar, new LinearLayout.LayoutParams((int) (56 * density), (int) (56 * density)));
        } else if (alertType == ERROR_TYPE) {
            View mark = new View(context);
            GradientDrawable ring = new GradientDrawable();
            ring.setShape(GradientDrawable.OVAL);
            ring.setStroke((int) (4 * density), Color.parseColor("#F27474"));
            mark.setBackground(ring);
            LinearLayout.LayoutParams markParams = new LinearLayout.LayoutParams((int) (56 * density), (int) (56 * density));
            markParams.bottomMargin = pad / 2;
            root.addView(mark, markParams);
        }

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(Color.parseColor("#575757"));
        titleView.setGravity(Gravity.CENTER);
        titleView.setVisibility(View.GONE);
        root.addView(titleView, wrap());

        contentView = new TextView(context);
        contentView.setTextSize(15);
        contentView.setTextColor(Color.parseColor("#797979"));
        contentView.setGravity(Gravity.CENTER);
        contentView.setVisibility(View.GONE);
        root.addView(contentView, wrap());

        if (alertType != PROGRESS_TYPE) {
            Button confirm = new Button(context);
            confirm.setText("OK");
            // This button only dismisses the dialog. The library's confirm button runs the confirm
            // listener when one is set, and otherwise dismisses with an animation.
            confirm.setOnClickListener(v -> dismiss());
            LinearLayout.LayoutParams params = wrap();
            params.topMargin = pad / 2;
            root.addView(confirm, params);
        }
        setContentView(root);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
    }

    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    public String getTitleText() {
        return titleText;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        titleView.setText(text);
        titleView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    public String getContentText() {
        return contentText;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        contentView.setText(text);
        contentView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }
}
