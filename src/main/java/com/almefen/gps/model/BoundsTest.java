/*
 * AndroidViewModel with no state or behaviour beyond the Application passed to its constructor.
 */
package com.almefen.gps.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

public class BoundsTest extends AndroidViewModel {

    public BoundsTest(Application application) {
        super(application);
    }
}
