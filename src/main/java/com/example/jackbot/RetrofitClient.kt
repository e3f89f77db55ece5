/*
 * Builds and caches Retrofit API services that all share one OkHttpClient with body logging and
 * 15-second timeouts. init loads a stored base URL once, instance lazily builds the shared service
 * from it, and updateBaseUrl normalizes a new URL and rebuilds that service. getServiceForHub
 * keeps per-hub services built from hub URLs and falls back to the shared service. clearServiceMap
 * empties both caches so the next access rebuilds them.
 */
package com.example.jackbot

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    private var apiService: SmartHomeApiService? = null
    private var baseUrl: String? = null
    /**
     * Per-hub services keyed by hub id; an entry stays until clearServiceMap, and a later valid
     * URL for the same id replaces it.
     */
    private val serviceMap = mutableMapOf<String, SmartHomeApiService>()

    private val logging = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    /**
     * One client for every service created here, so all hubs share its connection pool, logging
     * and timeouts.
     */
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .addInterceptor(logging)
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .writeTimeout(15, TimeUnit.SECONDS)
        .build()

    val instance: SmartHomeApiService get() {
        if (apiService == null) {
            // Call init before the first instance. Otherwise the default address is cached
            // until updateBaseUrl or clearServiceMap runs.
            val urlToUse = baseUrl ?: "http://203.0.113.10/"
            apiService = createService(urlToUse) ?: createService("http://203.0.113.10/")!!
        }
        return apiService!!
    }

    fun init(context: Context) {
        // Only the first load sets the URL; later init calls keep whatever is set, including a URL
        // from updateBaseUrl.
        if (baseUrl == null) {
            baseUrl = DataManager.loadBaseUrl(context)
        }
    }

    fun updateBaseUrl(newUrl: String) {
        // Add a scheme and trailing slash if missing
        val url = if (newUrl.startsWith("http")) newUrl else "http://$newUrl"
        val finalUrl = if (url.endsWith("/")) url else "$url/"
        
        // A URL that is the same after normalizing keeps the current service and logs nothing.
        if (baseUrl != finalUrl) {
            baseUrl = finalUrl
            // If the new URL is rejected, apiService becomes null and the next instance builds
            // from the rejected baseUrl, then falls back to the default.
            apiService = createService(baseUrl!!)
            TerminalLogger.log("API Base URL updated to: $baseUrl", "NETWORK")
        }
    }

    fun clearServiceMap() {
        serviceMap.clear()
        apiService = null
    }

    private fun createService(url: String): SmartHomeApiService? {
        // Returns null instead of throwing when Retrofit rejects the URL, so callers choose their
        // own fallback.
        return try {
            val retrofit = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build()
            retrofit.create(SmartHomeApiService::class.java)
        } catch (e: Exception) {
            TerminalLogger.log("Network Error: Invalid URL format '$url'", "FAIL")
            null
        }
    }

    fun getServiceForHub(hubId: String, url: String? = null): SmartHomeApiService {
        // A URL that fails to build, or no URL, falls back to this hub's cached service, then to
        // the shared instance; a failed URL is never cached.
        if (url != null) {
            val service = createService(url)
            if (service != null) {
                serviceMap[hubId] = service
                return service
            }
        }
        return serviceMap[hubId] ?: instance
    }
}
