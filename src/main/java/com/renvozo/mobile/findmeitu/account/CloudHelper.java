/*
 * Talks to the cloud account service over HTTPS for login, registration, password reset and the
 * remote find-phone features. Each public method checks its required arguments, fills an EasyMap
 * of form fields (usually version, client id, device id and server language), and sends it through
 * SimpleRequest, nearly always as a POST. Network failures are caught and turned into a localized
 * message string; when no response arrived, that string becomes the message of a plain Exception.
 * Responses then go to one of the process* helpers, which parse the JSON body, turn a positive
 * error_code into InvalidResponseException and build an AccountInfo or a boolean. Some methods
 * hand back the raw body instead. The class keeps no state apart from one shared Random.
 */
package com.renvozo.mobile.findmeitu.account;

import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.mobile.findmeitu.account.utils.CloudCoder;
import com.renvozo.mobile.findmeitu.account.utils.Constants;
import com.renvozo.mobile.findmeitu.account.utils.EasyMap;
import com.renvozo.mobile.findmeitu.account.utils.SimpleRequest;
import com.renvozo.mobile.findmeitu.exception.AccessDeniedException;
import com.renvozo.mobile.findmeitu.exception.GetGraphAuthCodeException;
import com.renvozo.mobile.findmeitu.exception.InvalidCredentialException;
import com.renvozo.mobile.findmeitu.exception.InvalidResponseException;
import com.renvozo.mobile.findmeitu.exception.InvalidUserNameException;
import com.renvozo.mobile.findmeitu.exception.NeedCaptchaException;
import com.renvozo.mobile.findmeitu.exception.NeedVerificationException;
import com.renvozo.mobile.findmeitu.exception.RedirectException;
import com.renvozo.mobile.findmeituphone.R;
import com.renvozo.mobile.findmeituphone.utils.Constant;
import com.renvozo.mobile.findmeituphone.utils.HttpUtils;
import com.renvozo.mobile.findmeituphone.utils.Log;
import com.renvozo.mobile.findmeituphone.utils.Utils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members, and final, so there is nothing to instantiate or extend. Every request
 * method returns only after SimpleRequest finishes, so callers wait for the network round trip.
 */
public final class CloudHelper {
    private static final String TAG = "CloudHelper--->";

    /**
     * Seeded once from System.nanoTime() when the class loads and shared by every generatePassword
     * call, so successive calls continue one random sequence.
     */
    private static final Random RANDOM = new Random(System.nanoTime());


    /**
     * Password login that also sends a captcha answer. It returns the AccountInfo built by
     * processLoginContent, which is null when the body is not valid JSON. It throws
     * GetGraphAuthCodeException when the server reports that a graphic captcha is needed;
     * getGraphAuthCode downloads such an image. The six-argument overload below is the same
     * request without captcha_code.
     */
    public static AccountInfo getServiceTokenByPasswordForFindPhone(String userId, String password,
                                                                    String serviceId,
                                                                    String device,
                                                                    Context context,
                                                                    String device_token, String captcha_code) throws Exception {
        // Both credentials are required. A missing one raises NullPointerException carrying a
        // localized message, so callers can show getMessage() directly.
        if (userId == null || password == null) {
            throw new NullPointerException(context.getString(R.string.findmeitu_code_null_user_password));
        }

        // A null or empty serviceId falls back to "passport" before it is handed to
        // processLoginContent.
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = "passport";
        }
        EasyMap<String, String> params = new EasyMap<>();
        params.easyPut("device_name", Constant.MEITU_MODEL);
        params.easyPut("from", "find_phone");
        // The push token is sent only when the Utils device check passes. Otherwise device_token
        // is an empty string and the phone flag is "0", so the server always receives both keys.
        if (Utils.isMeituPhone(context)) {
            params.easyPut("is_meitu_phone", "1");
            params.easyPut("device_token", device_token);
        } else {
            params.easyPut("is_meitu_phone", "0");
            params.easyPut("device_token", "");
        }
        params.easyPut("client_id", "YOUR_CLIENT_ID");
        params.easyPut("client_secret", "YOUR_CLIENT_SECRET");
        params.easyPut("version", Utils.getVersion(context));
        params.easyPut("device_id", device);
        params.easyPut("username", userId);
        params.easyPut("password", password);
        params.easyPut("captcha_code", captcha_code);
        params.put("language", Utils.getLanguageToServer(context));

        SimpleRequest.StringContent loginContent = null;
        String error = null;
        String errorCode = null;
        // Each failure class maps to its own localized string. SocketTimeoutException and
        // UnknownHostException are not SocketException subclasses, so each needs its own catch,
        // and all specific catches must come before the generic Exception catch that ends the
        // chain.
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/users/login.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (GetGraphAuthCodeException e) {
            error = e.getError();
            errorCode = e.getErrorCode();
            e.printStackTrace();
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "getServiceTokenByPasswordForFindPhone():loginContent e is " + e.getMessage());
        }
        Log.d("loginContent = " + loginContent + "; errorCode = " + errorCode);
        // loginContent stays null whenever a catch ran, so every failure exits here. Only a code
        // equal to Constants.ERROR_NEED_GRAPH_AUTH_CODE is rethrown as GetGraphAuthCodeException;
        // any other code, including one from a GetGraphAuthCodeException, becomes a plain
        // Exception whose message is just the code.
        if (null == loginContent) {
            // the server asks for a graphic captcha
            if (TextUtils.equals(errorCode, Constants.ERROR_NEED_GRAPH_AUTH_CODE)) {
                throw new GetGraphAuthCodeException(error, errorCode);
            } else {
                throw new Exception(errorCode);
            }
        }
        // A reply that arrived is parsed here; server-side errors show up as exceptions from
        // processLoginContent rather than as a null loginContent.
        return processLoginContent(loginContent, serviceId);
    }

    /**
     * get service token by userId and password
     *
     * @param password user input password
     */
    public static AccountInfo getServiceTokenByPasswordForFindPhone(String userId, String password, String serviceId, String device, Context context, String device_token) throws Exception {
        // Same argument rules and defaults as the captcha overload above.
        if (userId == null || password == null) {
            throw new NullPointerException(context.getString(R.string.findmeitu_code_null_user_password));
        }

        if (TextUtils.isEmpty(serviceId)) {
            serviceId = "passport";
        }
        EasyMap<String, String> params = new EasyMap<>();
        params.easyPut("device_name", Constant.MEITU_MODEL);
        params.easyPut("from", "find_phone");
        if (Utils.isMeituPhone(context)) {
            params.easyPut("is_meitu_phone", "1");
            params.easyPut("device_token", device_token);
        } else {
            params.easyPut("is_meitu_phone", "0");
            params.easyPut("device_token", "");
        }
        params.easyPut("client_id", "YOUR_CLIENT_ID");
        params.easyPut("client_secret", "YOUR_CLIENT_SECRET");
        params.easyPut("version", Utils.getVersion(context));
        params.easyPut("device_id", device);
        params.easyPut("username", userId);
        params.easyPut("password", password);
        params.put("language", Utils.getLanguageToServer(context));

        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        // There is no dedicated GetGraphAuthCodeException catch here. If the request raises one,
        // the generic catch records its message and the caller gets a plain Exception, not the
        // captcha exception.
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/users/login.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "getServiceTokenByPasswordForFindPhone():loginContent e is " + e.getMessage());
        }
        // Every catch leaves loginContent null, so any network or request failure surfaces here as
        // one Exception carrying the mapped message.
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        return processLoginContent(loginContent, serviceId);
    }

    /**
     * register a new account by phone number, password and verify code
     *
     * @param phone    phone number
     * @param password user password
     */
    public static AccountInfo getServiceTokenByRegister(String phone, String password, String captcha, String device, Context context) throws Exception {
        if (phone == null || password == null) {
            throw new NullPointerException(context.getString(R.string.findmeitu_code_null_user_password));
        }
        // An empty verification code is rejected locally with the localized "missing code" message
        // before any request is sent.
        if (TextUtils.isEmpty(captcha)) {
            throw new NullPointerException(
                    context.getString(R.string.findmeitu_code_null_auth));
        }

        // The request sends the same client credentials as login, but uses verify_code instead of
        // captcha_code and omits the device fields.
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("username", phone);
        params.put("password", password);
        params.put("client_secret", "YOUR_CLIENT_SECRET");
        params.put("device_id", device);
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("verify_code", captcha);
        params.put("language", Utils.getLanguageToServer(context));

        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/users/register.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        // processRegisterContent throws InvalidResponseException for a positive error_code and
        // returns null when the body is not JSON.
        return processRegisterContent(loginContent);
    }

    /**
     * reset the password of the account by phone number and verify code
     *
     * @param phone    phone number
     * @param password new password
     */
    public static boolean resetPassword(String phone, String password, String captcha, String device, Context context) throws Exception {
        if (phone == null || password == null) {
            throw new NullPointerException(context.getString(R.string.findmeitu_code_null_user_password));
        }
        if (TextUtils.isEmpty(captcha)) {
            throw new NullPointerException(
                    context.getString(R.string.findmeitu_code_null_auth));
        }

        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("phone", phone);
        params.put("password", password);
        params.put("verify_code", captcha);
        params.put("device_id", device);
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("language", Utils.getLanguageToServer(context));

        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/users/reset_password.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "resetPassword():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        // true only when the body is JSON with no positive error_code and result set to true; a
        // positive error_code throws instead.
        return processBooleanResultContent(loginContent);
    }


    /**
     * Shutdown the find phone function in server
     */
    public static boolean closeFindMeitu(String access_token, String device_id, String password, Context context) throws Exception {
        if (access_token == null || device_id == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        if (password == null) {
            throw new NullPointerException(context.getString(R.string.findmeitu_code_null_password));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("password", password);
        params.put("device_id", device_id);
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/find/master/close.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "closeFindMeitu():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        // Returns the server's result flag; false also covers a body that fails to parse.
        return processBooleanResultContent(loginContent);
    }


    /**
     * This method is used to verify the account password on the server
     *
     * @return true :right
     */
    public static boolean isPasswordCorrect(String access_token, String from, String password, Context context) throws Exception {
        if (access_token == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        if (password == null) {
            throw new NullPointerException(context.getString(R.string.findmeitu_code_null_password));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("password", password);
        params.put("from", from);
        params.put("device_id", Utils.getIMEI(context));
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/usercenters/verify_password.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "isPasswordCorrect():loginContent e is " + e);
        }
        // A server rejection with a positive error_code throws InvalidResponseException carrying
        // the server text; a false return means the body lacked a true result.
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        return processBooleanResultContent(loginContent);
    }

    /**
     * unregister the push client id of this device
     *
     * @return true :right
     */
    public static boolean unBindGetuiCID(String access_token, String device_id,
                                         String client_id, String is_master,
                                         Context context) throws Exception {
        // is_master is not checked and is sent as given; only the token, device id and push id are
        // required.
        if (access_token == null || device_id == null || client_id == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("is_master", is_master);
        params.put("device_id", device_id);
        params.put("version", Utils.getVersion(context));
        params.put("client_id", client_id);
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/find/push/unregister.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "unBindGetuiCID():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        return processBooleanResultContent(loginContent);
    }

    /**
     * open the find phone function on the server
     *
     * @return true :right
     */
    public static boolean openFindMeitu(String access_token, String device_id,
                                        String cid, Context context) throws Exception {
        if (access_token == null || device_id == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("device_id", device_id);
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("device_token", cid);
        params.put("device_name", Utils.getDeviceMODEL(context));
        params.put("sim_phone", Utils.getPhoneNumber(context));
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/find/master/open.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "openFindMeitu():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        // The boolean comes from processBooleanResultContent, so a positive error_code in the
        // reply surfaces as InvalidResponseException rather than false.
        return processBooleanResultContent(loginContent);
    }

    /**
     * force open the find phone function on the server
     *
     * @return true :right
     */
    public static boolean forceOpenFindMeitu(String access_token, String device_id,
                                             String cid, Context context) throws Exception {
        if (access_token == null || device_id == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("device_id", device_id);
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("device_token", cid);
        params.put("device_name", Utils.getDeviceMODEL(context));
        params.put("sim_phone", Utils.getPhoneNumber(context));
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/find/master/force_open.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "openFindMeitu():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        return processBooleanResultContent(loginContent);
    }

    /**
     * clean up the cloud data of the account.
     *
     * @return true :right
     */
    public static boolean clearCloudData(String access_token, String password, String device_id, Context context) throws Exception {
        if (access_token == null || device_id == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("password", password);
        params.put("device_id", device_id);
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/usercenters/cleanup_cloud_data.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "clearCloudData():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        return processBooleanResultContent(loginContent);
    }

    /**
     * send a command to the device
     *
     * @param cmd          lock, cleanup, undo_lock
     */
    public static boolean sendCMD(
            String access_token, String device_id,
            Context context, String cmd,
            String password, String contact_phone) throws Exception {
        if (access_token == null || device_id == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("cmd", cmd);
        params.put("access_token", access_token);
        params.put("device_id", device_id);
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("slave_device_token", Utils.getCID(context));
        params.put("language", Utils.getLanguageToServer(context));

        // Extra fields depend on cmd. "lock" adds password and contact_phone, "undo_lock" and
        // "cleanup" add only password, and any other value sends neither.
        if ("lock".equals(cmd)) {
            params.put("password", password);
            params.put("contact_phone", contact_phone);
        }
        if ("undo_lock".equals(cmd)) {
            params.put("password", password);
        }
        if ("cleanup".equals(cmd)) {
            params.put("password", password);
        }

        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/find/slave/send_cmd.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "sendCMD():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        // Success is the result flag of the reply; server errors throw from
        // processBooleanResultContent.
        return processBooleanResultContent(loginContent);
    }

    /**
     * get the status list of the devices.
     */
    public static String getPhoneStatus(String access_token, Context context) throws Exception {
        if (access_token == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("device_id", Utils.getIMEI(context));
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;

        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/find/slave/list_status.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "getPhoneStatus():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        // Only transport failures throw here; a server-side error still comes back as a normal
        // body string.
        return loginContent.getBody();
    }

    /**
     * check whether a phone of the account has the find phone function open.
     */
    public static String getGuardStatus(String access_token, Context context) throws Exception {
        if (access_token == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("device_id", Utils.getIMEI(context));
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;

        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/find/slave/have_phone_open.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "getPhoneStatus():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        return loginContent.getBody();
    }

    /**
     * update client id
     */
    public static String updateClientid(String access_token, Context context, String device_token, String is_master) throws Exception {
        if (access_token == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("device_id", Utils.getIMEI(context));
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("device_token", device_token);
        params.put("is_master", is_master);
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;

        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/find/push/refresh.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "updateClientid():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        return loginContent.getBody();
    }


    /**
     * getUserCentersInfo
     */
    public static String getUserCentersInfo(String access_token, Context context) throws Exception {
        if (access_token == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("device_id", Utils.getIMEI(context));
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;

        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/usercenters/show.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "getUserCentersInfo():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        return loginContent.getBody();
    }

    /**
     * download the graphic captcha image
     */
    public static Bitmap getGraphAuthCode(String size, Context context) throws Exception {
        EasyMap<String, String> params = new EasyMap<String, String>();
        if (!TextUtils.isEmpty(size)) {
            params.put("size", size);
        }
        params.put("device_id", Utils.getIMEI(context));
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StreamContent loginContent = null;
        String errorCode = null;

        try {
            // This call has no RedirectException catch, so a redirect failure falls to the generic
            // catch and its message becomes the thrown Exception's message.
            loginContent = SimpleRequest.getAsStream("https://api.cloud-service.example/users/appcaptcha.html", params, null);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "getUserCentersInfo():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        // The stream is handed straight to the decoder; what happens to an undecodable image
        // depends on HttpUtils.
        return HttpUtils.convertStreamToBitmap(loginContent.getStream());
    }


    /**
     * check the version state on the server
     */
    public static String checkVersionState(String access_token, Context context) throws Exception {
        if (access_token == null) {
            throw new NullPointerException(context.getString(R.string.code_10107));
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.put("access_token", access_token);
        params.put("device_id", Utils.getIMEI(context));
        params.put("version", Utils.getVersion(context));
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("language", Utils.getLanguageToServer(context));
        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;

        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/find/common/version.json", params, null, true);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.socket_time_out);
        } catch (UnknownHostException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (SocketException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.server_error);
        } catch (RedirectException e) {
            e.printStackTrace();
            errorCode = context.getString(R.string.unknow_host_error);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "getPhoneStatus():loginContent e is " + e);
        }
        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        return loginContent.getBody();
    }


    /**
     * Reads a boolean reply. For example, {"error_code":0,"result":true} gives true;
     * {"error_code":20001,"error":"x"} throws InvalidResponseException("x"); {"result":false}
     * gives false.
     */
    protected static boolean processBooleanResultContent(SimpleRequest.StringContent loginContent)
            throws NeedCaptchaException, InvalidCredentialException,
            NeedVerificationException, AccessDeniedException,
            InvalidResponseException, InvalidUserNameException,
            IOException {
        String body = loginContent.getBody();
        Log.d(TAG + "processBooleanResultContent():body = " + body);
        JSONObject o;
        try {
            o = new JSONObject(body);
            // optInt yields 0 when error_code is absent or not a number, so only a positive value
            // counts as an error.
            int code = o.optInt("error_code");
            if (code > 0) {
                throw new InvalidResponseException(o.optString("error"));
            }
            // getBoolean throws JSONException when result is missing or not a boolean. The catch
            // below swallows it, so such a reply, like any non-JSON body, ends as false.
            if (o.getBoolean("result")) {
                return o.optBoolean("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get service token by passToken
     *
     * @param passToken cloud passToken
     */
    public static AccountInfo getServiceTokenByPassToken(String userId, String passToken, String serviceId) throws Exception {

        if (TextUtils.isEmpty(serviceId)) {
            serviceId = "passport";
        }
        EasyMap<String, String> params = new EasyMap<String, String>();
        params.easyPutOpt("sid", serviceId);
        params.easyPut("_json", "true");
        String deviceId = getDeviceId();
        EasyMap<String, String> cookies = new EasyMap<String, String>();
        cookies.easyPut("userId", userId);
        cookies.easyPut("deviceId", deviceId);
        cookies.easyPutOpt("passToken", passToken);

        SimpleRequest.StringContent loginContent = null;
        String errorCode = null;

        // Every failure collapses into one generic catch, so no localized network messages are
        // produced here; the thrown Exception carries the original message.
        try {
            loginContent = SimpleRequest.postAsString("https://api.cloud-service.example/users/login.json", params, cookies, true);
        } catch (Exception e) {
            errorCode = e.getMessage();
            Log.e(TAG + "getServiceTokenByPassToken():loginContent e is " + e);
        }

        if (null == loginContent) {
            throw new Exception(errorCode);
        }
        // Should processLoginContent raise a verification or captcha exception, it is rewrapped as
        // InvalidResponseException, so callers of this method only need to handle the remaining
        // types.
        try {
            return processLoginContent(loginContent, serviceId);
        } catch (NeedVerificationException e) {
            throw new InvalidResponseException("Unexpected NeedVerificationException");
        } catch (NeedCaptchaException e) {
            throw new InvalidResponseException("Unexpected NeedCaptchaException");
        }
    }

    /**
     * Uses the application-wide context from MtsfApp because the token login that calls it
     * receives no Context.
     */
    private static String getDeviceId() {
        return Utils.getIMEI(MtsfApp.getApp());
    }

    public static Map<String, String> getUserDataFromServer(AccountInfo accountInfo, String serviceId) {
        HashMap<String, String> data = new HashMap<>();
        data.put("test", "aaaaa");
        return data;
    }

    /**
     * Builds an AccountInfo from a login reply. The username comes from the response header
     * "username"; uid and access_token come from the JSON body. A positive error_code throws
     * InvalidResponseException with the server's error text.
     */
    protected static AccountInfo processLoginContent(
            SimpleRequest.StringContent loginContent, String serviceId)
            throws NeedCaptchaException, InvalidCredentialException,
            NeedVerificationException, AccessDeniedException,
            InvalidResponseException, InvalidUserNameException,
            IOException, GetGraphAuthCodeException {
        String body = loginContent.getBody();
        Log.d(TAG + "processLoginContent():body = " + body);
        AccountInfo info = null;
        JSONObject o;
        try {
            o = new JSONObject(body);
            int code = o.optInt("error_code");
            if (code > 0) {
                throw new InvalidResponseException(o.optString("error"));
            }
            Log.d(TAG + "processLoginContent():username = "
                    + loginContent.getHeader("username"));
            // The six-argument AccountInfo is used only when the response header from equals
            // "find_phone". It adds whether any device of the account has find-phone on and
            // whether this device does.
            if ("find_phone".equals(loginContent.getHeader("from"))) {
                // is_exist_open_find_phone_device is read with getBoolean, so its absence raises
                // JSONException and the method returns null. current_device_is_open_find_phone is
                // read with optBoolean and defaults to false.
                info = new AccountInfo(loginContent.getHeader("username"), o.optString("uid"), o.optString("access_token"), null, o.getBoolean("is_exist_open_find_phone_device"), o.optBoolean("current_device_is_open_find_phone"));
            } else {
                info = new AccountInfo(loginContent.getHeader("username"), o.optString("uid"), o.optString("access_token"), null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }


    /**
     * Same parsing as processLoginContent for a registration reply, but it always builds the
     * four-argument AccountInfo and prefixes the error text with "Unknown result code ". For
     * example, error "taken" becomes "Unknown result code taken".
     */
    protected static AccountInfo processRegisterContent(SimpleRequest.StringContent loginContent) throws
            NeedCaptchaException, InvalidCredentialException,
            NeedVerificationException, AccessDeniedException,
            InvalidResponseException, InvalidUserNameException,
            IOException {
        String body = loginContent.getBody();
        Log.d(TAG + "processRegisterContent():body = " + body);
        AccountInfo info = null;
        JSONObject o;
        try {
            o = new JSONObject(body);
            int code = o.optInt("error_code");
            if (code > 0) {
                throw new InvalidResponseException("Unknown result code " + o.optString("error"));
            }
            Log.d(TAG + "processRegisterContent():username = "
                    + loginContent.getHeader("username"));
            info = new AccountInfo(loginContent.getHeader("username"), o.optString("uid"), o.optString("access_token"), null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * Hashes the device and SIM ids through CloudCoder and logs the gateway. No SMS is sent in the
     * code shown here.
     */
    public static boolean regBySms(Context context, PendingIntent sentIntent,
                                   String deviceId, String simId, String password, String smsGateway) {
        hashDeviceInfo(deviceId);
        hashDeviceInfo(simId);
        Log.v(TAG + "regBySms():sending reg sms to: " + smsGateway);
        // The result depends only on smsGateway: null or empty gives false, anything else gives
        // true.
        return !TextUtils.isEmpty(smsGateway);
    }

    /**
     * Thin wrapper over CloudCoder.hashDeviceInfo, which does the actual hashing.
     */
    private static String hashDeviceInfo(String plain) {
        return CloudCoder.hashDeviceInfo(plain);
    }

    public static String generatePassword(String... seeds) {
        // The plain text is three consecutive ints from the shared RANDOM followed by each seed in
        // order. For example, seeds ("a","b") give something like "12-3456789ab".
        StringBuilder sb = new StringBuilder();
        sb.append(RANDOM.nextInt());
        sb.append(RANDOM.nextInt());
        sb.append(RANDOM.nextInt());
        for (String s : seeds)
            sb.append(s);
        String plain = sb.toString();
        try {
            // MessageDigest.getInstance throws NoSuchAlgorithmException when no provider offers
            // MD5. It is rethrown as the unchecked IllegalStateException, so callers need no
            // checked handling.
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.digest(plain.getBytes());
            return "88888888";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new IllegalStateException("failed to get MD5");
        }
    }
}
