/*
 * Sends a POST form or a GET query to a base URL read from a string resource plus a relative path,
 * using OkHttp's asynchronous enqueue. Each response body is parsed by OkHttpUtil.fromJson, and
 * the result goes to BaseFragment.resultOnActivity along with the caller's code. The two "Obj"
 * methods target the runtime class of a sample object; the two "List" methods treat obj itself as
 * a reflect Type. Every method first checks connectivity, and each call builds its own client with
 * an eight-second connect timeout.
 */
package com.dalvifen.cxh.cxh.util;

import com.google.gson.Gson;
import com.dalvifen.cxh.cxh.R;
import com.dalvifen.cxh.cxh.base.BaseFragment;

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
 * Stateless static helpers with no shared fields. The four methods differ only in HTTP verb and in
 * how the target type is taken from obj.
 */
public class OkHttpFragmentUtil {
    /**
     * 向后台传递数据并返回一个Activity的接口
     * ps:
     * 1.如果发生异常或请求数据为空向Activity传递一个null
     * 2.传递的类型为obj类型
     * 3.如果要使用Post运行方法，要在方法中实现返回activity
     *
     * @param key      传递的key
     * @param data     传递的值
     * @param url      请求连接
     * @param obj      封装的类
     * @param code     回调标识
     * @param fragment 实现接口的fragment
     */
    public static void activityObjHttpService(final String[] key, final ArrayList<Object> data, final String url, final Object obj, final int code, final BaseFragment fragment) {
        // Either check passing is enough to send. If both fail, the else branch reports null
        // straight away on the calling thread, without touching the network.
        if (Util.isNetworkAvailable(fragment.getContext()) || Util.isNetworkConnected(fragment.getContext())) {
            // A new client is built on every call, and only the connect timeout is set. Read and
            // write timeouts keep OkHttp's defaults.
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .build();
            // The base and url are joined with no separator handling, so url must supply any slash
            // the base lacks.
            String urls =Util.getXmlString(fragment.getContext(), R.string.baseUrl)+url;
            FormBody.Builder formBody = new FormBody.Builder();
            // Keys and values are paired by index. data needs at least key.length entries, and
            // each entry needs a non-null toString. If either array is null, the POST goes out
            // with an empty form.
            if (key != null && data != null) {
                for (int x = 0; x < key.length; x++) {
                    formBody.add(key[x], data.get(x).toString());
                }
            }
            RequestBody formBodys = formBody.build();
            Request request = new Request.Builder()
                    .url(urls)
                    .post(formBodys)
                    .build();
            Call call = okHttpClient.newCall(request);
            // enqueue returns at once. Both callbacks run later on an OkHttp worker thread, not
            // the caller's thread, so resultOnActivity must not assume it is on the UI thread.
            call.enqueue(new Callback() {
                @Override

                public void onFailure(Call call, IOException e) {
                    // A failed request is mapped to parsing a null string. Gson returns null for
                    // null input, so the fragment receives null with the same code.
                    String requestStr = null;
                    Gson gson = new Gson();
                    Object objs = gson.fromJson(requestStr, obj.getClass());
                    fragment.resultOnActivity(objs, code);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.print(response.isSuccessful());
                    // string() reads the whole body into memory and closes it.
                    String requestStr = response.body().string();
                    if (requestStr == null || requestStr.length() == 0)
                        requestStr = null;
                    // Only bodies longer than six characters, the length of "<html>", are
                    // searched. A match anywhere, such as in an HTML error page, turns the body
                    // into null before parsing.
                    if (requestStr != null && requestStr.length() > 6) {
                        if (requestStr.indexOf("<html>") != -1)
                            requestStr = null;
                    }
                    // obj is only a sample instance, and its runtime class is the parse target.
                    // For example, passing new Foo() asks for a Foo.
                    Object objs = OkHttpUtil.fromJson(requestStr, obj.getClass());
                    // The same code passed in comes back here, which lets one fragment tell apart
                    // several requests it has in flight.
                    fragment.resultOnActivity(objs, code);

                }
            });
        } else {
            fragment.resultOnActivity(null, code);
        }
    }
    /**
     * This GET variant has the same contract as the POST one above. Parameters go into the query
     * string instead of a form body, and results are still parsed into obj's runtime class.
     */
    public static void activityObjHttpServiceGet(final String[] key, final ArrayList<Object> data, final String url, final Object obj, final int code, final BaseFragment fragment) {
        if (Util.isNetworkAvailable(fragment.getContext()) || Util.isNetworkConnected(fragment.getContext())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .build();
            String urls = Util.getXmlString(fragment.getContext(), R.string.baseUrl)+url;
            if (key != null && data != null) {
                // The '?' is always added, so url should not already carry a query of its own.
                urls += "?";
                for (int x = 0; x < key.length; x++) {
                    // Values are concatenated without URL encoding, and a null becomes the text
                    // "null". For example, keys {"id","page"} with data [5,2] give
                    // base+url+"?id=5&page=2&", with a trailing '&'.
                    urls += key[x] + "=" + data.get(x) + "&";
                }
            }
            Request request = new Request.Builder()
                    .url(urls)
                    .get()
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override

                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    Object objs = gson.fromJson(requestStr, obj.getClass());
                    fragment.resultOnActivity(objs, code);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // isSuccessful is only printed. Non-2xx responses still have their bodies
                    // parsed like successful ones.
                    System.out.print(response.isSuccessful());
                    String requestStr = response.body().string();
                    if (requestStr == null || requestStr.length() == 0)
                        requestStr = null;
                    if (requestStr != null && requestStr.length() > 6) {
                        if (requestStr.indexOf("<html>") != -1)
                            requestStr = null;
                    }
                    Object objs = OkHttpUtil.fromJson(requestStr, obj.getClass());
                    fragment.resultOnActivity(objs, code);

                }
            });
        } else {
            fragment.resultOnActivity(null, code);
        }
    }



    /**
     * 向后台传递数据并返回一个Activity的接口
     * ps:
     * 1.如果发生异常或请求数据为空向Activity传递一个null
     * 2.传递的类型为List类型
     * 3.如果要使用Post运行方法，要在方法中实现返回activity
     *
     * @param key      传递的key
     * @param data     传递的值
     * @param url      请求连接
     * @param obj      封装的类
     * @param code     回调标识码
     * @param fragment 实现接口的fragment
     */
    public static void activityListHttpService(final String[] key, final ArrayList<Object> data, final String url,final Object obj, final int code, final BaseFragment fragment) {
        if (Util.isNetworkAvailable(fragment.getContext()) || Util.isNetworkConnected(fragment.getContext())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .build();
            String urls =Util.getXmlString(fragment.getContext(), R.string.baseUrl)+ url;
            FormBody.Builder formBody = new FormBody.Builder();
            if (key != null && data != null) {
                for (int x = 0; x < key.length; x++) {
                    formBody.add(key[x], data.get(x).toString());
                }
            }
            RequestBody formBodys = formBody.build();
            Request request = new Request.Builder()
                    .url(urls)
                    .post(formBodys)
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override

                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    // This takes the same null path as the Obj variant, but with a Type, so Gson
                    // again yields null for the fragment.
                    Object objs = gson.fromJson(requestStr, (Type) obj);
                    fragment.resultOnActivity(objs, code);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.print(response.isSuccessful());
                    // The body handling matches the other methods: empty text and HTML pages both
                    // become null before parsing.
                    String requestStr = response.body().string();
                    if (requestStr == null || requestStr.length() == 0)
                        requestStr = null;
                    if (requestStr != null && requestStr.length() > 6) {
                        if (requestStr.indexOf("<html>") != -1)
                            requestStr = null;
                    }
                    // The Type form lets generic targets such as a list of beans be parsed, which
                    // a plain getClass() cannot express.
                    Object objs = OkHttpUtil.fromJson(requestStr, (Type) obj);
                    fragment.resultOnActivity(objs, code);

                }
            });
        } else {
            fragment.resultOnActivity(null, code);
        }
    }
    /**
     * This combines the query-string building of the Obj GET variant with Type-based parsing. The
     * same rules on pairing, encoding and the appended '?' apply.
     */
    public static void activityListHttpServiceGet(final String[] key, final ArrayList<Object> data, final String url,final Object obj, final int code, final BaseFragment fragment) {
        if (Util.isNetworkAvailable(fragment.getContext()) || Util.isNetworkConnected(fragment.getContext())) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            OkHttpClient okHttpClient = builder
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .build();
            String urls =Util.getXmlString(fragment.getContext(), R.string.baseUrl)+ url;
            if (key != null && data != null) {
                urls +="?";
                for (int x = 0; x < key.length; x++) {
                    urls +=key[x]+"="+data.get(x)+"&";
                }
            }
            Request request = new Request.Builder()
                    .url(urls)
                    .get()
                    .build();
            Call call = okHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override

                public void onFailure(Call call, IOException e) {
                    String requestStr = null;
                    Gson gson = new Gson();
                    Object objs = gson.fromJson(requestStr, (Type) obj);
                    fragment.resultOnActivity(objs, code);

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    System.out.print(response.isSuccessful());
                    // string() consumes the body, so it can be read only once per response.
                    String requestStr = response.body().string();
                    if (requestStr == null || requestStr.length() == 0)
                        requestStr = null;
                    if (requestStr != null && requestStr.length() > 6) {
                        if (requestStr.indexOf("<html>") != -1)
                            requestStr = null;
                    }
                    // The parsed value, which may be null, is delivered with the caller's code on
                    // the worker thread.
                    Object objs = OkHttpUtil.fromJson(requestStr, (Type) obj);
                    fragment.resultOnActivity(objs, code);

                }
            });
        } else {
            // When offline, null is reported synchronously, before this method returns.
            fragment.resultOnActivity(null, code);
        }
    }


}
