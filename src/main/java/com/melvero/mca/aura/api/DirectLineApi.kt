/*
 * Declares the Retrofit endpoints for the Direct Line v3 API: creating conversations, generating
 * tokens, reading conversation info and activities, and posting activities. Each method returns an
 * unexecuted Call, so the caller chooses to enqueue or execute it. The Authorization value is sent
 * exactly as passed, with no prefix added here.
 */
package com.melvero.mca.aura.api

import com.melvero.mca.aura.model.Activity
import com.melvero.mca.aura.model.ActivitySet
import com.melvero.mca.aura.model.ChannelDataRequest
import com.melvero.mca.aura.model.Conversation
import com.melvero.mca.aura.model.From
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface DirectLineApi {

    /**
     * This sends the same POST as getConversationIdWithToken, but without an Authorization header
     * of its own.
     */
    @POST("/v3/directline/conversations")
    fun getConversationId(): Call<Conversation>

    @POST("/v3/directline/conversations")
    fun getConversationIdWithToken(@Header("Authorization") streamId: String): Call<Conversation>

    @GET(
        "/v3/directline/conversations/{conversationId}/activities"
    )
    /**
     * conversationId is nullable, but Retrofit refuses a null path value when it builds the
     * request.
     */
    fun getActivities(
        @Header("Authorization") streamId: String,
        @Path("conversationId") conversationId: String?
    ): Call<ActivitySet>

    @GET("/v3/directline/conversations/tokens/generate")
    fun generateToken(@Header("Authorization") token: String): Call<Conversation>

    @GET("/v3/directline/conversations/{conversationId}")
    fun getConversationInfo(@Path("conversationId") conversationId: String?): Call<Conversation>

    @GET("/v3/directline/conversations/{conversationId}")
    fun getConversationInfo(
        @Header("Authorization") token: String,
        @Path("conversationId") conversationId: String?
    ): Call<Conversation>

    /**
     * This overload appends watermark as a query parameter, and its conversationId is non-null,
     * unlike the other two.
     */
    @GET("/v3/directline/conversations/{conversationId}")
    fun getConversationInfo(
        @Header("Authorization") token: String,
        @Path("conversationId") conversationId: String,
        @Query("watermark") watermark: String
    ): Call<Conversation>


    @POST(
        "/v3/directline/conversations/{conversationId}/activities"
    )
    fun sendMessage(
        @Header("Authorization") streamId: String,
        @Path("conversationId") conversationId: String?,
        @Body message: Activity<ChannelDataRequest>
    ): Call<From>

    @POST(
        "/v3/directline/conversations/{conversationId}/activities"
    )
    /**
     * It uses the same path, body type and return type as sendMessage. Only the Activity the
     * caller builds makes it end the conversation.
     */
    fun endConversation(
        @Header("Authorization") token: String,
        @Path("conversationId") conversationId: String?,
        @Body message: Activity<ChannelDataRequest>
    ): Call<From>
}
