/*
 * Robolectric tests for the driver tracking screen, the driver-rating dialog and their error
 * paths, run against ApiStandIn. Tracking is reached through the home Track button or
 * DriverTrackingActivity.start. googleMap() registers a getMapAsync callback whose map lands in an
 * AtomicReference; tests poll it until it is set before they read markers and polylines.
 * rateDriver() signs in and builds MainActivity with notification extras, then looks up the dialog
 * that MainActivity adds under its class name. Tests that open tracking destroy the controller
 * when they end, and one test runs under a fixed device time zone through withTimeZone.
 */
package com.belneza.withinearthuser.ui.home.driverTracking

import android.content.Intent
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.belneza.withinearthuser.ApiStandIn
import com.belneza.withinearthuser.AppTest
import com.belneza.withinearthuser.R
import com.belneza.withinearthuser.signIn
import com.belneza.withinearthuser.assertShows
import com.belneza.withinearthuser.ui.main.MainActivity
import com.belneza.withinearthuser.waitUntil
import com.belneza.withinearthuser.withTimeZone
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicReference

/** WE1001's service 201 (driver 501, rep 601) picks up at the Merdeka Grand Hotel within the hour. */
class DriverTrackingTest : AppTest() {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The pickup point, expected both as the second marker and as the last point of the drawn
     * route.
     */
    private val pickup = LatLng(3.1466, 101.708)

    @Test
    fun driverTrackingShowsTheDriverAndFollowsHimToThePickup() {
        signIn()
        // The Home tab's first upcoming service is 201; its Track button opens the driver's tracking.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The Track button appears only after the home list has loaded.
        waitUntil { main.findViewById<View>(R.id.btnTrack)?.isShown == true }
        main.findViewById<View>(R.id.btnTrack).performClick()
        // The intent that the Track tap started becomes the tracking activity.
        val controller = Robolectric.buildActivity(DriverTrackingActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val tracking = controller.get()
        // The callback is registered before the wait, so the map handover is not missed.
        val ready = googleMap(tracking)

        // Waits until the map has been handed over and the ETA text has been filled.
        waitUntil { ready.get() != null && tracking.findViewById<TextView>(R.id.tvETA).text.isNotEmpty() }
        val map = ready.get()!!
        assertShows(tracking.window.decorView, "Hafiz Ismail", "Silver van - WA 4821 K", "+60 12 345 6701")
        // The car marker object is held on to, so its later moves can be seen.
        val car = map.markers[0]
        // Markers in order: the driver's first fix, then the pickup.
        assertEquals(listOf(LatLng(3.1343, 101.6863), pickup), map.markers.map { it.position })
        // The next fix comes 5 s later, one point further along the driver's route; the route is drawn again from there.
        waitUntil { car.position == LatLng(3.1365, 101.6895) && map.polylines.single().points.first() == car.position }
        // Whatever point the route starts from, it ends at the pickup.
        assertEquals(pickup, map.polylines.single().points.last())
        // Accepts the singular and plural forms, for example "ETA 1 min" or "ETA 12 mins".
        assertTrue(tracking.findViewById<TextView>(R.id.tvETA).text.matches(Regex("ETA \\d+ mins?")))

        tracking.findViewById<View>(R.id.tvPhoneNumber).performClick()
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent carries the phone number shown on the driver card.
        assertEquals("+60 12 345 6701", dial.data?.schemeSpecificPart)
        tracking.findViewById<View>(R.id.ivClose).performClick()
        assertTrue(tracking.isFinishing)
        controller.destroy() // stops the polling
    }

    @Test
    fun ratingSendsTheStarsAndThanks() {
        val dialog = rateDriver()
        // Four stars are set on the bar before Submit.
        dialog.view!!.findViewById<RatingBar>(R.id.ratingBar).rating = 4f
        dialog.view!!.findViewById<View>(R.id.tvSubmit).performClick()

        // A successful submit removes the dialog.
        waitUntil { !dialog.isAdded }
        assertEquals(app.getString(R.string.thanks_for_feedback), ShadowToast.getTextOfLatestToast())
        val recorded = ApiStandIn.records.readLines().last()
        // The recorded request starts with the file number, service, driver, the four stars and
        // the rating kind.
        assertTrue(recorded, recorded.startsWith("""{"file_number": "WE1001", "service_id": 201, "driver_id": "501", "rating": 4, "kind": "rating""""))
    }

    @Test
    fun aTransferWithoutTimeOffsetNearTheEquatorIsTrackedByTheDevicesClock() {
        // WE1004's transfer 401 in Kampala (0.3° N) comes without a time offset; the device keeps Kampala's time.
        withTimeZone(TimeZone.getTimeZone("Africa/Kampala")) {
            // Signs in with file number WE1004 instead of the default.
            signIn("WE1004")
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            waitUntil { main.findViewById<View>(R.id.btnTrack)?.isShown == true }
            main.findViewById<View>(R.id.btnTrack).performClick()
            val controller = Robolectric.buildActivity(DriverTrackingActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            val map = googleMap(controller.get())
            waitUntil { map.get()?.markers?.isNotEmpty() == true }
            // The first marker sits on the driver's first fix in Kampala.
            assertEquals(LatLng(0.3121, 32.5776), map.get()!!.markers[0].position)
            controller.destroy()
        }
    }

    // ---- error paths ----

    @Test
    fun aServiceWithNoDriverShowsTheErrorAndCloses() {
        signIn()
        // 203, a dinner, has neither driver nor rep.
        DriverTrackingActivity.start(Robolectric.buildActivity(MainActivity::class.java).setup().get(), 203)
        val tracking = Robolectric.buildActivity(DriverTrackingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Once the error toast has shown, the activity finishes.
        waitUntil { tracking.isFinishing }
        assertEquals(app.getString(R.string.driver_assign_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRatingTheStandInRefusesShowsItsMessageAndKeepsTheDialog() {
        val dialog = rateDriver()
        // Submit is tapped without setting a rating.
        dialog.view!!.findViewById<View>(R.id.tvSubmit).performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Please choose a rating from 1 to 5 stars.", ShadowToast.getTextOfLatestToast())
        // The refusal message is shown as a toast, and the dialog stays added so the user can pick
        // stars.
        assertTrue(dialog.isAdded)
    }

    @Test
    fun aRatingThatCannotReachTheServerSaysWhyAndStopsLoading() {
        val dialog = rateDriver()
        // Stopped after the dialog opens, so only the submit request fails.
        ApiStandIn.stop()
        dialog.view!!.findViewById<View>(R.id.tvSubmit).performClick()

        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"))
        // After the failure no dialog is left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    /** The tracking screen's map, once its fragment hands it over. */
    private fun googleMap(tracking: DriverTrackingActivity) = AtomicReference<GoogleMap?>().also { map ->
        (tracking.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(object : OnMapReadyCallback {
            // Stores the map when the fragment delivers it; until then the reference holds null.
            override fun onMapReady(googleMap: GoogleMap) = map.set(googleMap)
        })
    }

    /** The rating dialog as a t=101 notification for service 201 opens it. */
    private fun rateDriver(): RateDriverDialogFragment {
        signIn()
        // Extras as a notification of type t=101 delivers them: driver, service, driver name and
        // service name.
        val intent = Intent(app, MainActivity::class.java).putExtra("t", "101").putExtra("driver_id", "501")
                .putExtra("service_id", "201").putExtra("driver_name", "Hafiz Ismail").putExtra("service_name", "Hotel to Kuala Lumpur Tower")
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // Looked up in the platform fragment manager under the fragment's class name; the cast
        // fails if no dialog was added.
        return main.fragmentManager.findFragmentByTag(RateDriverDialogFragment::class.java.name) as RateDriverDialogFragment
    }
}
