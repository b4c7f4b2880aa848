/*
 * Shows a grid of place categories; tapping one checks fine-location permission, GPS, a known
 * current location and network access, then asks the Mapbox Search Box category endpoint for
 * places near the shared current location. The JSON reply is parsed by Gson into DiscoverResponse,
 * and the results appear in a list dialog; picking one stores the origin, destination name and
 * destination point in shared DRConstans fields and opens LocationActivity. When no location fix
 * exists yet, a tap instead starts fused location updates, which write Mcurrentlocation and close
 * a "Fetching location" dialog, so the user has to tap again to search. The fused updates run
 * until onDestroy removes them.
 */
package com.almefen.gps.fragment;

import static com.almefen.gps.comman.DRConstans.MAPBOX_API_BASE;
import static com.almefen.gps.comman.DRConstans.Mcurrentlocation;
import static com.almefen.gps.comman.DRConstans.destinationAddress;
import static com.almefen.gps.comman.DRConstans.destinationPosition;
import static com.almefen.gps.comman.DRConstans.origonPosition;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;
import com.mapbox.geojson.Point;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.almefen.gps.Interface.CenterIconClickCallBack;
import com.almefen.gps.Interface.onRequestPermissionListenerNearbyPlaces;
import com.almefen.gps.LocationActivity;
import com.almefen.gps.R;
import com.almefen.gps.adapter.DRNearbyPlacesGridAdapter;
import com.almefen.gps.adapter.DRNearbySearchResultAdapter;
import com.almefen.gps.comman.UIUtils;
import com.almefen.gps.listeners.DialogListener;
import com.almefen.gps.nearbyplacesresponse.DiscoverResponse;
import com.almefen.gps.nearbyplacesresponse.Feature;

import org.json.JSONObject;

public class DRNearyByFragment_Main extends Fragment implements CenterIconClickCallBack, onRequestPermissionListenerNearbyPlaces {

    private GridView gridviewPlaces;
    /**
     * Copies of the shared Mcurrentlocation coordinates, refreshed right before each search
     * request.
     */
    private double locationLatitude;
    private double locationLongitude;
    /**
     * Progress dialog built once in onCreateView, shown before a search request and dismissed on
     * every response path.
     */
    SweetAlertDialog mDialog;
    String TAG = "DRNearyByFragment_Main";
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private ProgressDialog progressDialog;
    protected LocationManager locationManager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dr_fragment_nearby_main, null);
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(requireContext());

        // Mcurrentlocation can still be null before any fix; the exception is caught and the
        // coordinate fields keep their previous values, 0.0 on first creation.
        try {
            locationLatitude = Mcurrentlocation.getLatitude();
            locationLongitude = Mcurrentlocation.getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.PROGRESS_TYPE);
        mDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
        mDialog.setTitleText(getResources().getString(R.string.txt_fetching_nearbyplaces));
        // Not cancelable, so only the response handlers of nearByPlaces close it.
        mDialog.setCancelable(false);

        gridviewPlaces = view.findViewById(R.id.gridviewPlaces);
        // The grid is driven by three parallel UIUtils arrays; the tapped position i later indexes
        // placesNameList to pick the category.
        DRNearbyPlacesGridAdapter mGridViewAdapter = new DRNearbyPlacesGridAdapter(getActivity(), UIUtils.placesNameList, UIUtils.gridImages, UIUtils.bgColors);
        gridviewPlaces.setAdapter(mGridViewAdapter);

        gridviewPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String[] locationPermission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

                // Without fine-location permission the tap only requests it, with request code 5,
                // and runs no search.
                if (ContextCompat.checkSelfPermission(getActivity(), locationPermission[0]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), locationPermission, 5);
                } else if (UIUtils.isGPSEnabled(locationManager)) {
                    // With no fix yet, the tap starts location updates and shows the fetching
                    // dialog; no search is sent on this tap.
                    if (Mcurrentlocation == null) {
                        onLocationPermissionGranted();
                    } else {
                        adapterView.getItemAtPosition(i);

                        if (!isNetworkAvailable()) {
                            // This local dialog shadows the field only inside this branch; the
                            // else branch below uses the field's progress dialog.
                            SweetAlertDialog mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                            mDialog.setTitleText(getResources().getString(R.string.txt_error_msg_title)).setContentText(getResources().getString(R.string.txt_no_internet)).show();
                        } else {
                            if (mDialog != null) {
                                mDialog.show();
                            }
                            nearByPlaces(UIUtils.placesNameList[i]);
                        }
                    }
                } else {
                    // Both listener callbacks are empty, so this fragment takes no further action
                    // whichever choice the user makes.
                    UIUtils.showGPSDisabledAlertToUser(getActivity(), new DialogListener() {
                        @Override
                        public void ok() {

                        }

                        @Override
                        public void cancel() {

                        }
                    });

                }
            }

        });


        // Each result overwrites the shared Mcurrentlocation and closes the fetching dialog;
        // updates keep arriving until onDestroy removes this callback.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult != null && locationResult.getLastLocation() != null) {
                    Location location = locationResult.getLastLocation();
                    double latitude = location.getLatitude();
                    double longitude = location.getLongitude();
                    // Writing the static field makes the fix visible to later taps and to other
                    // screens that read DRConstans.
                    Mcurrentlocation = location;
                    Log.d(TAG, "Current location: Latitude: " + latitude + ", Longitude: " + longitude);

                    dismissProgressDialog();
                }
            }
        };


        return view;
    }


    private void onLocationPermissionGranted() {
        // The dialog is shown before the request is made, so it covers the wait for the first
        // location result.
        showProgressDialog();
        createLocationRequest();

    }

    private void createLocationRequest() {
        // High-accuracy priority asks the fused provider for its most precise fix.
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(10000); // Update interval in milliseconds
        locationRequest.setFastestInterval(5000); // Fastest update interval in milliseconds
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        startLocationUpdates();
    }

    private void startLocationUpdates() {
        // The click path reaches here only after fine-location permission was confirmed, so this
        // guard passes there; without either permission it returns with no request.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The null Looper means results are delivered on the calling thread's looper, which is the
        // main thread when started from a grid tap.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
    }

    private void showProgressDialog() {
        // A new dialog is made on each call and the field keeps only the latest, which is the one
        // dismissProgressDialog closes.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Fetching location...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onDestroy() {
        // Updates started by a category tap without a fix end with the screen.
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }


    @Override
    public void onClick() {

    }


    /**
     * i is the category display name from UIUtils.placesNameList, not an index.
     */
    public void nearByPlaces(String i) {
        try {
            // Re-reads the shared location so the request uses the newest fix; a null location
            // keeps the previous coordinates.
            locationLatitude = Mcurrentlocation.getLatitude();
            locationLongitude = Mcurrentlocation.getLongitude();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Type is " + i);

        Log.d(TAG, "Type is " + i);

        // Lower-cases the name and turns spaces into underscores to form the category id in the
        // URL, for example "Gas Station" becomes "gas_station".
        i = i.toLowerCase().replace(" ", "_");
        Log.d(TAG, "Type is " + i);

        // The proximity parameter puts longitude first, then latitude, joined by %2C (an encoded
        // comma); for longitude 10.5 and latitude 20.25 it reads "proximity=10.5%2C20.25". limit=5
        // caps the reply at five places.
        String NearByPlacesURL = MAPBOX_API_BASE + "/search/searchbox/v1/category/" + i + "?access_token=" + "YOUR_MAPBOX_ACCESS_TOKEN" + "&language=en&limit=5&proximity=" + locationLongitude + "%2C" + locationLatitude;

        AndroidNetworking.get(NearByPlacesURL)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "onResponse Called " + response);

                        Gson g = new Gson();
                        // The JSONObject is turned back into a string for Gson; if the reply has
                        // no features list, getFeatures() returns null and the size check below
                        // throws, which is caught.
                        DiscoverResponse discoverResponse = g.fromJson(String.valueOf(response), DiscoverResponse.class);
                        Log.d("TAG", "onResponse: " + discoverResponse.toString());
                        try {
                            // Every branch closes the field's progress dialog before showing the
                            // result list or the not-found alert.
                            if (discoverResponse.getFeatures().size() > 0) {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                Log.d(TAG, "onResponse " + discoverResponse.getFeatures().get(0).getProperties().getName());
                                nearByPlacesListDialog(discoverResponse);
                            } else {
                                if (mDialog != null && mDialog.isShowing()) {
                                    mDialog.dismiss();
                                }
                                placeNotFound();
                                Log.d(TAG, "onResponse: No result found");
                            }
                        } catch (Exception e) {
                            if (mDialog != null && mDialog.isShowing()) {
                                mDialog.dismiss();
                            }
                            placeNotFound();
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        Log.d(TAG, "onError Called " + anError.toString());
                        Log.e("MainActivityO", "geo coder onFailure:" + anError);
                        if (mDialog != null && mDialog.isShowing()) {
                            mDialog.dismiss();
                        }
                        placeNotFound();
                    }
                });
    }

    public void placeNotFound() {
        // This local dialog shadows the field; the progress dialog was already closed by the
        // caller.
        SweetAlertDialog mDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
        mDialog.setTitleText(getResources().getString(R.string.txt_error_msg_title))
                .setContentText(getResources().getString(R.string.txt_no_place_found_msg))
                .show();
    }


    public void nearByPlacesListDialog(DiscoverResponse discoverResponse) {
        // Callers in this class pass only replies with at least one feature, so the else branch is
        // reached only by other callers.
        if (discoverResponse.getFeatures().size() > 0) {
            // custom dialog
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.nearplaces_list_dialog);
            // Full width with content height lets the list dialog span the screen horizontally.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            ListView list = (ListView) dialog.findViewById(R.id.listID);
            DRNearbySearchResultAdapter mAdapter = new DRNearbySearchResultAdapter(discoverResponse.getFeatures(), getActivity());

            list.setAdapter(mAdapter);


            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    dialog.dismiss();

                    // GeoJSON coordinates are longitude then latitude, so latRes receives the
                    // longitude and longRes the latitude; they are passed to Point.fromLngLat in
                    // that order below.
                    double latRes = (double) discoverResponse.getFeatures().get(i).getGeometry().getCoordinates().get(0);
                    double longRes = (double) discoverResponse.getFeatures().get(i).getGeometry().getCoordinates().get(1);
                    // A result with either coordinate exactly 0.0 is ignored: the dialog has
                    // already closed and nothing opens.
                    if (latRes != 0.0 && longRes != 0.0) {

                        Intent mIntent = new Intent(getActivity(), LocationActivity.class);
                        // Without a current fix the origin keeps whatever value it held before.
                        if (Mcurrentlocation != null) {
                            origonPosition = Point.fromLngLat(Mcurrentlocation.getLongitude(), Mcurrentlocation.getLatitude());
                        }
                        // The destination reaches LocationActivity only through these shared
                        // DRConstans fields; the intent carries no extras.
                        destinationAddress = discoverResponse.getFeatures().get(i).getProperties().getName();
                        destinationPosition = Point.fromLngLat(latRes, longRes);
                        startActivity(mIntent);
                    }
                }
            });
            dialog.show();


        } else {

            new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.txt_no_place_found_title))
                    .setContentText(getResources().getString(R.string.txt_no_place_found_msg))
                    .show();
        }

    }

    /**
     * Reports true as soon as any network the ConnectivityManager lists is in the CONNECTED state;
     * no manager or no networks gives false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;

        } else {
            NetworkInfo[] netInfoArr = connectivityManager.getAllNetworkInfo();
            if (netInfoArr != null) {
                for (int i = 0; i < netInfoArr.length; i++) {
                    if (netInfoArr[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionListenerNearbyPlacesCallBack() {
        if (!UIUtils.isGPSEnabled(locationManager)) {
            try {
                UIUtils.showGPSDisabledAlertToUser(getActivity(), new DialogListener() {
                    @Override
                    public void ok() {

                    }

                    @Override
                    public void cancel() {

                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "onRequestPermissionListenerNearbyPlacesCallBack: " + e.getMessage());

            }
        }
    }
}
