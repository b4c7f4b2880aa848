/*
 * A home tab whose search area and centre-icon callback both open search on the hosting
 * DRMainActivity. It also triggers a location fetch once fine location is available. onViewCreated
 * either fetches right away or asks for the permission through the activity; the grant then comes
 * back through the onRequestPermissionListenerHomeFragment callback, which fetches. Both helpers
 * use safe casts, so they do nothing when the host is another activity type or the fragment is
 * detached.
 */
package com.almefen.gps.fragment

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.almefen.gps.Interface.CenterIconClickCallBack
import com.almefen.gps.Interface.onRequestPermissionListenerHomeFragment
import com.almefen.gps.R
import com.almefen.gps.activity.BaseActivity
import com.almefen.gps.activity.DRMainActivity
import com.almefen.gps.comman.Constants

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * The main screen's home tab: the way into destination search. It asks for fine location (request
 * code 6, answered through DRMainActivity) and, once allowed, gets the device location into
 * DRConstans.Mcurrentlocation through BaseActivity.
 */
class HomeFragment : Fragment(), CenterIconClickCallBack,
    onRequestPermissionListenerHomeFragment {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing attachToRoot as false is required here, because the fragment manager attaches
        // the returned view itself.
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        view.findViewById<View>(R.id.searchDestinationLayout)
            .setOnClickListener { openSearch() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val permission = Manifest.permission.ACCESS_FINE_LOCATION
        if (ContextCompat.checkSelfPermission(requireContext(), permission)
            == PackageManager.PERMISSION_GRANTED
        ) {
            fetchLocation()
        } else {
            // The request is made on the activity, not the fragment, so the result goes to the
            // activity's onRequestPermissionsResult. That handler must relay it through the
            // listener callback below.
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(permission),
                Constants.REQUEST_PERMISSION_ACCESS_LOCATION_HomeFragment
            )
        }
    }

    /**
     * This fetches without checking the permission again, so callers should invoke it only after a
     * grant.
     */
    override fun onRequestPermissionListenerHomeFragmentCallBack() {
        fetchLocation()
    }

    /**
     * The centre-icon click leads to the same search screen as tapping the search area.
     */
    override fun onClick() {
        openSearch()
    }

    /**
     * The safe cast returns null when activity is null or is not a BaseActivity, which makes the
     * call a no-op.
     */
    private fun fetchLocation() {
        (activity as? BaseActivity)?.getCurrentLocationLatLng()
    }

    private fun openSearch() {
        (activity as? DRMainActivity)?.openSearchFragment()
    }
}
