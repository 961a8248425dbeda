package com.belneza.withinearthuser.network

import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Built once, on first access; every call shares this client, its 30 s connect and read timeouts,
 * and the lenient Gson.
 */
object RetrofitClient {
    private val withinEarthApi: WithinEarthApi = initRetrofitClient().create(WithinEarthApi::class.java)

    val api: WithinEarthApi
        get() = withinEarthApi

    private fun initRetrofitClient(): Retrofit {
        val okClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()

        // Lenient parsing lets Gson accept JSON that is not strictly well-formed instead of
        // failing the call.
        val gson = GsonBuilder()
            .setLenient()
            .create()

        return Retrofit.Builder()
            .baseUrl("https://api.travel-service.example/userapi/")
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(okClient)
            .build()
    }

}
