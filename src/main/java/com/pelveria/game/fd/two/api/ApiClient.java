package com.pelveria.game.fd.two.api;

import android.text.TextUtils;

import com.hersecret.finddifference.R;
import com.pelveria.game.fd.two.MyApplication;
import com.pelveria.game.fd.two.util.PreferenceHelper;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The game server's APIs. The base URL is the "api_base_url" setting when one is stored, else the
 * string resource of that name.
 */
public class ApiClient {

  public static VideoApi getVideoApi() {
    return retrofit().create(VideoApi.class);
  }

  public static IapApi getIapApi() {
    return retrofit().create(IapApi.class);
  }

  private static Retrofit retrofit() {
    MyApplication app = MyApplication.instance;
    String baseUrl = PreferenceHelper.getString(app, "api_base_url");
    if (TextUtils.isEmpty(baseUrl)) {
      baseUrl = app.getString(R.string.api_base_url);
    }
    return new Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(MyApplication.createNoCacheHttpClient())
        .addConverterFactory(ScalarsConverterFactory.create())
        .build();
  }
}
