/*
 * Declares the Retrofit endpoints the app uses to talk to the smart-home hub, covering device
 * control, reading and saving the room and scene configuration, and hub maintenance such as
 * reboot, backup, restore and firmware upload. Every method is a suspend function returning a
 * Retrofit Response, so HTTP error codes arrive as an unsuccessful Response rather than as an
 * exception, while transport failures still throw. Each call adds the API key, which defaults to
 * Constants.API_KEY, so callers normally leave it out.
 */
package com.example.jackbot

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface SmartHomeApiService {
    /**
     * All arguments travel as query parameters with an empty body, and Retrofit leaves out the pin
     * and hub_id parameters when they are null.
     */
    @POST("control")
    suspend fun controlDevice(
        @Query("device") deviceId: String,
        @Query("state") state: String,
        @Query("pin") pin: Int? = null,
        @Query("hub_id") hubId: String? = null,
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<Unit>

    @GET("status")
    suspend fun getStatus(
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<SensorStatusResponse>

    @GET("version")
    suspend fun getConfigVersion(
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<VersionResponse>

    @GET("rooms")
    suspend fun getRooms(
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<List<Room>>

    @GET("scenes")
    suspend fun getScenes(
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<List<Scene>>

    @POST("run_scene")
    suspend fun runScene(
        @Query("scene_id") sceneId: String,
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<Unit>

    /**
     * Posts to the same path that getRooms reads, sending the whole list as the request body, so
     * the saved list replaces what the hub returns.
     */
    @POST("rooms")
    suspend fun saveRooms(
        @Body rooms: List<Room>,
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<Unit>

    @POST("scenes")
    suspend fun saveScenes(
        @Body scenes: List<Scene>,
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<Unit>

    /**
     * Form-encoded, so the API key goes in the body here rather than the query, and a null hubId
     * field is omitted.
     */
    @FormUrlEncoded
    @POST("invert")
    suspend fun invertDevice(
        @Field("device") deviceId: String,
        @Field("inverted") inverted: Boolean,
        @Field("hub_id") hubId: String? = null,
        @Field("apikey") apiKey: String = Constants.API_KEY
    ): Response<ResponseBody>

    @FormUrlEncoded
    @POST("reboot")
    suspend fun rebootHub(
        @Field("hub_id") hubId: String,
        @Field("apikey") apiKey: String = Constants.API_KEY
    ): Response<ResponseBody>

    @GET("backup")
    suspend fun downloadBackup(
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<ResponseBody>

    /**
     * apiKey comes before the required body, so callers must pass backupData as a named argument
     * to keep the default key.
     */
    @POST("restore")
    suspend fun uploadRestore(
        @Query("apikey") apiKey: String = Constants.API_KEY,
        @Body backupData: RequestBody
    ): Response<ResponseBody>

    @Multipart
    @POST("update")
    suspend fun flashFirmware(
        @Part file: MultipartBody.Part,
        @Query("apikey") apiKey: String = Constants.API_KEY
    ): Response<ResponseBody>
}
