/*
 * Checks VideoUploadTask and the two OkHttp clients made by MyApplication against a local
 * MockWebServer. Uploads write a small file, run the task and wait for its two callbacks, start
 * and then success or failure, which are recorded as strings in a thread-safe list so the order
 * and codes can be compared as one string. The multipart body is then split by field name to check
 * each value. The client tests count requests that reach the server to tell cached answers from
 * network ones, and switch the network off through Robolectric's ConnectivityManager shadow.
 */
package com.pelveria.game.fd.two;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.pelveria.game.fd.two.upload.VideoUploadTask;
import com.pelveria.game.fd.two.util.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpDate;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Test;

/** Video upload and the two HTTP clients, against a MockWebServer on this machine. */
public class UploadHttpTest extends AppTestBase {
  /**
   * A CopyOnWriteArrayList lets callbacks add entries while await reads the size from the test
   * thread.
   */
  private final List<String> calls = new CopyOnWriteArrayList<>();
  private final VideoUploadTask.UploadCallback callback = new VideoUploadTask.UploadCallback() {
    @Override public void onStart(int fileCount, List<String> captions) {
      calls.add("start " + fileCount + " " + captions);
    }

    @Override public void onFailure(int code) {
      calls.add("failure " + code);
    }

    @Override public void onSuccess(int code) {
      calls.add("success " + code);
    }
  };

  /**
   * Waits for exactly two callbacks, start plus one result, so a task that never reports a result
   * makes the test time out.
   */
  private File upload(String name) throws Exception {
    File file = new File(app.getFilesDir(), name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write("video-bytes".getBytes("UTF-8"));
    }
    new VideoUploadTask(app, file.getPath(), "clip", 12, 2, 900, callback).execute();
    await(() -> calls.size() == 2);
    return file;
  }

  /**
   * Finds the part header with the given name, skips the blank line after it (the +4 covers
   * \r\n\r\n) and reads up to the next boundary, so for user_id 42 it returns "42".
   */
  private static String part(String body, String name) {
    int start = body.indexOf("\r\n\r\n", body.indexOf("name=\"" + name + "\"")) + 4;
    return body.substring(start, body.indexOf("\r\n--", start));
  }

  @Test public void uploadSendsOneMultipartRequestAndCleansTheFile() throws Exception {
    MockWebServer server = server(200);
    // The stored user_id is sent as the user_id form field.
    PreferenceHelper.putInt(app, "user_id", 42);
    File file = upload("a.mp4");
    // Start reports 0 files and null captions; success and failure both carry code 1.
    assertEquals("[start 0 null, success 1]", calls.toString());
    // The file is deleted only after a successful upload.
    assertFalse(file.exists());
    assertEquals(1, server.getRequestCount());
    String body = server.takeRequest().getBody().readUtf8();
    // The uploaded file name is built from description and level plus the file's extension: clip
    // and 12 give clip_12.mp4.
    assertTrue(body.contains("name=\"file\"; filename=\"clip_12.mp4\""));
    assertEquals("video-bytes", part(body, "file"));
    assertEquals("42", part(body, "user_id"));
    assertEquals("clip", part(body, "description"));
    assertEquals("12", part(body, "level"));
    assertEquals("2", part(body, "difficulty"));
    assertEquals("900", part(body, "score"));
  }

  @Test public void uploadFailsOnErrorAnswerDownServerOrMissingFile() throws Exception {
    MockWebServer server = server(500);
    // A 500 answer is a failure and leaves the file in place.
    assertTrue(upload("a.mp4").exists());
    assertEquals("[start 0 null, failure 1]", calls.toString());
    // A server that is shut down fails the upload with the same code.
    server.shutdown();
    calls.clear();
    upload("b.mp4");
    assertEquals("[start 0 null, failure 1]", calls.toString());

    MockWebServer unused = server();
    calls.clear();
    new VideoUploadTask(app, "/no/such.mp4", "clip", 1, 1, 1, callback).execute();
    await(() -> calls.size() == 2);
    assertEquals("[start 0 null, failure 1]", calls.toString());
    // A path with no file fails before any request is made.
    assertEquals(0, unused.getRequestCount());
  }

  private static String get(OkHttpClient client, MockWebServer server, String path)
      throws IOException {
    try (Response response = client.newCall(
        new Request.Builder().url(server.url(path)).build()).execute()) {
      // Returns status and body as one string, e.g. "200 fresh"; try-with-resources closes the
      // response.
      return response.code() + " " + response.body().string();
    }
  }

  @Test public void httpClientServesFromCacheWhileFreshOrOffline() throws Exception {
    MockWebServer server = new MockWebServer();
    // A Date header one hour old makes the cached copy stale for this client.
    String hourAgo = HttpDate.format(new Date(System.currentTimeMillis() - 60 * 60 * 1000L));
    server.enqueue(new MockResponse().setBody("fresh"));
    server.enqueue(new MockResponse().setBody("old").setHeader("Date", hourAgo));
    server.enqueue(new MockResponse().setBody("old again").setHeader("Date", hourAgo));
    server.start();
    OkHttpClient client = MyApplication.createHttpClient();
    assertEquals(10000, client.connectTimeoutMillis());
    assertEquals(5000, client.readTimeoutMillis());

    assertEquals("200 fresh", get(client, server, "/fresh"));
    // Answered from cache: the second queued response is not used here.
    assertEquals("200 fresh", get(client, server, "/fresh"));
    assertEquals("200 old", get(client, server, "/stale"));
    // The stale entry is fetched again and replaced by the third queued answer.
    assertEquals("200 old again", get(client, server, "/stale"));
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setActiveNetworkInfo(null);
    // With no active network, the stale cached copy is returned instead of a request.
    assertEquals("200 old again", get(client, server, "/stale"));
    // Offline with nothing cached for /never, the call gets 504 without reaching the server.
    assertEquals(504, Integer.parseInt(get(client, server, "/never").split(" ")[0]));
    // Three requests: /fresh once and /stale twice.
    assertEquals(3, server.getRequestCount());
    // The first recorded request, /fresh, shows the headers the client adds to every call.
    okhttp3.mockwebserver.RecordedRequest request = server.takeRequest();
    assertEquals("com.hersecret.finddifference", request.getHeader("X-App-Package"));
    assertEquals("1", request.getHeader("X-App-Version"));
  }

  @Test public void noCacheClientAlwaysAsksTheServer() throws Exception {
    MockWebServer server = new MockWebServer();
    server.enqueue(new MockResponse().setBody("one"));
    server.enqueue(new MockResponse().setBody("two"));
    server.start();
    OkHttpClient client = MyApplication.createNoCacheHttpClient();
    assertEquals("200 one", get(client, server, "/fresh"));
    // Each call reaches the server, so the second gets the second queued body.
    assertEquals("200 two", get(client, server, "/fresh"));
    assertEquals(60000, client.connectTimeoutMillis());
    assertEquals(60000, client.readTimeoutMillis());
    assertEquals(60000, client.writeTimeoutMillis());
  }
}
