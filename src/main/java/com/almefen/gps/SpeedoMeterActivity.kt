/*
 * Runs a speedometer screen that records a trip from GPS fixes. Checking the start box asks for
 * location permission; startTracking then starts the clock, spoken updates and a GoogleApiClient
 * connection, whose onConnected requests fused location updates. Each fix in onLocationChanged
 * updates the gauge, needle, speed texts, running max and average, and adds one point tagged over,
 * under or normal speed. Unchecking the box runs stopTracking, which halts updates, timers and
 * voice, then asks for a trip name and either saves the TripData through saveTrip or clears it
 * with resetData. Trip state lives in fields shared by these callbacks, and the Timer thread
 * reaches them only through runOnUiThread.
 */
package com.almefen.gps

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.speech.tts.TextToSpeech
import android.text.format.DateFormat
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton.OnCheckedChangeListener
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding

import com.github.anastr.speedviewlib.SpeedView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.almefen.gps.Interface.CenterIconClickCallBack
import com.almefen.gps.activity.SettingsActivity
import com.almefen.gps.activity.TripsActivity
import com.almefen.gps.comman.SharedPreferencesUtils.getLowerSpeedLimit
import com.almefen.gps.comman.SharedPreferencesUtils.getSpeedUnit
import com.almefen.gps.comman.SharedPreferencesUtils.getUpperSpeedLimit
import com.almefen.gps.comman.SharedPreferencesUtils.getVocalUpdateInterval
import com.almefen.gps.comman.SharedPreferencesUtils.isSilentOnCallEnabled
import com.almefen.gps.comman.SharedPreferencesUtils.putString
import com.almefen.gps.comman.SpeedState
import com.almefen.gps.comman.TripData
import com.almefen.gps.comman.TripLatLng
import com.almefen.gps.comman.UIUtils
import com.almefen.gps.comman.UIUtils.formatSpeed
import com.almefen.gps.comman.UIUtils.isGPSEnabled
import com.almefen.gps.comman.UIUtils.isVocalDurationEnabled
import com.almefen.gps.comman.UIUtils.metersToKM
import com.almefen.gps.comman.UIUtils.metersToKMAsString
import com.almefen.gps.comman.UIUtils.metersToMiles
import com.almefen.gps.comman.UIUtils.metersToMilesAsString
import com.almefen.gps.comman.UIUtils.showToast
import com.almefen.gps.listeners.DialogListener
import com.almefen.gps.listeners.TextDialogListener

import java.io.File
import java.io.FileOutputStream
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

/**
 * Implements the client connection callbacks so that onConnected can start fused updates, and the
 * fused LocationListener so that fixes arrive in onLocationChanged.
 */
class SpeedoMeterActivity() : AppCompatActivity(), CenterIconClickCallBack,
    ConnectionCallbacks,
    OnConnectionFailedListener,
    LocationListener {
    val TAG = "DRSpeedoMeterFragment_Main"
    // Maps a speed offset to the needle rotation in degrees
    private val NeedleRotationArray = IntArray(300)
    private lateinit var tripData: TripData
    /**
     * Last reading in km/h, set only in the km/h branch of onLocationChanged; resetData sweeps the
     * needle from this angle back to 0.
     */
    private var oldSpeed = 0
    /**
     * True from a successful startTracking until stopTracking or resetData. While it is true, the
     * settings and trips buttons only show a toast, and stopTracking returns at once while it is
     * false.
     */
    private var isTracking: Boolean = false

    private lateinit var mGoogleApiClient: GoogleApiClient
    var btnSpeedUnit: ToggleButton? = null
    /**
     * Sum of every fix's speed in meters per second since the trip started; dividing it by the fix
     * count gives tripAverageSpeed.
     */
    private var totalSpeed = 0f
    private var tripAverageSpeed = 0f
    /**
     * Highest fix speed of the trip in meters per second; it is converted to the display unit only
     * when shown.
     */
    private var tripMaxSpeed = 0f
    /**
     * Holds one point per location fix, tagged with its speed state. It is null until
     * startTracking or resetData creates the list, so onLocationChanged relies on one of them
     * having run first.
     */
    private var directions: ArrayList<TripLatLng>? = null
    private lateinit var speedometer: SpeedView
    /**
     * The pattern "#0" prints no decimals, so spoken speeds are whole numbers.
     */
    private var numberFormatter: DecimalFormat? = null

    private var INTERVAL: Long = 0
    /**
     * Fastest interval at which app will receive location updates.
     */
    private var FASTEST_INTERVAL: Long = 0
    protected var locationManager: LocationManager? = null
    private val REQUEST_PERMISSION_W_E_ST = 12232
    /**
     * Name typed in the end-of-trip dialog; saveTrip stores it in the trip.
     */
    private var newTripName: String? = null
    /**
     * Captured when the trip is stopped, before the naming dialog opens, so time spent typing a
     * name is not counted in the trip.
     */
    private var tripEndTime: Long = 0
    private var mBackPressed: Long = 0
    private val TIME_INTERVAL = 2000
    private var lblMax: TextView? = null
    private var lblDigitalMeter: TextView? = null
    private var lblDigitalSpeedUnit: TextView? = null
    private var btnSound: ToggleButton? = null
    private var btnStart: ToggleButton? = null
    private var pnlDigitalMeter: LinearLayout? = null
    private var mainbg: RelativeLayout? = null
    private lateinit var mLocationRequest: LocationRequest
    private var tts: TextToSpeech? = null
    private lateinit var speedTV: TextView
    private lateinit var tvAvgSpeed: TextView
    private lateinit var tvSpeedUnit: TextView
    private lateinit var speedTVUnite: TextView
    private lateinit var tvAvgSpeedUnit: TextView
    private var tvAvgSpeedLable: TextView? = null
    private var tvMaxSpeedLable: TextView? = null
    private var btn_start_trip: CheckBox? = null
    private var btn_sound: CheckBox? = null
    private lateinit var meter_layout_analog: RelativeLayout
    private lateinit var btn_setting: RelativeLayout
    private lateinit var btn_camera: RelativeLayout
    private lateinit var btn_trips: Button
    private var btnMeterType: ToggleButton? = null
    var typeBold: Typeface? = null
    var typeNormal: Typeface? = null
    var typeDigitalDigit: Typeface? = null
    private var lblAvg: TextView? = null
    private var animBlink: Animation? = null
    private var dialog: Dialog? = null
    private lateinit var needle: ImageView
    private lateinit var speakRunnable: Runnable
    private lateinit var speakHandler: Handler
    private var isLocationPermissionDenied = false

    /**
     * Travel clock counters. showTimer advances them once a second on the UI thread, and only
     * resetData sets them back to zero.
     */
    var seconds : Long=0
    var minutes : Long=0
    var hours : Long=0
    lateinit var travelTime : TextView
    lateinit var tvMaxSpeed : TextView
    /**
     * Each showTimer call creates a new one; stopTracking and onDestroy cancel it.
     */
    var travelTimeTimer : Timer? = null

    /**
     * Returns this activity. Listener bodies use it as the Context, because a bare this inside an
     * object expression would mean the listener itself.
     */
    val activity: SpeedoMeterActivity
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draws edge to edge; the insets listener below pads the root so content stays clear of
        // the status and navigation bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_speedometer)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.updatePadding(
                left = systemBars.left,
                top = systemBars.top,
                right = systemBars.right,
                bottom = systemBars.bottom,
            )
            // Light bar appearance makes the system bar icons dark, to suit a light background.
            WindowCompat.getInsetsController(window,v).isAppearanceLightStatusBars =true
            WindowCompat.getInsetsController(window,v).isAppearanceLightNavigationBars =true
            insets
        }


        // Create an instance of GoogleAPIClient.
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addApi(LocationServices.API)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .build()
        numberFormatter = DecimalFormat("#0")
        // The needle lookup table must be filled before any fix reaches onLocationChanged.
        initArrayForSpeedCalculation()
        // Views must be found before setFont, which assigns typefaces to them.
        initComponents()
        // The speech engine is created before any trip can start, since startTracking and
        // stopTracking speak through it.
        setupTTS()
        setFont()
        isSilentOnCallEnabled(this)
        // Loads the blink animation that onLocationChanged applies to the background when a speed
        // limit is crossed.
        showAlertOfHighSpeed()




    }

    private fun initComponents() {
        mainbg = findViewById(R.id.mainbg)
        meter_layout_analog = findViewById(R.id.meter_layout_analog)
        meter_layout_analog.visibility = View.VISIBLE
        tvMaxSpeedLable = findViewById(R.id.tvMaxSpeedLable)
        tvAvgSpeedLable = findViewById(R.id.tvAvgSpeedLable)
        locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        speedometer = findViewById(R.id.speedView)
        // onLocationChanged compares this unit string with " km/h" and " m/h" to choose its
        // conversions.
        speedometer.unit = getSpeedUnit(activity)
        btn_camera = findViewById(R.id.btn_camera)
        btn_setting = findViewById(R.id.btn_setting)
        btn_trips = findViewById(R.id.btn_trips)


        btn_setting.setOnClickListener {


            // Settings are blocked during a trip; request code 1 identifies the result.
            if (isTracking == false) {


                val intent = Intent(activity, SettingsActivity::class.java)
                startActivityForResult(intent, 1)


            } else {
                showToast(activity, getString(R.string.trip_in_progress))
            }


        }

        btn_camera.setOnClickListener {

            // capture screen
            if ((ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                takeScreenshot()
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    REQUEST_PERMISSION_W_E_ST
                )
            }
        }
        btn_trips.setOnClickListener {


            if (isTracking == false) {
                val reqPermission = arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )

                // Without read access it asks with request code 3, and the trip list does not open
                // on this tap.
                if (ContextCompat.checkSelfPermission(activity, reqPermission[0]) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, reqPermission, 3)
                } else {
                    // Trips Activity
                    startActivity(Intent(activity, TripsActivity::class.java))

                }
            } else {

                showToast(activity, getString(R.string.trip_in_progress))
            }


        }

        travelTime=findViewById(R.id.travelTime)
        tvMaxSpeed = findViewById(R.id.tvMaxSpeed)
        tvAvgSpeed = findViewById(R.id.tvAvgSpeed)

        lblDigitalMeter = findViewById(R.id.lblDigitalMeter)
        lblDigitalSpeedUnit = findViewById(R.id.lblDigitalSpeedUnit)

        needle = findViewById(R.id.needle)
        speedTV = findViewById(R.id.speedTV)
        tvSpeedUnit = findViewById(R.id.tvSpeedUnit)
        tvAvgSpeedUnit = findViewById(R.id.tvAvgSpeedUnit)
        speedTVUnite = findViewById(R.id.speedTVUnite)
        speedTVUnite.text = speedometer.unit
        btn_start_trip = findViewById(R.id.btn_start_trip)
        btnStart = findViewById(R.id.btnStart)
        btnSpeedUnit = findViewById(R.id.btnSpeedUnit)
        btn_sound = findViewById(R.id.btn_sound)
        btnSound = findViewById(R.id.btnSound)
        pnlDigitalMeter = findViewById(R.id.pnlDigitalMeter)

        // Listeners are wired only after all the views above are found, because they dereference
        // them with !!.
        setUpStartButton()
        setUpSpeedUnitButton()
        setUpSoundButton()
        setUpMeterTypeButton()
    }

    private fun setUpSoundButton() {




        updateSoundButtonState()
    }
    /**
     * Ties the sound box to the vocal update setting. When vocal updates are off, the box is
     * unchecked and disabled, so speakSpeed stays silent. When they are on, the box starts checked
     * and the user may untick it.
     */
    private fun updateSoundButtonState() {
        val vocalDurationEnabled = isVocalDurationEnabled(activity)

        // Set the state of the button
        btn_sound!!.isChecked = vocalDurationEnabled

        // Enable/disable the button based on Vocal Duration state
        btn_sound!!.isEnabled = vocalDurationEnabled
    }

    /**
     * Captures the whole window as a JPEG named by the current time in the yyyy-MM-dd_HH-mm-ss
     * pattern. The file goes in a SpeedoMeterImages folder under the public Documents directory.
     */
    private fun takeScreenshot() {
        val now = Date()
        val timeStamp = DateFormat.format("yyyy-MM-dd_HH-mm-ss", now)

        try {
            val mPath = (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                .toString() + "/SpeedoMeterImages/")

            val folder = File(mPath)
            if (!folder.exists()) {
                // mkdir creates only the last folder level, so the Documents directory itself must
                // already exist.
                folder.mkdir()
            }

            val imageName = "$mPath/$timeStamp.jpg"
            val v1 = activity.getWindow().getDecorView().getRootView()
            // The drawing cache is switched on only for the capture and turned off again right
            // after it.
            v1.isDrawingCacheEnabled = true
            val bitmap = Bitmap.createBitmap(v1.getDrawingCache())
            v1.isDrawingCacheEnabled = false

            val imageFile = File(imageName)

            val outputStream = FileOutputStream(imageFile)
            val quality = 100
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            outputStream.flush()
            outputStream.close()
            Log.e("SpeedoMeterMainActivity", "capture image:$imageFile")
            Toast.makeText(activity, "Image have been saved to Gallery", Toast.LENGTH_SHORT).show()
        } catch (e: Throwable) {
            // Several errors may come out with file handling
            e.printStackTrace()
            Toast.makeText(activity, "Some thing went wrong. Please try again", Toast.LENGTH_SHORT).show()
        }
    }


    private fun setUpSpeedUnitButton() {

        // Checked stores " m/h" and unchecked stores " km/h", leading space included, because
        // onLocationChanged compares the unit against exactly those strings. The gauge then
        // reloads its unit at once.
        btnSpeedUnit!!.setOnCheckedChangeListener { buttonView, isChecked ->
            putString("speed_unit", if (isChecked) " m/h" else " km/h", activity)

            speedometer.unit = getSpeedUnit(activity)

        }
    }


    private fun setUpStartButton() {


        // Checking the box starts a trip, and unchecking it ends one.
        btn_start_trip!!.setOnCheckedChangeListener(OnCheckedChangeListener { buttonView, isChecked ->

            if (isChecked) {

                val reqPermission = arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )

                val permission_1 = ContextCompat.checkSelfPermission(activity,
                    reqPermission[0])
                val permission_2 = ContextCompat.checkSelfPermission(activity,
                    reqPermission[1])

                // Permission is requested (code 4) only when both fine and coarse location are
                // denied, so either one granted is enough to start. Unchecking the box here
                // re-enters this listener, where stopTracking returns early because no trip is
                // tracking.
                if (permission_1 != PackageManager.PERMISSION_GRANTED && permission_2 != PackageManager.PERMISSION_GRANTED) {

                    // show dialog to ask the user to allow the application access to the GPS

                    btn_start_trip!!.isChecked = false
                    ActivityCompat.requestPermissions(
                        activity,
                        reqPermission,
                        4
                    )


                } else {

                    startTracking()


                }


            } else {
                if (isLocationPermissionDenied == false) {
                    stopTracking()

                }
            }

        })


    }

    /**
     * QUEUE_FLUSH drops any utterance still queued or playing, so the newest message is heard at
     * once.
     */
    private fun speak(message: String) {
        tts!!.speak(message, TextToSpeech.QUEUE_FLUSH, null)
    }
    fun stopTracking() {
        // Unchecking the start box for a trip that never began (no permission, GPS alert
        // cancelled) ends nothing.
        if (!isTracking) return
        if (travelTimeTimer != null) {
            travelTimeTimer!!.cancel()
            travelTime.text="00:00:00"
        }

        // The trip data stays until the end dialog below saves it (saveTrip) or discards it (resetData).

        tripEndTime = Calendar.getInstance().timeInMillis
        isTracking = false
        stopLocationUpdates()
        // A connect still pending is cancelled, so it cannot request updates after the trip.
        mGoogleApiClient.disconnect()

        // communication mode (speak goodbye message)
        val endMessage = getString(R.string.trackingEnds)
        speak(endMessage)
        // Vocal updates are only scheduled when an update interval is set
        if (::speakHandler.isInitialized && ::speakRunnable.isInitialized) {
            speakHandler.removeCallbacks(speakRunnable)
        }
        // Asks for a trip name with the shared save-trip dialog; Yes stores the trip with saveTrip,
        // No discards it.
        UIUtils.showSaveTripDialog(activity, getString(R.string.trip_end_title), object : TextDialogListener {
            override fun ok(str: String) {
                newTripName = str
                saveTrip()
            }

            override fun cancel() {
                resetData()
                mainbg!!.clearAnimation()
            }
        })


    }
    /**
     * Acts only while connected: it removes this activity as the update listener, then
     * disconnects.
     */
    protected fun stopLocationUpdates() {
        // stop location updates
        if (mGoogleApiClient.isConnected) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
            mGoogleApiClient.disconnect()
        }
    }
    /**
     * Clears all per-trip state for the next trip: a fresh TripData and point list, zeroed sums
     * and clock counters, blank max and average texts, and the needle swept from oldSpeed to 0
     * over one second. It runs when a trip is discarded or after a successful save.
     */
    private fun resetData() {
        tripData = TripData()
        isTracking = false
        totalSpeed = 0f
        tripAverageSpeed = 0f
        tripMaxSpeed = 0f
        directions = ArrayList()
        tvMaxSpeed!!.text = " "
        tvAvgSpeed.text = " "
        speedTV.text = "0"
        seconds = 0
        minutes = 0
        hours = 0
        // Both pivot values of 0.5 relative to self rotate the needle about its own center.
        val rh = RotateAnimation( oldSpeed.toFloat(), 0.toFloat(),
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
            0.5f
        )

        rh.setDuration(1000)

        rh.setInterpolator(LinearInterpolator())

        // return the needle to zero
        needle.startAnimation(rh)
    }



    /**
     * Starts a trip only when GPS is on; otherwise it shows the GPS alert, whose cancel unchecks
     * the start box. directions and tripData are created here, before the first fix can arrive,
     * because onLocationChanged appends to directions.
     */
    private fun startTracking() {
        try {
            if (isGPSEnabled(locationManager)) {
                showTimer()
                isTracking = true

                // text to speech (speak starting message)
                val startingMessage = getString(R.string.trackingStarts)
                tts!!.speak(startingMessage, TextToSpeech.QUEUE_FLUSH, null)

                directions = ArrayList()

                startVocals()

                // location
                mGoogleApiClient.connect()
                mLocationRequest = LocationRequest()
                mLocationRequest.interval = INTERVAL
                mLocationRequest.fastestInterval = FASTEST_INTERVAL
                mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                tripData = TripData()
                // Start time and unit are stored now; saveTrip adds the end time, name, max,
                // average and points.
                tripData.setTripStartTime(Calendar.getInstance().timeInMillis)
                tripData.setTripUnit(getSpeedUnit(activity))


            } else {
                UIUtils.showGPSDisabledAlertToUser(activity, object : DialogListener {
                    override fun cancel() {
                        btn_start_trip!!.isChecked = false
                    }

                    override fun ok() {
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Schedules spoken speed every getVocalUpdateInterval milliseconds. With 0 or less nothing is
     * scheduled and speakHandler stays uninitialized, which is why the removal code checks
     * isInitialized. The runnable posts itself again after each run; with 15000 the speed is
     * spoken at 15 s, 30 s and 45 s, until stopTracking or onDestroy removes it.
     */
    private fun startVocals() {
        val speakSpeedMilliSeconds = getVocalUpdateInterval(activity)
        if (speakSpeedMilliSeconds > 0) {
            try {
                // A Handler built without arguments uses the current thread's looper, which here
                // is the main thread.
                speakHandler = Handler()
                speakRunnable = object : Runnable {
                    override fun run() {
                        speakSpeed()
                        speakHandler.postDelayed(this, speakSpeedMilliSeconds.toLong())
                    }
                }
                speakHandler.postDelayed(speakRunnable, speakSpeedMilliSeconds.toLong())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Speaks the gauge speed rounded to a whole number, so 57.6 is spoken as 58. It stays quiet
     * when the gauge reads 0 or the sound box is unchecked.
     */
    private fun speakSpeed() {
        if (speedometer.speed > 0) {
            if (btn_sound!!.isChecked == true) {
                val formattedSpeed = numberFormatter!!.format(speedometer.speed.toDouble())
                speak(formattedSpeed)
            }
        }
    }
    /**
     * Starts a Timer that ticks at once and then every 1000 ms. Each tick posts to the UI thread,
     * shows the counters and then increments them, so the first tick shows 00:00:00.
     */
    fun showTimer(){
        activity.runOnUiThread{
             travelTimeTimer=Timer()


            travelTimeTimer!!.scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    try {
                        activity.runOnUiThread {


                            travelTime.text = "${formatNumber(hours)}:${formatNumber(minutes)}:${formatNumber(seconds)}"
                            // Rollover example: at 00:59:59 the tick shows that time, seconds
                            // reaches 60 and resets while minutes becomes 60. Minutes then resets
                            // and hours becomes 1, so the next tick shows 01:00:00.
                            seconds++
                            if(seconds==60L)
                            {
                               seconds=0
                               minutes++
                            }
                            if(minutes==60L)
                            {
                                minutes=0
                                hours++
                            }
                        }
                    }catch (e:Exception){}

                }},0,1000)



        }

    }
    /**
     * Pads to two digits, so 7 gives "07" and 12 gives "12"; values of 100 or more print in full,
     * so hours past 99 show three digits.
     */
    fun formatNumber(number: Long): String =if (number < 10)  "0$number" else number.toString()










    /**
     * Copies the accumulated max, average, end time and points into tripData and writes it. On
     * success, resetData clears the trip and the trip list opens. On failure only the dialog and
     * the blink are cleared, and the collected data stays in the fields.
     */
    private fun saveTrip() {
        dialog?.dismiss()

        mainbg!!.clearAnimation()
        tripData.setTripName(newTripName)
        tripData.setMaxSpeed(tripMaxSpeed)
        tripData.setAvgSpeed(tripAverageSpeed)
        tripData.setTripEndTime(tripEndTime)
        tripData.setDirections(directions)
        if (tripData.save(activity)) {

            Log.d("saved: ", "trip saved")
            resetData()
            // Trips Activity
            startActivity(Intent(activity, TripsActivity::class.java))


        } else {
            dialog?.dismiss()
            mainbg!!.clearAnimation()
        }
    }
    /**
     * Engine setup finishes asynchronously. The callback selects US English and only logs when
     * that language is unusable or setup fails.
     */
    private fun setupTTS() {

        tts = TextToSpeech(activity) { status ->
            if (status == TextToSpeech.SUCCESS) {
                val result = tts!!.setLanguage(Locale.US)
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TTS", "This Language is not supported")
                }
            } else {
                Log.e("TTS", "Initilization Failed!")
            }
        }
    }
    /**
     * Stores i at index i for 0 to 299, so each lookup returns the offset itself as degrees. 299
     * is the largest usable angle, and callers clamp their offsets to the table.
     */
    fun initArrayForSpeedCalculation() {
        var j = 0
        for (i in 0..299) {
            NeedleRotationArray[j] = i
            j += 1
        }
    }




    fun showAlertOfHighSpeed() {
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink)
    }




    /**
     * Loads three typefaces from assets; the digital one is kept in typeDigitalDigit but not
     * applied here. This must run after initComponents, because it dereferences the views found
     * there.
     */
    private fun setFont() {
        typeBold = Typeface.createFromAsset(activity.assets, "fonts/NEXA_BOLD.OTF")
        typeNormal = Typeface.createFromAsset(activity.assets, "fonts/NEXA_LIGHT.OTF")

        typeDigitalDigit = Typeface.createFromAsset(activity.assets, "fonts/Digital_Dismay.otf")
        tvMaxSpeedLable!!.typeface = typeNormal
        tvAvgSpeedLable!!.typeface = typeNormal
        speedTVUnite.typeface = typeNormal
        speedTV.typeface = typeBold
        tvSpeedUnit.typeface = typeNormal
        tvAvgSpeedUnit.typeface = typeNormal
        tvMaxSpeed.typeface = typeBold
        tvAvgSpeed.typeface = typeBold

    }

    private fun setUpMeterTypeButton() {
    }

    override fun onClick() {
        TODO("Not yet implemented")
    }

    override fun onDestroy() {
        // A trip still running holds the clock's timer thread, the spoken updates, the location
        // client and the speech engine; all are released with the screen.
        travelTimeTimer?.cancel()
        if (::speakHandler.isInitialized && ::speakRunnable.isInitialized) {
            speakHandler.removeCallbacks(speakRunnable)
        }
        stopLocationUpdates()
        mGoogleApiClient.disconnect()
        tts?.stop()
        tts?.shutdown()
        super.onDestroy()
    }

    override fun onConnectionFailed(p0: ConnectionResult) {

    }

    /**
     * Called after the connect() in startTracking; it subscribes to fixes with the stored request.
     */
    override fun onConnected(p0: Bundle?) {
        try {
            startLocationUpdates()


        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    override fun onConnectionSuspended(p0: Int) {

    }

    /**
     * Starting the location updates
     */

    protected fun startLocationUpdates() {
        // Returns without subscribing when both fine and coarse location are denied, matching the
        // start-box check; either one granted is enough.
        if (ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        LocationServices.FusedLocationApi.requestLocationUpdates(
            mGoogleApiClient, mLocationRequest, this
        )
    }

    /**
     * Handles each fix from the fused provider. location.speed is in meters per second and feeds
     * the running totals before any conversion. The gauge is then set in the chosen unit, and the
     * fix is classified against the speed limits and stored. Finally the digital text and needle
     * are set again from the gauge's own reading, replacing what the unit branch set.
     */
    override fun onLocationChanged(location: Location) {
        val speed = location.speed

        totalSpeed += speed
        tripMaxSpeed = if (speed > tripMaxSpeed) speed else tripMaxSpeed
        // The divisor is the number of points already stored plus this fix, which is appended further
        // down. On the first fix the list is empty, so the average is left unchanged rather than
        // divided by zero.
        if (directions!!.size > 0) {
            // With fixes of 10, 20 and 30 m/s, the first fix leaves the average at 0, the second
            // gives 30 / 2 = 15, and the third gives 60 / 3 = 20.
            tripAverageSpeed = totalSpeed / (directions!!.size + 1)
        }

        // set rotation of needle according to speed
        if (speedometer.unit == " km/h") {
            speedometer.speedTo(metersToKM(speed).toFloat())

            speedTV.text = metersToKM(speed).toString() + ""
            oldSpeed = metersToKM(speed)
            // The needle angle is the km/h value minus 13, clamped to the table. 120 km/h gives
            // index 107, so 107 degrees; 313 or more pins it at 299; below 13 it goes to 0.
            // Exactly 13 matches no branch and leaves the needle as it was. The from and to angles
            // are equal, so the needle jumps rather than sweeps.
            if (metersToKM(speed) - 13 >= 300) {
                needle.startAnimation(
                    createRotateAnimation(
                        NeedleRotationArray[300 - 1].toFloat(),
                        NeedleRotationArray[300 - 1].toFloat()
                    )
                )


            } else if (metersToKM(speed) - 13 < 300 && metersToKM(speed) - 13 > 0) {

                needle.startAnimation(
                    createRotateAnimation(
                        NeedleRotationArray[(metersToKM(speed) - 13)].toFloat(),
                        NeedleRotationArray[(metersToKM(speed) - 13)].toFloat()
                    )
                )


            } else if ((metersToKM(speed) - 13) < 0) {

                needle.startAnimation(createRotateAnimation(0f, 0f))

            }
            tvMaxSpeed.text = metersToKMAsString(tripMaxSpeed)
            tvAvgSpeed.text = metersToKMAsString(tripAverageSpeed)

        } else if (speedometer.unit == " m/h") {
            speedometer.speedTo(metersToMiles(speed))

            speedTV.text = metersToKM(speed).toString() + ""

            if (metersToKM(speed) - 13 >= 300) {
                needle.startAnimation(
                    createRotateAnimation(
                        NeedleRotationArray[300 - 47].toFloat(),
                        NeedleRotationArray[300 - 1].toFloat()
                    )
                )

            } else if (metersToKM(speed) - 13 < 300 && metersToKM(speed) - 13 > 0) {
                needle.startAnimation(
                    createRotateAnimation(
                        NeedleRotationArray[(metersToKM(speed) - 13)].toFloat(),
                        NeedleRotationArray[(metersToKM(speed) - 13)].toFloat()
                    )
                )


            } else if ((metersToKM(speed) - 13) < 0) {

                needle.startAnimation(createRotateAnimation(0f, 0f))

            }
            tvMaxSpeed.text = metersToMilesAsString(tripMaxSpeed)
            tvAvgSpeed.text = metersToMilesAsString(tripAverageSpeed)
        }

        run {
            // The gauge speed is checked against the stored limits. At or above the upper limit
            // the point is OVER_SPEED, with an alarm and a blinking background. Above 0 and below
            // the lower limit it is UNDER_SPEED and blinks without an alarm. Anything else,
            // including 0, is NORMAL and stops the blink. Exactly one point is added per fix, so
            // directions.size stays equal to the fix count used for the average.
            if (speedometer.speed >= getUpperSpeedLimit(activity)) {
                val directionLatLng =
                    TripLatLng(LatLng(location.latitude, location.longitude), SpeedState.OVER_SPEED)

                directions!!.add(directionLatLng)
                UIUtils.playAlarm(activity)
                mainbg!!.startAnimation(animBlink)
            } else if (speedometer.speed > 0 && speedometer.speed < getLowerSpeedLimit(activity)) {
                val directionLatLng =
                    TripLatLng(
                        LatLng(location.latitude, location.longitude),
                        SpeedState.UNDER_SPEED
                    )
                directions!!.add(directionLatLng)
                mainbg!!.startAnimation(animBlink)

            } else {
                mainbg!!.clearAnimation()
                val directionLatLng =
                    TripLatLng(LatLng(location.latitude, location.longitude), SpeedState.NORMAL)
                directions!!.add(directionLatLng)
            }
        }

        // set speed digital meter
        speedTV.text = "" + formatSpeed(speedometer.speed)

        var dstSpeed = 0
        try {
            // formatSpeed's text is parsed back and truncated, so "57.8" gives 57 and needle index
            // 44. Text that does not parse falls back to 0, which sends the needle to 0.
            dstSpeed = formatSpeed(speedometer.speed).toFloat().toInt()

        } catch (e: NumberFormatException) {
            dstSpeed = 0
        }

        if (dstSpeed - 13 >= 300) {
            // Uses the same clamping as the unit branches. This animation replaces the one started
            // there, because a view keeps only its latest animation.
            needle.startAnimation(
                createRotateAnimation(
                    NeedleRotationArray[(300 - 1)].toFloat(),
                    NeedleRotationArray[(300 - 1)].toFloat()
                )
            )

        }

        else if (dstSpeed - 13 < 300 && dstSpeed - 13 > 0) {
            needle.startAnimation(
                createRotateAnimation(
                    NeedleRotationArray[(dstSpeed - 13)].toFloat(),
                    NeedleRotationArray[(dstSpeed - 13)].toFloat()
                )
            )
        }

        else if (dstSpeed - 13 < 0) {

            needle.startAnimation(
                createRotateAnimation(
                    0f,
                    0f
                )
            )

        }

        // Refreshes the unit label on every fix, so a unit toggled mid-trip shows from the next
        // fix on.
        speedTVUnite.text = speedometer.unit + ""
    }
    /**
     * Builds a one-second linear rotation about the needle's center, starts it on the needle and
     * returns it. fillAfter keeps the final angle after the animation ends, so the needle holds
     * its position between fixes.
     */
    private fun createRotateAnimation(fromDegrees: Float, toDegrees: Float): RotateAnimation {
        val rotateAnimation = RotateAnimation(
            fromDegrees, toDegrees,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        rotateAnimation.duration = 1000
        rotateAnimation.repeatCount = 0
        rotateAnimation.fillAfter = true
        rotateAnimation.interpolator = LinearInterpolator()
        needle.startAnimation(rotateAnimation)
        return rotateAnimation
    }

}
