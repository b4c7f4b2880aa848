/*
 * Shows saved locations from MySQLiteHelper.getHistory in a RecyclerView and switches between the
 * list and an empty-state text depending on whether any rows exist. The adapter gets this fragment
 * as its callback, so a delete request from a row arrives at onDeleteBookMark and opens a
 * confirmation dialog. Confirming deletes the row by id, re-reads the whole history table, and
 * rebuilds the adapter and layout manager before repeating the same list-or-empty visibility
 * check.
 */
package com.almefen.gps.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.almefen.gps.Interface.BookMarkDeleteCallBack;
import com.almefen.gps.Interface.CenterIconClickCallBack;
import com.almefen.gps.R;
import com.almefen.gps.adapter.DRFavouritListAdapter;
import com.almefen.gps.database.LocationHistoryModel;
import com.almefen.gps.database.MySQLiteHelper;

import java.util.List;

public class DRFavouriteFragment_Main extends Fragment implements BookMarkDeleteCallBack, CenterIconClickCallBack {
    private RecyclerView mRecyclerView;
    private TextView notItemFoundTV;
    private InterstitialAd interstitial;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dr_fragment_favourite_main, null);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        notItemFoundTV = view.findViewById(R.id.notItemFoundTV);

        // The full history table is read each time the view is created, so returning to this
        // fragment always shows the current database contents.
        List<LocationHistoryModel> list = new MySQLiteHelper(getActivity()).getHistory();

        // Passing this fragment lets the adapter report delete taps back through onDeleteBookMark.
        DRFavouritListAdapter mAdapter = new DRFavouritListAdapter(getActivity(), this, list);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.setAdapter(mAdapter);

        // With zero rows the RecyclerView is hidden and the empty-state text is shown instead; any
        // row reverses this.
        if (list.size() > 0) {
            notItemFoundTV.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            notItemFoundTV.setVisibility(View.VISIBLE);
        }

        return view;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Required by CenterIconClickCallBack; this screen takes no action on it.
     */
    @Override
    public void onClick() {

    }


    @Override
    public void onDeleteBookMark(int mPosition, int mId) {

        // The row position is forwarded, but the deletion itself is done by database id only.
        showDeleteDataAlert(mPosition, mId);
    }


    public void showDeleteDataAlert(int mPosition, int mId) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the shape drawn by the dr_delete_dialog layout show
        // without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dr_delete_dialog);
        // The view with id BtnNo, stored as bt_delete, only closes the dialog; the view with id
        // BtnYes, stored as bt_cancel, performs the deletion.
        RelativeLayout bt_delete = dialog.findViewById(R.id.BtnNo);
        RelativeLayout bt_cancel = dialog.findViewById(R.id.BtnYes);
        TextView title = (TextView) dialog.findViewById(R.id.titleTV);
        title.setText("Do you want to delete this location from favourites?");
        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh helper is created per confirmation, and the deleted row is removed in
                // the database before the list is rebuilt from it.
                MySQLiteHelper mh = new MySQLiteHelper(getActivity());
                mh.deleteItemFromHistoryById(mId);
                // Re-reading the whole table instead of removing one adapter item keeps the list
                // in step with the database even if ids and positions differ.
                List<LocationHistoryModel> list = mh.getHistory();
                // The outer fragment is passed explicitly because this inside the click listener
                // would refer to the anonymous listener.
                DRFavouritListAdapter mAdapter = new DRFavouritListAdapter(getActivity(), DRFavouriteFragment_Main.this, list);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mRecyclerView.setLayoutManager(mLayoutManager);
                mRecyclerView.setAdapter(mAdapter);
                // Same visibility rule as in onCreateView, so deleting the last row switches to
                // the empty-state text.
                if (list.size() > 0) {
                    notItemFoundTV.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                } else {
                    mRecyclerView.setVisibility(View.GONE);
                    notItemFoundTV.setVisibility(View.VISIBLE);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
