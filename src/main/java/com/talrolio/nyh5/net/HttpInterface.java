/*
 * Retrofit API with a single GET to getStartConfig, relative to the base URL, that sends channel,
 * flavor and versionCode as query parameters and returns a StartConfigBean.
 */
package com.talrolio.nyh5.net;

import com.talrolio.nyh5.bean.StartConfigBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HttpInterface {

    @GET("getStartConfig")
    Call<StartConfigBean> getStartConfig(@Query("channel") String channel,
                                         @Query("flavor") String flavor,
                                         @Query("versionCode") String versionCode);

}
