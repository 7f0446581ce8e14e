package com.valdano.cnsayin.service;

import com.valdano.cnsayin.BuildConfig;

import retrofit.RestAdapter;

/**
 * The app's API client. The endpoint is BuildConfig.API_PATH unless the system property
 * cnsayin.api names another address.
 */
public class RestClient {

    public static final String API_PATH_PROPERTY = "cnsayin.api";

    /**
     * Builds a new adapter on every call, so a changed property takes effect on the next call.
     */
    public static ApiService get() {
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(System.getProperty(API_PATH_PROPERTY, BuildConfig.API_PATH))
                .build();
        return restAdapter.create(ApiService.class);
    }
}
