/*
 * Signs and sends requests to the open API and obtains the access token that each request needs.
 * The constructor copies the app id, secret, host and version path from LanguageConfig and its
 * auth session, and takes that session's TokenHolder, so both share token state. doRequest sends
 * query parameters, and getWithQuery sends a JSON body plus a query string. Both first obtain a
 * token, from fetchAccessToken when no platform id is configured and from fetchPlatformToken
 * otherwise. They then add device and app fields, the token, a timestamp, the region and a
 * signature, and send through HttpWorker. A TOKEN_INVALID reply clears the token and reissues the
 * same call, which fetches a token again.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.auth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.LanguageConfig;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppUtils;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResultCodes;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.AccessToken;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.ThirdPartyAccessToken;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.json.parse.JsonEncoder;
import com.ixdetec.bqmmplugin.rc.sop.api.parse.ResponseParser;
import com.ixdetec.bqmmplugin.rc.sop.error.ApiException;
import com.ixdetec.bqmmplugin.rc.sop.log.IconPathResolver;
import com.ixdetec.bqmmplugin.rc.sop.log.SopUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 和服务器交互的核心类，根据用户传入的具体API的参数签名后，请求网络，获取返回的数据
 */
public class OpenApiClient {

    private String host;
    private String path;

    private String appId;
    private String secret;

    private HttpWorker httpWorker = HttpWorker.getInstance();

    /**
     * All settings are read once, at construction, so LanguageConfig must already hold its app id,
     * secret and auth session. Later changes there are not seen by an existing client.
     */
    public OpenApiClient() {
        initConfig();
    }

    private void initConfig() {
        setAppId(LanguageConfig.getAppId());
        setSecret(LanguageConfig.getAppSecret());
        setHost(LanguageConfig.getAuthSession().getHost());
        // The session's version, for example "v1", becomes the path segment between the host and
        // every request URI.
        setPath(LanguageConfig.getAuthSession().getVersion());
        setTokenHolder(LanguageConfig.getAuthSession().getTokenHolder());
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    /**
     * Holds the reference passed to setTokenHolder. initConfig passes the auth session's holder,
     * so saving and clearing here act on that holder.
     */
    private AuthSession.TokenHolder tokenHolder;

    public String getRegion() {
        return LanguageConfig.getRegion();
    }

    public void setTokenHolder(AuthSession.TokenHolder tokenHolder) {
        this.tokenHolder = tokenHolder;
    }

    /**
     * Joins the host (with a leading "https:" turned into "http:"), "/", the version path, the
     * request URI and the query built from params, then hashes that string and upper-cases the
     * result. The scheme change makes the signature independent of the host's scheme. Callers put
     * access_token, timestamp and region into params before calling this, and add "signature"
     * afterwards, so the signature never covers itself.
     */
    protected String sign(String requestUri, Map<String, String> params) {
        String url = getHost().replaceAll("^https:", "http:") + "/" + getPath() + requestUri + SopUtils.buildQuery(params, true);
        return IconPathResolver.hash(url).toUpperCase();
    }

    /**
     * If the holder has an unexpired token, the callback is called at once on the caller's thread.
     * Otherwise this requests {host}/{path}/token with op=refresh, appid and secret. A success
     * code saves the new token and passes it on. A non-success code passes "", so the request
     * still goes out with an empty token. An empty body, a reply without a code, or missing token
     * fields end in onError.
     */
    public void fetchAccessToken(final TokenCallback callback) {
        String token = tokenHolder.getToken();
        if (null != token) {
            callback.onToken(token);
            return;
        }
        try {
            String tokenUrl = getHost() + "/" + getPath()
                    + "/token";

            Map<String, String> params = new HashMap<>();
            params.put("op", "refresh");
            params.put("appid", appId);
            params.put("secret", secret);

            httpWorker.requestWithParams(tokenUrl, params, new HttpWorker.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    if (SopUtils.isEmpty(response)) {
                        callback.onError(new ApiException("Grant AccessToken failed."));
                        return;
                    }

                    try {
                        String access_token = null;
                        HttpResult result = ResponseParser.parseResponse(response);
                        // A reply that parses to null, or that carries no code, counts as a failed
                        // grant.
                        if (result == null || result.getCode() == null) {
                            callback.onError(new ApiException("Grant AccessToken failed."));
                            return;
                        }
                        if (result.getCode() == ResultCodes.SUCCESS) {
                            // parseAccessToken returns null when the reply has no nested "data"
                            // object. That case, like an empty token string, is reported as a
                            // failed grant.
                            AccessToken accessToken = parseAccessToken(result.getData());
                            if (accessToken != null && !accessToken.getAccessToken().isEmpty() && null != accessToken.getExpiresIn()) {
                                tokenHolder.saveToken(accessToken.getAccessToken(), accessToken.getExpiresIn());
                                access_token = accessToken.getAccessToken();
                            } else {
                                callback.onError(new ApiException("Grant AccessToken failed."));
                                return;
                            }
                        } else {
                            // 如果返回的code异常使用空token
                            access_token = "";
                        }
                        callback.onToken(access_token);
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });

        } catch (Exception e) {
            // Errors raised while queuing the request, such as a task rejected by a full pool, are
            // reported through the callback.
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Platform variant of the token fetch. The cache is used only when both a token and a saved
     * app id are present. Otherwise this requests {host}/{path}/token/platform with platform_id
     * and n_key, saves the token with its expiry and the returned app id, and passes the token and
     * app id on. Unlike fetchAccessToken, a non-success code skips the saving branch and reaches
     * onToken with both values null.
     */
    public void fetchPlatformToken(String platformId, String nKey, final PlatformTokenCallback callback) {
        String token = tokenHolder.getToken();
        // 多语言平台鉴权， token与appId都有效才认为缓存数据可以
        // The cached path uses the app id saved from the last platform token. This also
        // overwrites the field, so later fetchAccessToken calls send that id.
        String savedAppId = AppPreferences.getInstance().getAppId();
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(savedAppId)) {
            appId = savedAppId;
            callback.onToken(token, appId);
            return;
        }
        try {
            String tokenUrl = getHost() + "/" + getPath()
                    + "/token/platform";

            Map<String, String> params = new HashMap<>();
            params.put("platform_id", platformId);
            params.put("n_key", nKey);

            httpWorker.requestWithParams(tokenUrl, params, new HttpWorker.HttpCallback() {
                @Override
                public void onResponse(String response) {
                    if (SopUtils.isEmpty(response)) {
                        callback.onError(new ApiException("Grant AccessToken failed."));
                        return;
                    }

                    try {
                        String access_token = null;
                        String accessAppId = null;
                        HttpResult result = ResponseParser.parseResponse(response);
                        if (result == null || result.getCode() == null) {
                            callback.onError(new ApiException("Grant AccessToken failed."));
                            return;
                        }
                        if (result.getCode() == ResultCodes.SUCCESS) {
                            ThirdPartyAccessToken accessToken = parseThirdPartyToken(result.getData());
                            if (accessToken != null && !accessToken.getAccessToken().isEmpty() && null != accessToken.getExpiresIn()) {
                                tokenHolder.saveToken(accessToken.getAccessToken(), accessToken.getExpiresIn());
                                access_token = accessToken.getAccessToken();
                                accessAppId = accessToken.getAppId();
                                // 存储appId
                                AppPreferences.getInstance().saveAppId(accessAppId);
                            } else {
                                callback.onError(new ApiException("Grant AccessToken failed."));
                                return;
                            }
                        }
                        // 如果返回的code异常使用空token
                        callback.onToken(access_token, accessAppId);
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * Sends a parameter-only request to requestUri, starting from an empty parameter map.
     */
    public void get(String requestUri, ResponseCallback callback) {
        doRequest(requestUri, new HashMap<String, String>(), callback);
    }

    /**
     * The path is appended to {host}/{path}. params is filled in place with the added fields, so
     * the caller's map is changed. The token source depends only on whether LanguageConfig has a
     * platform id.
     */
    protected void doRequest(final String path, final Map<String, String> params, final ResponseCallback callback) {
        if (TextUtils.isEmpty(LanguageConfig.getPlatformId())) {
            fetchAccessToken(new TokenCallback() {
                @Override
                public void onToken(String accessToken) {
                    // This copy is taken before any field is added. A retry after TOKEN_INVALID
                    // therefore starts from the caller's own parameters and adds a fresh token,
                    // timestamp and signature instead of resending the old ones.
                    final Map<String, String> map = new HashMap<>();
                    map.putAll(params);
                    params.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    params.put("device_no", LanguageConfig.getDeviceNo());
                    params.put("os", LanguageConfig.getOs());
                    params.put("app_id", LanguageConfig.getAppId());
                    params.put("sdk_version", BQMMConstant.SDK_VERSION);
                    params.put("app_name", AppUtils.getAppName(BQMM.getInstance().getApplicationContext()));
                    params.put("package_name", BQMM.getInstance().getApplicationContext().getPackageName());
                    // 多语言产品渠道标示
                    if (!SopUtils.isEmpty(LanguageConfig.getProvider())) {
                        params.put("provider", LanguageConfig.getProvider());
                    }

                    // rc appuid
                    if (!SopUtils.isEmpty(LanguageConfig.getAppUid())) {
                        params.put("app_uid", LanguageConfig.getAppUid());
                    }
                    params.put("access_token", accessToken);
                    // Overwrites the timestamp set above with a newer value. This later value is
                    // the one that is signed and sent.
                    params.put("timestamp", System.currentTimeMillis() + "");

                    params.put("region", getRegion());
                    // Computed last, over every field already in params, including access_token,
                    // timestamp and region.
                    params.put("signature", OpenApiClient.this.sign(path, params));
                    try {

                        String url = getHost() + "/" + getPath() + path;

                        httpWorker.requestWithParams(url, params, new HttpWorker.HttpCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    HttpResult result = ResponseParser.parseResponse(response);
                                    if (result != null && result.getCode() != null) {
                                        // On TOKEN_INVALID the token is cleared and doRequest runs
                                        // again with the copy, which goes back through the token
                                        // fetch. Any other code, success or not, goes to onSuccess
                                        // with the parsed result, so the caller must check the
                                        // code.
                                        if (result.getCode().intValue() == ResultCodes.TOKEN_INVALID.intValue()) {
                                            tokenHolder.clearToken();
                                            doRequest(path, map, callback);
                                            return;
                                        } else {
                                            callback.onSuccess(result);
                                        }
                                    } else {
                                        // A reply that parses to null or has no code is reported
                                        // as an error instead of reaching onSuccess.
                                        callback.onError(new Exception("response is empty"));
                                    }
                                } catch (JSONException e) {
                                    callback.onError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                callback.onError(t);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(e);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        } else {
            // Same flow as above, with two differences: the token comes from fetchPlatformToken,
            // and the timestamp is set only once.
            fetchPlatformToken(LanguageConfig.getPlatformId(), LanguageConfig.getPlatformKey(), new PlatformTokenCallback() {
                @Override
                public void onToken(String accessToken, String appId) {
                    final Map<String, String> map = new HashMap<>();
                    map.putAll(params);
                    params.put("device_no", LanguageConfig.getDeviceNo());
                    params.put("os", LanguageConfig.getOs());
                    params.put("sdk_version", BQMMConstant.SDK_VERSION);

                    params.put("app_name", AppUtils.getAppName(BQMM.getInstance().getApplicationContext()));

                    params.put("package_name", BQMM.getInstance().getApplicationContext().getPackageName());
                    // 多语言产品渠道标示
                    if (!SopUtils.isEmpty(LanguageConfig.getProvider())) {
                        params.put("provider", LanguageConfig.getProvider());
                    }

                    // rc appuid
                    if (!SopUtils.isEmpty(LanguageConfig.getAppUid())) {
                        params.put("app_uid", LanguageConfig.getAppUid());
                    }

                    params.put("access_token", accessToken);

                    // The app id comes from the platform token reply, or from the saved id when
                    // the cached token was used, not from LanguageConfig.
                    params.put("app_id", appId);
                    params.put("timestamp", System.currentTimeMillis() + "");

                    params.put("region", getRegion());
                    params.put("signature", OpenApiClient.this.sign(path, params));

                    String url = getHost() + "/" + getPath() + path;

                    httpWorker.requestWithParams(url, params, new HttpWorker.HttpCallback() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                HttpResult result = ResponseParser.parseResponse(response);
                                if (result != null && result.getCode() != null) {
                                    if (result.getCode().intValue() == ResultCodes.TOKEN_INVALID.intValue()) {
                                        tokenHolder.clearToken();
                                        // The copy taken before any field was added is resent, so
                                        // the retry gets a new platform token and a new signature.
                                        doRequest(path, map, callback);
                                        return;
                                    } else {
                                        callback.onSuccess(result);
                                    }
                                } else {
                                    callback.onError(new Exception("response is empty"));
                                }
                            } catch (JSONException e) {
                                callback.onError(e);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            callback.onError(t);
                        }
                    });
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        }
    }

    /**
     * Exceptions that reach this level are only printed. postJsonWith reports its own failures to
     * the callback.
     */
    public void postJson(String requestUri, Object obj, ResponseCallback callback) {
        try {
            postJsonWith(requestUri, obj, new HashMap<String, String>(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Serializes obj with JsonEncoder and sends it as the request body, with params going into the
     * query string. If encoding fails, the error goes to callback.onError and nothing is sent.
     */
    public void postJsonWith(String requestUri, Object obj, Map<String, String> params, ResponseCallback callback) {
        try {
            getWithQuery(requestUri, JsonEncoder.toJson(obj), params, callback);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(e);
        }
    }

    /**
     * requestBody is sent as the body, while every parameter, including the signature, goes into
     * the query string. A null requestParams becomes a new empty map. A map that is passed in is
     * filled in place.
     */
    protected void getWithQuery(@NonNull final String path, @NonNull final String requestBody, @Nullable Map<String, String> requestParams, @NonNull final ResponseCallback callback) {
        final Map<String, String> reqParams = requestParams == null ? new HashMap<String, String>() : requestParams;
        if (TextUtils.isEmpty(LanguageConfig.getPlatformId())) {
            fetchAccessToken(new TokenCallback() {
                @Override
                public void onToken(String accessToken) {
                    final Map<String, String> map = new HashMap<>();
                    reqParams.put("timestamp", String.valueOf(System.currentTimeMillis()));
                    reqParams.put("device_no", LanguageConfig.getDeviceNo());
                    reqParams.put("os", LanguageConfig.getOs());
                    reqParams.put("app_id", LanguageConfig.getAppId());
                    reqParams.put("sdk_version", BQMMConstant.SDK_VERSION);
                    reqParams.put("app_name", AppUtils.getAppName(BQMM.getInstance().getApplicationContext()));

                    reqParams.put("package_name", BQMM.getInstance().getApplicationContext().getPackageName());

                    if (!SopUtils.isEmpty(LanguageConfig.getProvider())) {
                        reqParams.put("provider", LanguageConfig.getProvider());
                    }

                    if (!SopUtils.isEmpty(LanguageConfig.getAppUid())) {
                        reqParams.put("app_uid", LanguageConfig.getAppUid());
                    }
                    // This copy is taken after the device and app fields but before the token,
                    // timestamp, region and signature. A retry therefore keeps the copied fields
                    // and adds new values for the token-dependent ones.
                    map.putAll(reqParams);
                    reqParams.put("access_token", accessToken);
                    reqParams.put("timestamp", System.currentTimeMillis() + "");

                    reqParams.put("region", getRegion());

                    reqParams.put("signature", sign(path, reqParams));
                    try {

                        String url = getHost() + "/" + getPath() + path;
                        // The URL gets "?" followed by the query built from reqParams, and the
                        // JSON body is sent separately through requestWithBody.
                        httpWorker.requestWithBody(url + "?" + SopUtils.buildQuery(reqParams), requestBody, new HttpWorker.HttpCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    HttpResult result = ResponseParser.parseResponse(response);
                                    if (result != null && result.getCode() != null) {
                                        if (result.getCode() == ResultCodes.TOKEN_INVALID.intValue()) {
                                            tokenHolder.clearToken();
                                            // The retry resends the same body with the copied
                                            // parameters, so a fresh token and a fresh signature
                                            // are added.
                                            getWithQuery(path, requestBody, map, callback);
                                            return;
                                        } else {
                                            callback.onSuccess(result);
                                        }
                                    } else {
                                        callback.onError(new Exception("response is empty"));
                                    }
                                } catch (JSONException e) {
                                    callback.onError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                callback.onError(t);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(e);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        } else {
            fetchPlatformToken(LanguageConfig.getPlatformId(), LanguageConfig.getPlatformKey(), new PlatformTokenCallback() {
                @Override
                public void onToken(String accessToken, String appId) {
                    final Map<String, String> map = new HashMap<>();
                    // In this branch the copy is taken before any field is added, so a retry
                    // starts from the caller's own parameters.
                    map.putAll(reqParams);
                    reqParams.put("device_no", LanguageConfig.getDeviceNo());
                    reqParams.put("os", LanguageConfig.getOs());
                    reqParams.put("sdk_version", BQMMConstant.SDK_VERSION);

                    String appName = AppUtils.getAppName(BQMM.getInstance().getApplicationContext());
                    // In this branch, app_name is added only when AppUtils returns a non-null
                    // name.
                    if (null != appName)
                        reqParams.put("app_name", appName);

                    reqParams.put("package_name", BQMM.getInstance().getApplicationContext().getPackageName());
                    // 多语言产品渠道标示
                    if (!SopUtils.isEmpty(LanguageConfig.getProvider())) {
                        reqParams.put("provider", LanguageConfig.getProvider());
                    }

                    // rc appuid
                    if (!SopUtils.isEmpty(LanguageConfig.getAppUid())) {
                        reqParams.put("app_uid", LanguageConfig.getAppUid());
                    }

                    reqParams.put("access_token", accessToken);

                    reqParams.put("app_id", appId);
                    reqParams.put("timestamp", System.currentTimeMillis() + "");

                    reqParams.put("region", getRegion());

                    reqParams.put("signature", sign(path, reqParams));
                    try {

                        String url = getHost() + "/" + getPath() + path;
                        httpWorker.requestWithBody(url + "?" + SopUtils.buildQuery(reqParams), requestBody, new HttpWorker.HttpCallback() {
                            @Override
                            public void onResponse(String response) {
                                try {
                                    HttpResult result = ResponseParser.parseResponse(response);
                                    if (result != null && result.getCode() != null) {
                                        if (result.getCode().intValue() == ResultCodes.TOKEN_INVALID.intValue()) {
                                            tokenHolder.clearToken();
                                            getWithQuery(path, requestBody, map, callback);
                                            return;
                                        } else {
                                            callback.onSuccess(result);
                                        }
                                    } else {
                                        callback.onError(new Exception("response is empty"));
                                    }
                                } catch (JSONException e) {
                                    callback.onError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                callback.onError(t);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(e);
                    }
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        }
    }

    /**
     * Parses data as JSON and reads access_token and expires_in from its nested "data" object.
     * Returns null when that key is absent or JSON null. Throws JSONException when either field is
     * missing or has the wrong type, and the token fetch reports that through onError.
     */
    private AccessToken parseAccessToken(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject.isNull("data"))
            return null;
        jsonObject = jsonObject.getJSONObject("data");
        AccessToken accessToken = new AccessToken();
        accessToken.setAccessToken(jsonObject.getString("access_token"));
        accessToken.setExpiresIn(jsonObject.getInt("expires_in"));
        return accessToken;
    }

    /**
     * Same as parseAccessToken, but app_id and app_secret must also be present in the nested
     * object, or a JSONException is thrown.
     */
    private ThirdPartyAccessToken parseThirdPartyToken(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        if (jsonObject.isNull("data"))
            return null;
        jsonObject = jsonObject.getJSONObject("data");
        ThirdPartyAccessToken accessToken = new ThirdPartyAccessToken();
        accessToken.setAccessToken(jsonObject.getString("access_token"));
        accessToken.setExpiresIn(jsonObject.getInt("expires_in"));

        accessToken.setAppId(jsonObject.getString("app_id"));
        accessToken.setAppSecret(jsonObject.getString("app_secret"));
        return accessToken;
    }
}
