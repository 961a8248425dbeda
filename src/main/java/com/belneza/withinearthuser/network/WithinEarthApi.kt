/*
 * Declares the app's HTTP endpoints for Retrofit, which turns each method into a Call that the
 * caller must execute or enqueue itself. Most methods are form-encoded POSTs to paths relative to
 * the base URL set in RetrofitClient. They carry language_code and api_token fields and decode
 * into an ApiResponse wrapping the model for that screen. A few use absolute URLs to outside
 * services and return a raw JsonObject, a prayer-time model or an undecoded ResponseBody. When
 * api.host is set, RetrofitClient's interceptor sends those absolute URLs to that host as well.
 */
package com.belneza.withinearthuser.network

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.DriverDetails
import com.belneza.withinearthuser.models.HtmlResponse
import com.belneza.withinearthuser.models.Login
import com.belneza.withinearthuser.models.TrackDriver
import com.belneza.withinearthuser.models.deals.DealCoupon
import com.belneza.withinearthuser.models.deals.DealData
import com.belneza.withinearthuser.models.home.Home
import com.belneza.withinearthuser.models.itinerary.HotelDetail
import com.belneza.withinearthuser.models.itinerary.Itinerary
import com.belneza.withinearthuser.models.itinerary.ServiceTransferDetail
import com.belneza.withinearthuser.models.prayerTime.PrayerTimeResponse
import com.belneza.withinearthuser.models.travelTips.EmergencyNumber
import com.belneza.withinearthuser.models.travelTips.TravelTips
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import java.util.ArrayList

interface WithinEarthApi {

    /**
     * Sends the file number with the device token and id. It is the only form endpoint here
     * without api_token, so it can run before any token exists.
     */
    @FormUrlEncoded
    @POST("login")
    fun login(@Field("file_number") userName: String, @Field("device_token") deviceToken: String, @Field("device_id") deviceId: String): Call<ApiResponse<Login>>

    @FormUrlEncoded
    @POST("home")
    fun homeData(
        @Field("file_number") fileNumber: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<Home>>


    @FormUrlEncoded
    @POST("getAllDeals")
    fun deals(
        @Field("file_number") fileNumber: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<ArrayList<DealData>>>

    /**
     * This overload posts to the same getAllDeals path but also sends city_id. Kotlin picks it
     * when four arguments are given, and the server receives one extra form field.
     */
    @FormUrlEncoded
    @POST("getAllDeals")
    fun deals(
        @Field("city_id") city_id: String,
        @Field("file_number") fileNumber: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<ArrayList<DealData>>>


    @FormUrlEncoded
    @POST("requestActivity")
    fun requestActivity(
        @Field("file_number") fileNumber: String,
        @Field("pricing_id") pricingId: String,
        @Field("activity_id") activityId: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<String>>

    @FormUrlEncoded
    @POST("getServiceDetails")
    fun hotelDetail(
        @Field("file_number") fileNumber: String,
        @Field("service_id") serviceId: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<HotelDetail>>

    @FormUrlEncoded
    @POST("getServiceDetailsTransfer")
    fun serviceDetail(
        @Field("file_number") fileNumber: String,
        @Field("service_id") serviceId: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<ServiceTransferDetail>>


    /**
     * Identifies the service only by service_id, with no file_number, and decodes the result into
     * DriverDetails.
     */
    @FormUrlEncoded
    @POST("trackService")
    fun trackService(
        @Field("service_id") serviceId: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<DriverDetails>>

    /**
     * counter is a String, so callers convert any number before the call. Nothing in this
     * interface changes it between calls.
     */
    @FormUrlEncoded
    @POST("trackDriver")
    fun trackDriver(
        @Field("driver_id") driverId: String,
        @Field("counter") counter: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<TrackDriver>>


    /**
     * rating travels as text, so the caller must format a numeric rating first. ApiResponse<Any>
     * leaves the data untyped, and Gson maps it to maps, lists or primitives.
     */
    @FormUrlEncoded
    @POST("rateDriver")
    fun rateDriver(
        @Field("file_number") fileNumber: String,
        @Field("service_id") serviceId: String,
        @Field("driver_id") driverId: String,
        @Field("rating") rating: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<Any>>


    @FormUrlEncoded
    @POST("itenerary")
    fun getItineraries(
        @Field("file_number") fileNumber: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<Itinerary>>

    @FormUrlEncoded
    @POST("logout")
    fun logout(
        @Field("file_number") fileNumber: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<Any>>


    /**
     * flag is an Int, but form encoding sends it as its decimal text, so 2 becomes flag=2.
     */
    @FormUrlEncoded
    @POST("getHtmlData")
    fun getHtmlData(
        @Field("flag") flag: Int,
        @Field("id") id: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<ArrayList<HtmlResponse>>>


    /**
     * page is a String. seeTodaySuggestions and dealsByCategory take the same field, and all three
     * decode into the same DealData list as deals.
     */
    @FormUrlEncoded
    @POST("getRecommendedPlaces")
    fun seeAllPlaces(
        @Field("file_number") fileNumber: String,
        @Field("page") page: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<ArrayList<DealData>>>

    @FormUrlEncoded
    @POST("todayActivitySuggestion")
    fun seeTodaySuggestions(
        @Field("file_number") fileNumber: String,
        @Field("page") page: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<ArrayList<DealData>>>

    @FormUrlEncoded
    @POST("getDealForCategory")
    fun dealsByCategory(
        @Field("file_number") fileNumber: String,
        @Field("page") page: String,
        @Field("category_id") id: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<ArrayList<DealData>>>

    @FormUrlEncoded
    @POST("travelTips")
    fun travelAdvice(
        @Field("file_number") fileNumber: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<TravelTips>>


    @FormUrlEncoded
    @POST("useDeal")
    fun getDealCoupon(
        @Field("file_number") fileNumber: String,
        @Field("deal_id") deal_id: String,
        @Field("vendor_code") vendor_code: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<DealCoupon>>


    @FormUrlEncoded
    @POST("impContacts")
    fun emergencyContacts(
        @Field("file_number") fileNumber: String,
        @Field("language_code") lang: String,
        @Field("api_token") apiToken: String
    ): Call<ApiResponse<ArrayList<EmergencyNumber>>>


    @POST("http://apilayer.net/api/live")
    fun currencyExchange(
        @Query("access_key") accessKey: String,
        @Query("source") source: String,
        @Query("format") format: Int
    ): Call<JsonObject>


    /**
     * Follows the same pattern as currencyExchange: an absolute URL, query-string parameters and a
     * raw JsonObject, with units and lang passed through as given.
     */
    @POST("https://api.openweathermap.org/data/2.5/weather")
    fun weather(
        @Query("APPID") accessKey: String,
        @Query("q") query: String,
        @Query("lang") lang: String,
        @Query("units") units: String
    ): Call<JsonObject>


    /**
     * dateInSeconds fills the {PATH_DATE_IN_SECONDS} segment as its decimal text, so 86400 gives
     * timingsByCity/86400. City and country follow as query parameters.
     */
    @GET("https://api.aladhan.com/timingsByCity/{PATH_DATE_IN_SECONDS}")
    fun prayerTimes(
        @Path("PATH_DATE_IN_SECONDS")
        dateInSeconds: Long,
        @Query("city") city: String,
        @Query("country") country: String
    ): Call<PrayerTimeResponse>

    /**
     * This path is relative, so it resolves under the base URL. The fixed query parameters written
     * into it are kept, and origin, destination and language are appended. The ResponseBody is
     * returned undecoded, and the caller must read or close it to release the connection.
     */
    @GET("directions/json?sensor=false&mode=driving&alternatives=false&units=metric&key=YOUR_GOOGLE_MAPS_API_KEY")
    fun getPolYLine(
        @Query("origin") source: String,
        @Query("destination") destination: String,
        @Query("language") language: String
    ): Call<ResponseBody>
}
