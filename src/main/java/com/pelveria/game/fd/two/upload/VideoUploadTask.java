/*
 * Uploads a recorded gameplay video file as a multipart request on a background task and reports
 * progress through an UploadCallback. onPreExecute announces the start. doInBackground checks the
 * file, builds the request, enqueues it, then waits on a latch until the Retrofit callback has set
 * the result, so the returned Boolean matches the server's answer. A successful upload deletes the
 * local file through LocalFileCleaner. Each failure path reports code 1 to the callback.
 */
package com.pelveria.game.fd.two.upload;

import android.content.Context;

import com.fw.basemodules.task.BaseAsyncTask;
import com.pelveria.game.fd.two.analytics.AnalyticsHelper;
import com.pelveria.game.fd.two.api.ApiClient;
import com.pelveria.game.fd.two.api.VideoApi;
import com.pelveria.game.fd.two.util.LocalFileCleaner;
import com.pelveria.game.fd.two.util.PreferenceHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class VideoUploadTask extends BaseAsyncTask<Void, Void, Boolean> {
	Context context;
	private String filePath;
	private String fileName;
	private int levelNo;
	private int difficulty;
	private int score;
	private File outputFile;
	UploadCallback callback;
	/**
	 * Starts true. The response callbacks below and an exception in the request setup set it false.
	 */
	boolean succeeded = true;
	public VideoUploadTask(Context context, String filePath, String fileName, int levelNo, int difficulty, int score, UploadCallback callback) {
		this.context = context;
		this.filePath = filePath;
		this.fileName = fileName;
		this.levelNo = levelNo;
		this.difficulty = difficulty;
		this.score = score;
		this.callback = callback;
	}
	public interface UploadCallback {
		void onStart(int fileCount, List<String> captions);
		void onFailure(int code);
		void onSuccess(int code);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(callback != null) {
			// No file count or captions are known before the upload, so 0 and null are passed.
			callback.onStart(0, null);
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			outputFile = new File(filePath);
			// A missing file is reported as a failure before any request is built.
			if(!outputFile.exists()) {
				if(callback != null) {
					callback.onFailure(1);
				}
				return false;
			}

			final VideoApi apis = ApiClient.getVideoApi();
			final RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), outputFile);
			final RequestBody description = RequestBody.create(MediaType.parse("text/plain"), fileName);


			// The uploaded name adds the level, so fileName "clip" with level 12 gives
			// "clip_12.mp4"; the description part carries the bare fileName.
			MultipartBody.Part body = MultipartBody.Part.createFormData("file", fileName + "_" + levelNo + ".mp4", requestFile);
			// The user id is 0 when none is stored.
			Call<ResponseBody> call = apis.uploadVideo(body, 1, PreferenceHelper.getInt(context, "user_id", 0), description, levelNo, difficulty, score);
			// Released once the response or failure has been handled, so the result reflects it.
			final CountDownLatch answered = new CountDownLatch(1);
			call.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call_, Response<ResponseBody> response) {
					if(response != null && response.isSuccessful()) {
						succeeded = true;
						LocalFileCleaner.clean(filePath, context);
						if(callback != null) {
							callback.onSuccess(1);
						}

					} else {
						// Sends the HTTP status and the error body's toString to analytics as
						// "vup_f".
						AnalyticsHelper.sendEvents("vup_f", String.valueOf(response.code()), response.errorBody() != null ? response.errorBody().toString() : "");
						succeeded = false;
						if(callback != null) {
							callback.onFailure(1);
						}
					}
					// The latch is released last, so the waiting thread reads succeeded only after
					// it has been set.
					call_.cancel();
					answered.countDown();
				}

				@Override
				public void onFailure(Call<ResponseBody> call_, Throwable t) {
					succeeded = false;
					AnalyticsHelper.sendEvents("vup_f", t.getMessage(), "");
					if(callback != null) {
						callback.onFailure(1);
					}
					call_.cancel();
					answered.countDown();
				}
			});


			AnalyticsHelper.sendEvents("vup", "", "");
			// Blocks the background thread until one of the callbacks counts down. An
			// InterruptedException here lands in the catch block and counts as a failure.
			answered.await();
		} catch (Exception e) {
			// An exception in the request setup is printed and reported as a failure.
			e.printStackTrace();
			succeeded = false;
			if(callback != null) {
				callback.onFailure(1);
			}
		}

		return succeeded;
	}

	@Override
	protected void onPostExecute(Boolean result) {

	}

}
