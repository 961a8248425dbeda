/*
 * Loads the home screen for the saved file and gives the view a list of typed rows. getHomeData
 * reads the file number, language and token from PrefsManager and fetches the home data. It then
 * caches parts of that data in preferences and requests the weather for the home city, and
 * getHomeItems merges both answers into rows. requestBookingActivity is a separate call. view is
 * nullable, so every callback reaches it through ?., and a null view drops the answer; every path
 * turns loading off again.
 */
package com.belneza.withinearthuser.ui.home

import com.belneza.withinearthuser.models.ApiResponse
import com.belneza.withinearthuser.models.home.Home
import com.belneza.withinearthuser.models.home.HomeItem
import com.belneza.withinearthuser.models.home.HotelDeals
import com.belneza.withinearthuser.models.home.RecommendedPlaces
import com.belneza.withinearthuser.models.home.TodayActivities
import com.belneza.withinearthuser.models.home.Weather
import com.belneza.withinearthuser.network.RetrofitClient
import com.belneza.withinearthuser.ui.base.BasePresenterImpl
import com.belneza.withinearthuser.utils.PrefsManager
import com.google.gson.JsonObject

import kotlin.math.roundToInt

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HomePresenter : BasePresenterImpl<HomeContract.View>(), HomeContract.Presenter {

    /**
     * Loads the home data, then the weather of the home city; the list reaches the view only after
     * both answers, with the swipe spinner shown meanwhile.
     */
    override fun getHomeData() {
        // Loading stays on until the weather answer too has arrived; getWeather's callbacks turn
        // it off, not this call's success path.
        view?.setLoading(true, false)
        // Empty strings are sent when no file number or token is saved, and the language defaults
        // to en.
        RetrofitClient.api.homeData(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                PrefsManager.get().getString("PREF_API_TOKEN", ""))
                .enqueue(object : Callback<ApiResponse<Home>> {
                    override fun onResponse(call: Call<ApiResponse<Home>>, response: Response<ApiResponse<Home>>) {
                        // isSuccessful covers HTTP 200 to 299 only; a 2xx answer whose body or
                        // data is null goes to the no-data branch.
                        if (response.isSuccessful) {
                            val home = response.body()?.data
                            if (home != null) {
                                // Preferences are written before the weather request, so other
                                // screens get the new values even if the weather fails.
                                saveHomeData(home)
                                // The agent header is filled at once, before the list is ready.
                                view?.setAgentDetails(home.agentName, home.agentImage)
                                getWeather(home)
                            } else {
                                // No data: the view shows its no-data state.
                                view?.setLoading(false, false)
                                view?.homeDataReceived(ArrayList())
                            }
                        } else {
                            view?.setLoading(false, false)
                            // The raw error body and status code go to the view, which interprets
                            // them.
                            view?.apiError(response.errorBody(), response.code())
                        }
                    }

                    override fun onFailure(call: Call<ApiResponse<Home>>, t: Throwable) {
                        view?.setLoading(false, false)
                        view?.apiFailure()
                    }
                })
    }

    /**
     * Writes what the other screens read: the agent (profile, contact), the support number, the
     * time offset and first service date (deal access), and the city and country (prayer times).
     * Gson may leave the non-null String fields null, hence orEmpty().
     */
    private fun saveHomeData(home: Home) {
        PrefsManager.get().save("PREF_HOME_DATA", home)
        PrefsManager.get().save("PREF_SUPPORT_NUMBER", home.supportNumber.orEmpty())
        PrefsManager.get().save("PREF_TIME_OFFSET", home.timeOffset.orEmpty())
        PrefsManager.get().save("PREF_FIRST_SERVICE_DATE", home.firstServiceDate.orEmpty())
        // These two keys are lowercase, unlike the PREF_ keys, and readers must use the same
        // strings.
        PrefsManager.get().save("city", home.cityNameApi.orEmpty())
        PrefsManager.get().save("country", home.countryName.orEmpty())
    }

    private fun getWeather(home: Home) {
        // An empty city is still sent. If the service answers with an error, the body is treated
        // as null and only the weather row is missing; metric gives the temperature in Celsius.
        RetrofitClient.api.weather("YOUR_WEATHER_API_KEY", home.cityNameApi.orEmpty(),
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"), "metric")
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        view?.setLoading(false, false)
                        // A non-2xx weather answer is handled like a failed one, and the rest of
                        // the list is still shown.
                        view?.homeDataReceived(getHomeItems(home, if (response.isSuccessful) response.body() else null))
                    }

                    // Without the weather the home list is still shown, only without its weather card.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        view?.setLoading(false, false)
                        view?.homeDataReceived(getHomeItems(home, null))
                    }
                })
    }

    /**
     * Builds the home rows in view-type order: weather (1), each upcoming service (2, the first one
     * headed "upcoming"), recommended places (3), today's activities (4) and hotel deals (5). A
     * section without data is left out.
     */
    private fun getHomeItems(home: Home, weather: JsonObject?): ArrayList<HomeItem> {
        // Example: with weather, two upcoming services and only hotel deals, the rows are weather,
        // the first service headed upcoming, the second service, and hotel deals, four rows in
        // all.
        val homeItems = ArrayList<HomeItem>()
        // The weather row needs both the first entry of the weather array and main.temp; if either
        // is missing, the row is skipped.
        val condition = weather?.getAsJsonArray("weather")?.firstOrNull()?.asJsonObject
        val temperature = weather?.getAsJsonObject("main")?.get("temp")?.asDouble
        if (condition != null && temperature != null)
            // The temperature is rounded with roundToInt, so 27.5 shows as 28°C and 27.4 as 27°C.
            homeItems.add(Weather("https://openweathermap.org/img/w/" + condition.get("icon")?.asString + ".png",
                    home.cityImage.orEmpty(),
                    "${temperature.roundToInt()}°C",
                    home.cityName.orEmpty(),
                    condition.get("description")?.asString.orEmpty(),
                    home.time.orEmpty(),
                    home.timeOffset))
        // The flag is written on every service, true only at index 0, so a service that was first
        // in an earlier list is reset.
        home.upComingServices.orEmpty().forEachIndexed { index, upcomingService ->
            upcomingService.isShowUpcoming = index == 0
            homeItems.add(upcomingService)
        }
        if (!home.recommendedPlaces.isNullOrEmpty()) homeItems.add(RecommendedPlaces(home.recommendedPlaces))
        if (!home.todaySuggestions.isNullOrEmpty()) homeItems.add(TodayActivities(home.todaySuggestions))
        if (!home.hoteldeals.isNullOrEmpty()) homeItems.add(HotelDeals(home.hoteldeals))
        return homeItems
    }

    /**
     * A null activityId is sent as an empty string; bookingActivityId is always sent as given.
     */
    override fun requestBookingActivity(bookingActivityId: String, activityId: String?) {
        // The booking request passes true as the second setLoading argument, and it passes true
        // again when loading is turned off.
        view?.setLoading(true, true)
        RetrofitClient.api.requestActivity(PrefsManager.get().getString("PREF_FILE_NUMBER", ""),
                bookingActivityId,
                activityId.orEmpty(),
                PrefsManager.get().getString("PREF_LANGUAGE_CODE", "en"),
                PrefsManager.get().getString("PREF_API_TOKEN", ""))
                .enqueue(object : Callback<ApiResponse<String>> {
                    override fun onResponse(call: Call<ApiResponse<String>>, response: Response<ApiResponse<String>>) {
                        view?.setLoading(false, true)
                        // Only the HTTP status decides success; the String data in the body is not
                        // read.
                        if (response.isSuccessful)
                            view?.requestBookingSuccess()
                        else
                            view?.apiError(response.errorBody(), response.code())
                    }

                    override fun onFailure(call: Call<ApiResponse<String>>, t: Throwable) {
                        view?.setLoading(false, true)
                        view?.apiFailure()
                    }
                })
    }
}
