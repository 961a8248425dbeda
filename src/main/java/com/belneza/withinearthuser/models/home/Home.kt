/*
 * Holds the home-screen payload that Gson fills from JSON: agent contact and social links, city
 * name, image and local time, and lists of deals and upcoming services. Each @SerializedName key
 * must match the server's spelling exactly, for example "upcomming_service" or "logo", which fills
 * agentImage.
 */
package com.belneza.withinearthuser.models.home

import com.belneza.withinearthuser.models.deals.DealData
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Gson fills these fields by reflection, so a key missing from the JSON can leave a property null
 * even though its Kotlin type is non-null.
 */
data class Home(
    @SerializedName("agent_name")
    var agentName: String,
    @SerializedName("support_number")
    var supportNumber: String,
    @SerializedName("logo")
    var agentImage: String,
    @SerializedName("email")
    val email: String,
    @SerializedName("facebook")
    var facebook: String,
    @SerializedName("first_service_date")
    var firstServiceDate: String,
    @SerializedName("instagram")
    var instagram: String,
    @SerializedName("twitter")
    var twitter: String, @SerializedName("snapchat")
    var snapchat: String, @SerializedName("recommended_places")
    var recommendedPlaces: ArrayList<DealData>,
    @SerializedName("today_activity_suggestion")
    var todaySuggestions: ArrayList<DealData>,
    @SerializedName("hotel_deals")
    var hoteldeals: ArrayList<DealData>,
    @SerializedName("upcomming_service")
    var upComingServices: ArrayList<UpcomingService>,
    @SerializedName("city_image")
    var cityImage: String,
    @SerializedName("city_name")
    var cityName: String,
    @SerializedName("city_name_api")
    var cityNameApi: String,
    @SerializedName("time")
    var time: String,
    @SerializedName("time_offset")
    var timeOffset: String,
    @SerializedName("contact_no")
    var contact: String,
    @SerializedName("country_name")
    var countryName: String)
