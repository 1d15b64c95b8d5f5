/*
 * Posts a purchase's SKU and token as form fields to the server's iap/verify path.
 */
package com.pelveria.game.fd.two.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IapApi {

  @FormUrlEncoded
  @POST("iap/verify")
  Call<ResponseBody> verify(@Field("sku") String sku, @Field("token") String token);
}
