/*
 * Builds one shared OkHttp client and one Retrofit-backed WithinEarthApi for the whole app, and
 * api hands out that single instance. The client has 30-second connect and read timeouts and, when
 * api.host is set, an interceptor that redirects every request.
 */
package com.belneza.withinearthuser.network

import com.google.gson.GsonBuilder
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitClient {
    /**
     * When the system property api.host is set (e.g. http://127.0.0.1:8089), every request, the
     * absolute URLs included, goes to that host with its path and query kept.
     */
    val okClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .apply { System.getProperty("api.host")?.let { addInterceptor(hostInterceptor(HttpUrl.get(it))) } }
        .build()

    /**
     * This must stay below okClient. Object properties initialise in declaration order, and
     * initRetrofitClient reads okClient, which would still be null if this line came first.
     */
    private val withinEarthApi: WithinEarthApi = initRetrofitClient().create(WithinEarthApi::class.java)

    val api: WithinEarthApi
        get() = withinEarthApi

    /**
     * Only the scheme, host and port are swapped, so a request for /userapi/login keeps that path
     * and its query string.
     */
    private fun hostInterceptor(host: HttpUrl) = Interceptor { chain ->
        val url = chain.request().url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port()).build()
        chain.proceed(chain.request().newBuilder().url(url).build())
    }

    private fun initRetrofitClient(): Retrofit {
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
