/*
 * Finds the device's position and turns it into a list of nearby places for a picker screen. A
 * caller invokes requestCurrentLocation: if the GPS provider is off it only pings signalLiveData,
 * otherwise the fused client delivers a single high-accuracy fix to locationCallback. The callback
 * posts the fix to locationLiveData and pushes it into locationSubject, whose debounced stream
 * calls fetchCurrentPlace to query PlacesApi and post results to placesLiveData. The observed
 * lifecycle brackets all of this: ON_CREATE creates the job and request, ON_DESTROY cancels the
 * job and removes location updates.
 */
package com.dallefen.splitter.activities.placespicker

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import app.ui.async.AsyncExtensionsKt
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext

class PlacesPickerViewModel(context: Context, lifecycleOwner: LifecycleOwner) : ViewModel(),
    LifecycleObserver, CoroutineScope {

    private val locationManager = (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
    private val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

    /**
     * Reads the lateinit job on every access, so launching a coroutine before ON_CREATE has run
     * would throw.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private lateinit var job: Job
    val signalLiveData = MutableLiveData<Unit>()
    val locationLiveData = MutableLiveData<LatLng>()
    val placesLiveData = MutableLiveData<List<Place>>()
    private var locationRequest: LocationRequest? = null
    private var locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
            super.onLocationAvailability(locationAvailability)
            Log.d("devuser", "onLocationAvailabillty $locationAvailability")
        }

        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            Log.d("devuser", "posting last location")
            // A null result or one without a last location is ignored.
            locationResult?.lastLocation?.let { location ->
                locationLiveData.value = AsyncExtensionsKt.toLatLng(location)
                // Feeds the subject the same LatLng just given to locationLiveData observers.
                locationSubject.onNext(locationLiveData.value!!)
            }
        }
    }
    private val locationSubject = BehaviorSubject.create<LatLng>()
    private var placesApi: PlacesApi = PlacesApi.COMPANION.createService()

    init {
        // Registering here makes the annotated handlers below run for this owner, including
        // ON_CREATE if the owner is already past it.
        lifecycleOwner.lifecycle.addObserver(this)
        // Look up places only once the position has settled for two seconds
        locationSubject.debounce(2, TimeUnit.SECONDS)
            .distinctUntilChanged()
            .subscribe {
                fetchCurrentPlace(it)
            }
    }

    private fun fetchCurrentPlace(loc: LatLng) {
        // Passing job makes the coroutine its child on the main dispatcher, so cancelling job in
        // onDestroy stops a pending query.
        launch(job) {
            try {
                val foursquareResponse =
                    placesApi.searchPlaces(AsyncExtensionsKt.toLatLngString(loc)).await()
                placesLiveData.value = foursquareResponse.response.toPlaces()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun createLocationRequest() {
        // Only the first call builds the request; later calls reuse it.
        if (locationRequest == null) {
            locationRequest = LocationRequest.create()
            locationRequest!!.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Each requestLocationUpdates call yields at most one fix.
            locationRequest!!.numUpdates = 1
        }
    }

    private fun isGpsEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun emitSignal() {
        signalLiveData.value = Unit
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private fun onCreate() {
        // A supervisor job keeps one failed query from cancelling other running queries.
        job = SupervisorJob()
        createLocationRequest()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onStart() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onStop() {

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun onDestroy() {
        job.cancel()
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    @SuppressLint("MissingPermission")
    fun requestCurrentLocation() {
        Log.d("devuser", "getCurrent Location")
        // With GPS off, no update is requested; the signal lets observers react instead.
        if (!isGpsEnabled()) {
            emitSignal()
        } else {
            // Relies on locationRequest from onCreate; the callback is removed again in onDestroy.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null)
        }
    }

}
