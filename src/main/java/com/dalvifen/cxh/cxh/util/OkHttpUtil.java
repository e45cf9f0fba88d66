/*
 * Sends form-encoded POST or query-string GET requests to paths under the app's base URL and hands
 * the parsed reply to a screen's resultOnActivity, along with the caller's request code. Every
 * public method follows the same path. If both network checks fail, it reports null at once on the
 * calling thread. Otherwise it builds a fresh client with an eight-second connect timeout,
 * enqueues the call, and in the asynchronous callback turns the body into an object with Gson. A
 * failed call, an HTML page or unparsable text all arrive as null, so each receiver must accept
 * null for any code.
 */
package com.dalvifen.cxh.cxh.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseActivity;
import com.dalvifen.cxh.cxh.base.BaseActivityOfWelcome;
import com.dalvifen.cxh.cxh.base.BaseFragmentActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stateless helper: nothing is shared between calls, and each call builds and drops its own
 * OkHttpClient.
 */
public class OkHttpUtil {
    /**
     * POST for a single object, reported to a BaseActivity. The runtime class of obj is the parse
     * target, so obj is only a sample instance whose fields are never read; code is passed back
     * unchanged so one screen can tell its requests apart.
     */
    public static void activityObjHttpService(String[] key, ArrayList<Object> data, String url, final Object obj, final int code, final BaseActivity activity) {

        // The request goes ahead if either check reports a network; only when both say no does the
        // caller get null, synchronously and before this method returns.
        if (!Util.isNetworkAvailable(activity) && !Util.isNetworkConnected(activity)) {
            activity.resultOnActivity(null, code);
        } else {
            // 获取OkHttpClient对象
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Only the connect timeout is set here; read and write timeouts keep OkHttp's
            // defaults.
            OkHttpClient okHttpClient = builder.connectTimeout(8, TimeUnit.SECONDS).build();
            // post请求的URL
            String urls = Util.getXmlString(activity, R.string.baseUrl) + url;

            // Pairs key[x] with data.get(x), so data must hold at least key.length entries or get
            // throws before any request is sent; extra entries in data are ignored.
            FormBody.Builder formBody = new FormBody.Builder();

            // With either array missing the form is sent with no fields rather than skipped.
            if (key != null && data != null) {
                for (int x = 0; x < key.length; x++) {
                    // Values go through toString, so a null element in data throws a
                    // NullPointerException here.
                    formBody.add(key[x], data.get(x).toString());
                }

            }
            // FormBody URL-encodes names and values; with key {"id","page"} and data [5, 2] the
            // body is id=5&page=2.
            RequestBody formBodys = formBody.build();
            // 获取Request对象
            Request request = new Request.Builder().url(urls).post(formBodys).build();
            // 使用Request对象构建Call对象
            okHttpClient.newCall(request).enqueue(new Callback() {

                // Callbacks from enqueue run on an OkHttp worker thread, so resultOnActivity is
                // reached off the main thread in this and the response branch.
                @Override
                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    // Gson returns null for a null string, so a transport failure is reported as a
                    // null object, the same as the offline case.
                    Object objs = gson.fromJson(requestStr, obj.getClass());
                    // Skips delivery when the screen is already closing, so a late reply does not
                    // reach a finished activity.
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Prints the success flag only; a non-2xx status is not rejected and its body
                    // is still parsed below.
                    System.out.print(response.isSuccessful());
                    // string() reads the whole body into memory and closes it, so the body cannot
                    // be read a second time.
                    String requestStr = response.body().string();
                    // 返回HTML页面时视为无数据
                    if (requestStr != null && requestStr.length() != 0 && requestStr.length() > 6 && requestStr.indexOf("<html>") != -1) {
                        // Any body longer than six characters that contains "<html>" is dropped;
                        // for example a proxy error page "<html><body>502</body></html>" becomes
                        // null, while "[]" is kept and parsed as JSON.
                        requestStr = null;
                    }
                    // Uses the catching helper below, unlike onFailure, so malformed JSON yields
                    // null instead of an exception escaping the callback.
                    Object objs = fromJson(requestStr, obj.getClass());
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }
            });

        }
    }

    /**
     * Same POST flow as the BaseActivity overload above, chosen by overload resolution when the
     * caller is a BaseActivityOfWelcome.
     */
    public static void activityObjHttpService(String[] key, ArrayList<Object> data, String url, final Object obj, final int code, final BaseActivityOfWelcome activity) {

        if (!Util.isNetworkAvailable(activity) && !Util.isNetworkConnected(activity)) {
            activity.resultOnActivity(null, code);
        } else {
            // 获取OkHttpClient对象
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder.connectTimeout(8, TimeUnit.SECONDS).build();
            // post请求的URL
            String urls = Util.getXmlString(activity, R.string.baseUrl) + url;

            FormBody.Builder formBody = new FormBody.Builder();

            if (key != null && data != null) {
                for (int x = 0; x < key.length; x++) {
                    formBody.add(key[x], data.get(x).toString());
                }

            }
            RequestBody formBodys = formBody.build();
            // 获取Request对象
            Request request = new Request.Builder().url(urls).post(formBodys).build();
            // 使用Request对象构建Call对象
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    Object objs = gson.fromJson(requestStr, obj.getClass());
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.print(response.isSuccessful());
                    String requestStr = response.body().string();
                    // 返回HTML页面时视为无数据
                    if (requestStr != null && requestStr.length() != 0 && requestStr.length() > 6 && requestStr.indexOf("<html>") != -1) {
                        requestStr = null;
                    }
                    Object objs = fromJson(requestStr, obj.getClass());
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }
            });

        }
    }

    /**
     * GET for a single object: the pairs go into the query string instead of a form body, and the
     * parsing and delivery match the POST version.
     */
    public static void activityObjHttpServiceGet(String[] key, ArrayList<Object> data, String url, final Object obj, final int code, final BaseActivity activity) {

        if (!Util.isNetworkAvailable(activity) && !Util.isNetworkConnected(activity)) {
            activity.resultOnActivity(null, code);
        } else {
            // 获取OkHttpClient对象
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder.connectTimeout(8, TimeUnit.SECONDS).build();
            // The base URL resource and url are joined with no separator added, so url must carry
            // any leading slash it needs.
            String urls = Util.getXmlString(activity, R.string.baseUrl) + url;

            if (key != null && data != null) {
                // The "?" is added only when both arrays are present, so with no parameters the
                // URL is base plus path alone.
                urls += "?";
                for (int x = 0; x < key.length; x++) {
                    // Values are concatenated as-is, each followed by "&": key {"id","page"}, data
                    // [5, 2], url "/list" gives base + "/list?id=5&page=2&". Values are not
                    // URL-encoded here, and a null element appears as the text null.
                    urls += key[x] + "=" + data.get(x) + "&";
                }

            }
            // 获取Request对象
            Request request = new Request.Builder().url(urls).get().build();
            // 使用Request对象构建Call对象
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    Object objs = gson.fromJson(requestStr, obj.getClass());
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.print(response.isSuccessful());
                    String requestStr = response.body().string();
                    // 返回HTML页面时视为无数据
                    if (requestStr != null && requestStr.length() != 0 && requestStr.length() > 6 && requestStr.indexOf("<html>") != -1) {
                        requestStr = null;
                    }
                    Object objs = fromJson(requestStr, obj.getClass());
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }
            });

        }
    }

    /**
     * POST variant for lists or generic results: obj must itself be a java.lang.reflect.Type,
     * since the callbacks cast it, and passing an ordinary instance throws ClassCastException on
     * the worker thread.
     */
    public static void activityListHttpService(String[] key, ArrayList<Object> data, String url, final Object obj, final int code, final BaseActivity activity) {
        if (!Util.isNetworkAvailable(activity) && !Util.isNetworkConnected(activity)) {
            activity.resultOnActivity(null, code);
        } else {
            // 获取OkHttpClient对象
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder.connectTimeout(8, TimeUnit.SECONDS).build();
            // post请求的URL
            String urls = Util.getXmlString(activity, R.string.baseUrl) + url;

            FormBody.Builder formBody = new FormBody.Builder();

            if (key != null && data != null) {
                for (int x = 0; x < key.length; x++) {
                    formBody.add(key[x], data.get(x).toString());
                }

            }
            RequestBody formBodys = formBody.build();
            // 获取Request对象
            Request request = new Request.Builder().url(urls).post(formBodys).build();
            // 使用Request对象构建Call对象
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    // The cast runs even though the string is null, so a non-Type obj fails here
                    // too rather than yielding null.
                    Object objs = gson.fromJson(requestStr, (Type) obj);
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.print(response.isSuccessful());
                    String requestStr = response.body().string();
                    // 返回HTML页面时视为无数据
                    if (requestStr != null && requestStr.length() != 0 && requestStr.length() > 6 && requestStr.indexOf("<html>") != -1) {
                        requestStr = null;
                    }
                    // Parses against the full Type held in obj, so element types of a generic list
                    // are kept, which getClass on an instance could not supply.
                    Object objs = fromJson(requestStr, (Type) obj);
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }
            });

        }
    }

    /**
     * GET counterpart of the list variant: query string built as in activityObjHttpServiceGet,
     * parse target taken from obj cast to Type.
     */
    public static void activityListHttpServiceGet(String[] key, ArrayList<Object> data, String url, final Object obj, final int code, final BaseActivity activity) {
        if (!Util.isNetworkAvailable(activity) && !Util.isNetworkConnected(activity)) {
            activity.resultOnActivity(null, code);
        } else {
            // 获取OkHttpClient对象
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder.connectTimeout(8, TimeUnit.SECONDS).build();
            String urls = Util.getXmlString(activity, R.string.baseUrl) + url;

            if (key != null && data != null) {
                urls += "?";
                for (int x = 0; x < key.length; x++) {
                    urls += key[x] + "=" + data.get(x) + "&";
                }

            }
            // 获取Request对象
            Request request = new Request.Builder().url(urls).get().build();
            // 使用Request对象构建Call对象
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    Object objs = gson.fromJson(requestStr, (Type) obj);
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.print(response.isSuccessful());
                    String requestStr = response.body().string();
                    // 返回HTML页面时视为无数据
                    if (requestStr != null && requestStr.length() != 0 && requestStr.length() > 6 && requestStr.indexOf("<html>") != -1) {
                        requestStr = null;
                    }
                    Object objs = fromJson(requestStr, (Type) obj);
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }
            });

        }
    }

    /**
     * Single-object POST for a BaseFragmentActivity, following the same steps as
     * activityObjHttpService with the fragment activity supplying the context, network checks and
     * the result sink.
     */
    public static void fragmentActivityObjHttpService(String[] key, ArrayList<Object> data, String url, final Object obj, final int code, final BaseFragmentActivity activity) {

        if (!Util.isNetworkAvailable(activity) && !Util.isNetworkConnected(activity)) {
            activity.resultOnActivity(null, code);
        } else {
            // 获取OkHttpClient对象
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder.connectTimeout(8, TimeUnit.SECONDS).build();
            // post请求的URL
            String urls = Util.getXmlString(activity, R.string.baseUrl) + url;

            FormBody.Builder formBody = new FormBody.Builder();

            if (key != null && data != null) {
                for (int x = 0; x < key.length; x++) {
                    formBody.add(key[x], data.get(x).toString());
                }

            }
            RequestBody formBodys = formBody.build();
            // 获取Request对象
            Request request = new Request.Builder().url(urls).post(formBodys).build();
            // 使用Request对象构建Call对象
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    Object objs = gson.fromJson(requestStr, obj.getClass());
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.print(response.isSuccessful());
                    String requestStr = response.body().string();
                    // 返回HTML页面时视为无数据
                    if (requestStr != null && requestStr.length() != 0 && requestStr.length() > 6 && requestStr.indexOf("<html>") != -1) {
                        requestStr = null;
                    }
                    Object objs = fromJson(requestStr, obj.getClass());
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }
            });

        }
    }

    /**
     * Single-object GET for a BaseFragmentActivity; there is no list variant for this screen type.
     */
    public static void fragmentActivityObjHttpServiceGet(String[] key, ArrayList<Object> data, String url, final Object obj, final int code, final BaseFragmentActivity activity) {
        if (!Util.isNetworkAvailable(activity) && !Util.isNetworkConnected(activity)) {
            activity.resultOnActivity(null, code);
        } else {
            // 获取OkHttpClient对象
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder.connectTimeout(8, TimeUnit.SECONDS).build();
            String urls = Util.getXmlString(activity, R.string.baseUrl) + url;

            if (key != null && data != null) {
                // Same trailing-"&" query building as the other GET methods; an empty key array
                // still leaves a bare "?" on the URL.
                urls += "?";
                for (int x = 0; x < key.length; x++) {
                    urls += key[x] + "=" + data.get(x) + "&";
                }

            }
            // 获取Request对象
            Request request = new Request.Builder().url(urls).get().build();
            // 使用Request对象构建Call对象
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    Object objs = gson.fromJson(requestStr, obj.getClass());
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.print(response.isSuccessful());
                    String requestStr = response.body().string();
                    // 返回HTML页面时视为无数据
                    if (requestStr != null && requestStr.length() != 0 && requestStr.length() > 6 && requestStr.indexOf("<html>") != -1) {
                        requestStr = null;
                    }
                    Object objs = fromJson(requestStr, obj.getClass());
                    if (!activity.isFinishing()) {
                        activity.resultOnActivity(objs, code);
                    }

                }
            });

        }
    }

    /**
     * 解析应答；无法解析的（如纯文字的错误）与HTML页面一样视为无数据，返回null
     */
    static Object fromJson(String requestStr, Type type) {
        // A null requestStr, as set for HTML pages, makes Gson return null without throwing.
        try {
            return new Gson().fromJson(requestStr, type);
        } catch (JsonParseException e) {
            // Only JsonParseException and its subclasses are turned into null; any other runtime
            // exception from Gson still propagates to the OkHttp callback.
            return null;
        }
    }

}
