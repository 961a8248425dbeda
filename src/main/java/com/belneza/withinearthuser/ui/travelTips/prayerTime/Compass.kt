/*
 * Turns a view into a pointer toward a fixed target location by listening to the accelerometer and
 * the magnetometer. Each sensor event stores the latest reading of its type. Once both readings
 * exist, a rotation matrix gives the device azimuth. adjustPointer then corrects that azimuth by
 * the magnetic declination, subtracts it from the bearing between the fixed source and target
 * points, and animates the view to the result. Sensor events arrive only between start and stop,
 * which register and unregister the listener.
 */
package com.belneza.withinearthuser.ui.travelTips.prayerTime

import android.content.Context
import android.hardware.GeomagneticField
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation

/**
 * This class renders compass behaviour with changing sensors values
 * Steps Followed:-
 * 1. Create an object of class SensorManager
 * 2. Create two sensors: accelerometer & magnetometer with the help of SensorManager
 * 3. Get new sensor event when sensors value change using SensorEventListener
 * 4. Calculate Azimuth and adjust pointer accordingly
 */
class Compass(private val compassView: View) : SensorEventListener {

    companion object {

        private const val MAX_DEGREE = 360
    }

    // Sensor manager
    private val sensorManager = compassView.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    // Accelerometer and magnetometer
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)

    // Variables
    private val updateIntervalMillis = 700
    private var isAnimating = false
    private var isValueUpdate = false
    private var timeStamp = 0L
    private var gravity: FloatArray? = null
    private var geoMagnetic: FloatArray? = null
    private var degrees = 0f
    private var currentDegree = 0f
    private val sourceLocation: Location
    private val targetLocation: Location
    private val geoField: GeomagneticField

    init {

        sourceLocation = Location("source")
        sourceLocation.latitude = 30.709099
        sourceLocation.longitude = 76.789020
        sourceLocation.altitude = 350.0

        targetLocation = Location("target")
        targetLocation.latitude = 21.422487
        targetLocation.longitude = 39.826206

        // Declination is computed once, for the source point and the time the object is built, and
        // is reused for every update.
        geoField = GeomagneticField(
                sourceLocation.latitude.toFloat(),
                sourceLocation.longitude.toFloat(),
                sourceLocation.altitude.toFloat(),
                System.currentTimeMillis())
    }

    fun start() {

        // The third argument is the sampling period, which this API takes in microseconds.
        sensorManager.registerListener(this, accelerometer,
                1000000)

        sensorManager.registerListener(this, magnetometer,
                1000000)
    }

    fun stop() {

        sensorManager.unregisterListener(this)
    }

    private fun adjustPointer() {

        // Skips the update while a rotation is running, so readings that arrive mid-animation are
        // dropped rather than queued.
        if (!isAnimating) {

            // Example: azimuth 90 with declination 0 and a bearing of 100 gives 100 - 90 = 10.
            // This is negated to -10, which normalizes to -10, so the view rotates to 10 degrees.
            degrees += geoField.declination
            degrees = sourceLocation.bearingTo(targetLocation) - degrees
            degrees *= -1
            degrees = normalizeDegree(degrees)

            val animation = RotateAnimation(
                    currentDegree, -degrees,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f)

            animation.duration = 500
            // fillAfter keeps the view at its end angle, and currentDegree records that angle as
            // the start of the next rotation.
            animation.fillAfter = true

            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {

                    isAnimating = true
                }

                override fun onAnimationRepeat(p0: Animation?) {

                }

                override fun onAnimationEnd(p0: Animation?) {

                    isAnimating = false
                }
            })

            compassView.startAnimation(animation)

            currentDegree = -degrees
        }
    }

    override fun onSensorChanged(event: SensorEvent) {

        timeStamp = event.timestamp

        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {

            gravity = event.values
        }

        if (event.sensor.type == Sensor.TYPE_MAGNETIC_FIELD) {

            geoMagnetic = event.values
        }

        gravity?.also { gravity ->

            geoMagnetic?.also { geoMagnetic ->

                val r = FloatArray(9)
                val i = FloatArray(9)

                // getRotationMatrix returns false when no matrix can be derived from the readings,
                // and the pointer then stays where it is.
                if (SensorManager.getRotationMatrix(r, i, gravity, geoMagnetic)) {

                    val orientation = FloatArray(3)
                    SensorManager.getOrientation(r, orientation)
                    // The azimuth comes back in radians within -π..π, so after conversion it lies
                    // in -180..180. Adding 360 and taking the remainder maps, for example, -90 to
                    // 270.
                    degrees = Math.toDegrees(orientation[0].toDouble()).toFloat()

                    degrees = (degrees + MAX_DEGREE) % MAX_DEGREE

                    adjustPointer()
                }
            }
        }

        isValueUpdate = true
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    /**
     * Method to normalize an angle in degrees to the range (-180, 180]
     */
    private fun normalizeDegree(value: Float): Float {

        // Example: 190 gives 190, which is above 180, so -170 is returned; -190 gives -190 % 360 =
        // -190, plus 360 is 170, which is returned as is.
        val angle = (value % MAX_DEGREE + MAX_DEGREE) % MAX_DEGREE

        return if (angle > 180) {

            angle - MAX_DEGREE

        } else {

            angle
        }
    }
}
