// Stand-in for Luseen's bottom navigation library, which cannot be had here: a row of tabs (icon and title); tapping a tab or selectTab(index) highlights it and tells the listener its index.
package com.luseen.luseenbottomnavigation.BottomNavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomNavigationView extends LinearLayout {
    private static final int INACTIVE_COLOR = Color.rgb(158, 158, 158);

    private final List<BottomNavigationItem> items = new ArrayList<>();
    private final List<LinearLayout> tabs = new ArrayList<>();
    private OnBottomNavigationItemClickListener listener;
    private Typeface font;
    private boolean withText = true;
    private boolean coloredBackground = true;
    private int activeColor = Color.WHITE;
    private int currentItem = 0;

    public BottomNavigationView(Context context) {
        this(context, null);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setFont(Typeface font) {
        this.font = font;
        refresh();
    }

    public void isWithText(boolean withText) {
        this.withText = withText;
        refresh();
    }

    public void isColoredBackground(boolean coloredBackground) {
        this.coloredBackground = coloredBackground;
        refresh();
    }

    public void setItemActiveColorWithoutColoredBackground(int color) {
        this.activeColor = color;
        refresh();
    }

    public void setOnBottomNavigationItemClickListener(OnBottomNavigationItemClickListener listener) {
        this.listener = listener;
    }

    public void addTab(BottomNavigationItem item) {
        final int index = items.size();
        items.add(item);
        Context context = getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());

        LinearLayout tab = new LinearLayout(context);
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        tab.setPadding(0, pad, 0, pad);
        tab.setClickable(true);
        tab.setOnClickListener(v -> selectTab(index));

        ImageView icon = new ImageView(context);
        icon.setImageResource(item.getImageResource());
        tab.addView(icon, new LayoutParams(iconSize, iconSize));

        TextView title = new TextView(context);
        title.setText(item.getTitle());
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        tabs.add(tab);
        refresh();
    }

    /** Highlights the tab at {@code index} and reports it to the listener, as a tap does. */
    public void selectTab(int index) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        currentItem = index;
        refresh();
        if (listener != null) {
            listener.onNavigationItemClick(index);
        }
    }

    private void refresh() {
        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tab = tabs.get(i);
            boolean selected = i == currentItem;
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView title = (TextView) tab.getChildAt(1);
            int color;
            if (coloredBackground) {
                tab.setBackgroundColor(selected ? items.get(i).getColor() : Color.TRANSPARENT);
                color = selected ? Color.WHITE : INACTIVE_COLOR;
            } else {
                tab.setBackgroundColor(Color.TRANSPARENT);
                color = selected ? activeColor : INACTIVE_COLOR;
            }
            icon.setColorFilter(color);
            title.setTextColor(color);
            title.setVisibility(withText ? View.VISIBLE : View.GONE);
            if (font != null) {
                title.setTypeface(font);
            }
            tab.setSelected(selected);
        }
    }
}
