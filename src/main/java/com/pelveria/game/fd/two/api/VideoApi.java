/*
 * Uploads a recorded video to video/upload as one multipart request: the file part, a text
 * description, and the numeric type, user, level, difficulty and score fields.
 */
package com.pelveria.game.fd.two.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface VideoApi {

  @Multipart
  @POST("video/upload")
  Call<ResponseBody> uploadVideo(@Part MultipartBody.Part file, @Part("type") int type,
      @Part("user_id") int userId, @Part("description") RequestBody description,
      @Part("level") int level, @Part("difficulty") int difficulty, @Part("score") int score);
}
