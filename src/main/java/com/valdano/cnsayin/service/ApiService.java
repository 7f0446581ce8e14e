/*
 * Declares the Retrofit endpoints for app info, challenge submissions, and video and thumbnail
 * uploads. Methods taking a Callback run asynchronously and report through it. The getAppInfo
 * without one blocks and returns the parsed body, so it cannot run on Android's main thread.
 */
package com.valdano.cnsayin.service;

import com.valdano.cnsayin.models.AppInfoResponse;
import com.valdano.cnsayin.models.ChallengeSubmission;
import com.valdano.cnsayin.models.ChallengeSubmissionResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public interface ApiService {
    @GET("/appInfo")
    void getAppInfo(Callback<AppInfoResponse> callback);
    @GET("/appInfo")
    AppInfoResponse getAppInfo();
    @POST("/submit")
    void submitChallenge(@Body ChallengeSubmission challengeSubmission, Callback<ChallengeSubmissionResponse> callback);
    /**
     * {id} takes the id argument, and the file is sent as the raw request body.
     */
    @POST("/submitVideo/{id}")
    @Headers("Content-Type: video/quicktime")
    void submitVideo(@Body TypedFile file, @Path("id") String id, Callback<Response> callback);
    @PUT("/submissions/{id}/thumbnail")
    @Headers("Content-Type: image/png")
    void submitThumbnail(@Body TypedFile file, @Path("id") String id, Callback<Response> callback);
}
