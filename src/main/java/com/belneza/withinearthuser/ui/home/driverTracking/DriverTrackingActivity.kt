/*
 * Shows a driver's live position on a Google Map for one service, with the driver's details in a
 * card and, when a destination was passed in, a route line and ETA. onCreate attaches the
 * presenter and asks for the driver details. dataServiceDriverDetails fills the card and starts a
 * Timer that polls the presenter every 5 seconds. Each poll result arrives in driverTracking,
 * which moves the car marker through setData and may ask the presenter for a route; that route
 * comes back in polyLine. The currentPt counter is shared between polling and marker handling, and
 * onDestroy cancels the Timer before detaching the presenter.
 */
package com.belneza.withinearthuser.ui.home.driverTracking

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.models.DriverDetails
import com.belneza.withinearthuser.models.TrackDriver
import com.belneza.withinearthuser.ui.customViews.LoadingDialog
import com.belneza.withinearthuser.utils.LocaleHelper
import com.belneza.withinearthuser.utils.PrefsManager
import com.belneza.withinearthuser.utils.displayApiError
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions

import io.github.inflationx.viewpump.ViewPumpContextWrapper

import java.util.Timer
import java.util.TimerTask

import kotlinx.android.synthetic.main.activity_driver_tracking.*

import okhttp3.ResponseBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class DriverTrackingActivity : FragmentActivity(), OnMapReadyCallback, DriverTrackingContract.View {

    /**
     * Created in onCreate and cancelled in onDestroy; a cancelled java.util.Timer rejects further
     * schedule calls, so polling can only start while the activity is alive.
     */
    private lateinit var scheduler: Timer

    private var valueAnimator: ValueAnimator? = null

    private var line: Polyline? = null

    /**
     * Counts accepted location fixes, starting at 1: at 1 setData creates the markers, above 1 it
     * moves the existing car marker, and each poll sends the current value to the presenter.
     */
    private var currentPt = 1

    /**
     * The car marker, added once by addSourceAndDestMarker and afterwards only repositioned.
     */
    private var mMarker: Marker? = null

    private var loadingDialog: LoadingDialog? = null

    /**
     * Uses only the first route and its first leg, taking the ETA from the leg's duration text; a
     * missing key makes the JSON getters throw JSONException to the caller.
     */
    @Throws(JSONException::class)
    override fun polyLine(jsonRootObject: JSONObject) {
        val latLongList = arrayListOf<LatLng>()
        val routeArray = jsonRootObject.getJSONArray("routes")
        // An empty route list returns before the old line is removed, so the last drawn route
        // stays on the map.
        if (routeArray.length() == 0) {
            return
        }
        val routes = routeArray.getJSONObject(0)
        line?.remove()
        val overviewPolyLines = routes.getJSONObject("overview_polyline")
        val encodedString = overviewPolyLines.getString("points")
        val arrayLegs = routes["legs"] as JSONArray
        val legsObject = arrayLegs[0] as JSONObject
        val distance = legsObject["distance"] as JSONObject
        val deliveryDistance = distance["text"] as String
        val time = legsObject["duration"] as JSONObject
        val eta = time["text"] as String
        tvETA.text = "ETA $eta"

        val pickUplatLngsList = decodePoly(encodedString)
        line?.remove() //remove the previous line

        latLongList.clear()
        latLongList.addAll(pickUplatLngsList)

        // With no map yet, mMap is null, so line becomes null and nothing is drawn.
        line = mMap?.addPolyline(
                PolylineOptions()
                        .addAll(latLongList)
                        .width(8f)
                        .color(
                                mMap?.mapType?.let {
                                    ContextCompat.getColor(
                                            this,
                                            R.color.colorPrimaryDark
                                    )
                                } ?: 0
                        )
                        .geodesic(true)
        )
    }

    private var mMap: GoogleMap? = null

    private val presenter = DriverTrackingPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_driver_tracking)
        presenter.attachView(this)
        loadingDialog = LoadingDialog(this)
        scheduler = Timer()
        // A missing extra gives service id 0; details may arrive before the map is ready, and
        // setData ignores fixes until then.
        presenter.getServiceDriverDetails(intent.getIntExtra(IE_SERVICE_ID, 0))
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)
        setListeners()
    }

    private fun setListeners() {
        ivClose.setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Runs at once and then every 5000 ms on the Timer's own thread, reading currentPt on each
     * tick; with a null driverId the task still runs but does nothing.
     */
    private fun startScheduler(driverId: String?) {
        scheduler.schedule(object : TimerTask() {
            override fun run() {
                driverId?.let {
                    presenter.getDriverTrackingDetails(driverId, currentPt)
                }
            }
        }, 0, 5000)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap?.uiSettings?.isRotateGesturesEnabled = false
    }

    /**
     * Bounds built from a single point with 10 px padding centre the camera on the car; the
     * destination marker isn't kept in a field, so only mMap.clear removes it.
     */
    private fun addSourceAndDestMarker(source: LatLng) {
        mMarker =
 mMap?.addMarker(
                MarkerOptions().position(source)
                        .icon(
                                BitmapDescriptorFactory.fromResource(
                                        R.drawable.ic_car
                                )
                        )
        )
        // Only a nonzero latDest extra adds the destination marker; lngDest isn't checked.
        if (intent?.getDoubleExtra("latDest", 0.0) != null && intent?.getDoubleExtra("latDest", 0.0) != 0.0)
        {
            mMap?.addMarker(
                    MarkerOptions().position(
                            LatLng(
                                    intent.getDoubleExtra("latDest", 0.0),
                                    intent.getDoubleExtra("lngDest", 0.0)
                            )
                    ).icon(
                            BitmapDescriptorFactory.fromResource(
                                    R.drawable.ic_profile
                            )
                    )
            )
        }

        mMarker?.isFlat=false
        mMap?.uiSettings?.isRotateGesturesEnabled = false
        mMap?.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                        LatLngBounds.builder()
                                .include(source).build(), 10
                )
        )
    }

    private fun setData(lat: Double, lng: Double) {

        // Updates that arrive before onMapReady, or with a zero coordinate, are dropped. currentPt
        // stays 1, so the next accepted fix still creates the marker.
        if (lat == 0.0 || lng == 0.0 || mMap == null)
            return

        if (currentPt== 1)
        {
            addSourceAndDestMarker(LatLng(lat, lng))
            currentPt+=1

        }else{
            val location1 = Location("gps")
            location1.latitude= lat
            location1.longitude= lng

            val location2 = Location("gps")
            location2.latitude= mMarker?.position?.latitude?:0.0
            location2.longitude= mMarker?.position?.longitude?:0.0

            // Bearing in degrees east of true north from the marker's old position to the new fix,
            // e.g. moving due north gives about 0 and due east about 90, which rotates the car
            // icon.
            val bearing=location2.bearingTo(location1)
            try {
                mMarker?.rotation = if(bearing==Float.NaN){
                    0F
                } else{
                    bearing
                }
            } catch (e: Exception) {
               e.printStackTrace()
            }

            // currentPt above 1 means addSourceAndDestMarker already ran with a non-null map.
            animateMarkerNew(location1,mMarker?:throw NullPointerException())
            currentPt+=1

        }

    }


    /**
     * Sets the position directly, so the marker jumps to each new fix without any animation.
     */
    private fun animateMarkerNew(destination: Location, marker: Marker?) {

       marker?.position = LatLng( destination.latitude, destination.longitude)
    }



    /**
     * Applies the saved language code, default "en", before ViewPump wraps the context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(LocaleHelper.onAttach(newBase, PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"))))
    }

    override fun onDestroy() {
        super.onDestroy()
        mMarker?.remove()
        mMap?.clear()
        loadingDialog?.setLoading(false)
        // Cancelling the Timer stops new polls before the presenter loses its view.
        scheduler.cancel()
        presenter.detachView()
    }

    override fun setLoading(isLoading: Boolean) {
    }

    override fun dataServiceDriverDetails(data: DriverDetails?) {
        setDriverViews(data)
        startScheduler(data?.driverId)
    }

    override fun driverTracking(data: TrackDriver?) {
        // Null latitude or longitude falls back to fixed coordinates, used both for the marker and
        // as the route origin.
        setData(data?.latitude?.toDouble() ?: 30.709099, data?.longitude?.toDouble() ?: 76.789020)
        // When a destination is set, a route is requested on every poll, so about every 5 seconds.
        if (intent?.getDoubleExtra("latDest", 0.0) != null && intent?.getDoubleExtra("latDest", 0.0) != 0.0)
        presenter.drawPolyLine(data?.latitude?.toDouble()?:30.709099, data?.longitude?.toDouble()?:76.789020,
                intent.getDoubleExtra("latDest",0.0),intent.getDoubleExtra("lngDest",0.0))
    }

    private fun setDriverViews(data: DriverDetails?) {
        cvDriverDetails.visibility = View.VISIBLE
        // String templates turn null fields into the text "null".
        val personName = "${data?.firstName} ${data?.lastName}"
        val carModel = "${data?.vehicleName} - ${data?.licence}"
        tvDriverName.text = personName
        tvVehicleModel.text=carModel
        tvPhoneNumber.text = data?.contactNumber
        tvPhoneNumber.setOnClickListener {
            // A null number opens the dialer with an empty number.
            takeToCall(data?.contactNumber ?: "")
        }
        // Black shows while loading and on failure; DATA caches the original downloaded image
        // data.
        val requestOptions = RequestOptions()
        requestOptions.placeholder(android.R.color.black)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .error(android.R.color.black)

        Glide.with(this).load(data?.image).apply(requestOptions).into(ivUserImage)
    }



    /**
     * Shows the API error and a toast, then leaves the screen.
     */
    override fun apiError(errorMessage: ResponseBody?, statusCode: Int) {
        this.displayApiError(errorMessage,statusCode)
        Toast.makeText(this, getString(R.string.driver_assign_error), Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    /**
     * Shows a generic toast, then the failure message, then leaves the screen.
     */
    override fun apiFailure(localizedMessage: String?) {
        Toast.makeText(this, getString(R.string.driver_assign_error), Toast.LENGTH_SHORT).show()
        Toast.makeText(this, localizedMessage, Toast.LENGTH_SHORT).show()
        onBackPressed()
    }

    override fun ratingDone() {

    }

    companion object {
        private const val IE_SERVICE_ID="IE_SERVICE_ID"
        /**
         * Null coordinates are stored as 0.0, which turns off both the destination marker and
         * route drawing.
         */
        fun start(context: Context, serviceId:Int?,latLocation:Double?=0.0,lngLocation:Double?=0.0) {
            context.startActivity(Intent(context, DriverTrackingActivity::class.java)
                    .putExtra(IE_SERVICE_ID, serviceId)
                    .putExtra("latDest", latLocation ?: 0.0)
                    .putExtra("lngDest", lngLocation ?: 0.0)
            )
        }
    }

    private fun takeToCall(mobileNumber: String) {
        val uri = Uri.fromParts("tel", mobileNumber, null)
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        val callIntent = Intent(Intent.ACTION_DIAL, uri)
        startActivity(callIntent)
    }


    /**
     * Decodes Google's encoded polyline format into points, each coordinate stored as a delta from
     * the previous one and scaled by 1e5.
     */
    private fun decodePoly(encoded: String): ArrayList<LatLng> {
        val poly = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0
        while (index < len) {
            var shift = 0
            var result = 0
            while (true) {
                // Each char minus 63 yields 5 payload bits plus the 0x20 continuation flag; a
                // truncated string throws StringIndexOutOfBoundsException. Example: '?' (63) gives
                // b = 0, which ends the value with delta 0.
                val b = encoded[index++].toInt() - 63
                result = result or  ((b and 0x1f) shl shift)
                shift += 5
                if (b < 0x20) {
                    break
                }
            }
            // The low bit carries the sign: result 4 gives 4 shr 1 = 2, while result 3 gives (3
            // shr 1).inv() = -2.
            val dlat = if ((result and 1) != 0)
                (result shr 1).inv()
            else
                result shr 1
            lat += dlat
            shift = 0
            result = 0
            while (true) {
                val b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
                if (b < 0x20) {
                    break
                }
            }
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng
            // The running integer totals are divided by 1e5, e.g. 3070910 becomes 30.7091.
            val p = LatLng(lat.toDouble() / 100000.0, lng.toDouble() / 100000.0)
            poly.add(p)
        }
        return poly
    }
}
