/*
 * Holds the string, int and boolean constants that the account and find-device code shares. These
 * cover account and auth-token types, request parameter and response field names, intent actions
 * and extra keys, error codes and endpoint addresses. Every field is public static final except
 * the two private host prefixes, which only serve to build the endpoint constants. Several
 * constants in different groups hold the same string, so reading by one name finds data written
 * under the other. SysHelper reads ACCOUNT_TYPE, ACTION_QUERY_ACTIVATION and EXTRA_RESET_COUNT.
 */
package com.renvozo.mobile.findmeitu.account.utils;

public class Constants {
    public static final boolean DEBUG = true;

    /**
     * Both are public plain literals, readable from any class with no lookup or encoding step.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

    /**
     * SysHelper.getMeituAccount queries this type, so the duplicate check in addActiveMeituAccount
     * sees only accounts of it. An account of ACCOUNT_TYPE_UNACTIVATED, whose value differs by its
     * suffix, is neither returned nor able to block an add.
     */
    public static final String ACCOUNT_TYPE = "com.renvozo";
    public static final String ACCOUNT_TYPE_UNACTIVATED = "com.renvozo.unactivated";
    /**
     * Holds the same value as ACCOUNT_TYPE but is a separate constant, so editing one does not
     * change the other.
     */
    public static final String AUTHTOKEN_TYPE_PASSWORD = "com.renvozo";
    public static final String AUTHTOKEN_TYPE_PASSPORT = "passport";

    public static final String CLIENT_VERSION = "1.0";

    public static final String PUSH_RESP_IS_LOCKED = "is_locked";
    public static final String PUSH_RESP_IS_UNLOCKED = "is_unlocked";
    public static final String PUSH_RESP_IS_UNALARMED = "is_unalarmed";
    public static final String PUSH_RESP_HAS_NETWORK = "has_network";
    public static final String PUSH_RESP_CHANGE_SIM = "change_sim";
    public static final String PUSH_RESP_IS_ALARMING = "is_alarming";

    // Account Activated
    public static final String ACTION_ACCOUNT_ACTIVATED = "com.renvozo.mobile.mtsf.action.MEITU_ACCOUNT_ACTIVATED";

    // Registered information and extra
    public final static String PARAM_PHONE = "phone";
    /**
     * Each value is the literal key string. Renaming a constant keeps its key, while editing a
     * value changes the key for every reader of that constant.
     */
    public final static String PARAM_USERNAME = "username";
    public final static String PARAM_PASSWORD = "password";
    public final static String PARAM_REGISTER_TYPE = "type";
    public final static String PARAM_VERIFY_CODE = "verify_code";
    public static final String PARAM_CAPTCHA_CODE = "captcha_code";
    public static final String PARAM_CONTACT_PHONE = "contact_phone";
    public static final String PARAM_FIND_PHONE = "find_phone";
    public static final String PARAM_SIM_PHONE = "sim_phone";
    public static final String PARAM_DEVICE = "device_id";
    public static final String PARAM_DEVICE_TOKEN = "device_token";
    public static final String PARAM_CLIENTID = "client_id";
    public static final String PARAM_SECRET = "client_secret";
    public static final String PARAM_FROM = "from";
    public static final String PARAM_LANGUAGE = "language";
    public static final String PARAM_SIZE = "size";
    public static final String PARAM_VERSION = "version";
    public static final String PARAM_ACCESS_TOKEN = "access_token";
    public static final String PARAM_DEVICE_NAME = "device_name";
    /**
     * Several values here do not follow the constant names, so search by value when matching them
     * against other data. For example, the two FIND_METTU constants carry find_phone wording.
     */
    public static final String PARAM_IS_MEITU_PHONE = "is_meitu_phone";
    public static final String PARAM_SLAVE_DEVICE_TOKEN = "slave_device_token";
    public static final String PARAM_IS_MASTER = "is_master";
    public static final String PARAM_CMD = "cmd";
    public static final String PARAM_IS_CURRENT_DEVICE_FIND_METTU_OPEN = "current_device_is_open_find_phone";
    public static final String PARAM_IS_FIND_METTU_OPEN = "is_exist_open_find_phone_device";

    /**
     * RESP_LOSE_PHONE_TYPE holds the same value as RESP_PUSH_SLAVE_DEVICE_NAME further down.
     */
    public static final String RESP_EXIST_MASTER_DEVICE = "is_exist_master_device";
    public static final String RESP_CURRENT_DEVICE_IS_MASTER = "current_device_is_master";
    public static final String RESP_LOSE_PHONE_TYPE = "master_device_name";
    public static final String RESP_IS_UP_TO_DATE = "is_up_to_date";

    public final static String EXTRA_STEP1_TOKEN = "extra_step1_token";
    public final static String EXTRA_VERIFY_ONLY = "verify_only";
    public final static String EXTRA_CLEAR_WHEN_RESET = "extra_clear_when_reset";
    public final static String EXTRA_SIGN = "extra_sign";
    public final static String EXTRA_QS = "extra_qs";
    public final static String EXTRA_CALLBACK = "extra_callback";
    /**
     * SysHelper's login-account broadcasts write this same value as a literal key.
     */
    public static final String EXTRA_ACCOUNT = "extra_account";
    /**
     * Read as a boolean extra: SysHelper.startRollRegStatus puts true under it when starting the
     * ACTION_QUERY_ACTIVATION service.
     */
    public static final String EXTRA_RESET_COUNT = "extra_reset_count";
    public static final String EXTRA_SERVICE_URL = "extra_service_url";
    public static final String EXTRA_CAPTCHA_URL = "extra_captcha_url";
    /**
     * Like EXTRA_VERIFY_ONLY, its value lacks the extra_ prefix that every other key in this group
     * has.
     */
    public final static String EXTRA_FROM_BACK_NAVIGATION = "flag_from_back_nav";
    public static final String EXTRA_ERROR = "extra_error";
    public static final String EXTRA_USER_NAME = "extra_username";
    public static final String EXTRA_FIND_DEVICE_ENABLED = "extra_find_device_enabled";
    public static final String EXTRA_FIND_DEVICE_TOKEN = "extra_find_my_device_token";
    public static final String EXTRA_MEITUCLOUD_STATUS_INFO_QUOTA = "extra_meitucloud_status_info_quota";

    public static final String FROM_CLOSE_PHONE = "close_phone";
    public static final String FROM_LOGOUT = "logout";
    public final static String LOCK_PASSWORD = "lock_password";

    /**
     * GRANT_TYPE_PASSWORD holds the same value as PARAM_PASSWORD.
     */
    public final static String GRANT_TYPE_PASSWORD = "password";
    public final static String GRANT_TYPE_CONNECT = "connect";

    public static final String KEY_RESULT = "result";
    public static final String KEY_DATA = "data";

    // Account User Info
    public final static String ACCOUNT_USER_NAME = "acc_user_name";
    /**
     * These acc_-prefixed values differ from the bare RESP_USER_ field names further down, so data
     * stored under one set is not found under the other.
     */
    public final static String ACCOUNT_AVATAR_URL = "acc_avatar_url";
    public final static String ACCOUNT_AVATAR_FILE_NAME = "acc_avatar_file_name";
    public final static String ACCOUNT_NICK_NAME = "acc_nick_name";
    public final static String ACCOUNT_USER_EMAIL = "acc_user_email";
    public final static String ACCOUNT_USER_PHONE = "acc_user_phone";

    // Account for AddAccount activity
    public static final String ACCOUNT_REG_TYPE = "reg_type";
    /**
     * ACCOUNT_REG_EMAIL and REG_TYPE_EMAIL below share the same value.
     */
    public static final String ACCOUNT_REG_PWD = "reg_pwd";
    public static final String ACCOUNT_REG_EMAIL = "reg_email";
    public static final String ACCOUNT_REG_PHONE = "reg_phone";

    /**
     * REG_TYPE_PHONE_NUMBER's value uses sms wording rather than phone, so match on the value, not
     * the name.
     */
    public final static String REG_TYPE_EMAIL = "reg_email";
    public final static String REG_TYPE_PHONE_NUMBER = "reg_sms";
    public final static String REG_TYPE_RESET_PASSWD = "reset_password";
    public final static String REG_TYPE_REGISTER = "register";

    /**
     * RESP_STATUS_TIMESTAMP and RESP_PUSH_SLAVE_TIMESTAMP share one value, as do the STATUS and
     * PUSH_SLAVE lat and lng keys, so either constant of a pair reads the same field.
     */
    public final static String RESP_STATUS_CLEANUP = "cleanup";
    public final static String RESP_STATUS_CURRENT = "current";
    public final static String RESP_STATUS_LAST = "last";
    public final static String RESP_STATUS_POSITION = "position";
    public final static String RESP_STATUS_TIMESTAMP = "timestamp";
    public final static String RESP_STATUS_NETWORK = "network";
    public final static String RESP_STATUS_LOCK = "lock";
    public final static String RESP_STATUS_ALARM = "alarm";
    public final static String RESP_PUSH_SLAVE_TIMESTAMP = "timestamp";

    /**
     * RESP_STATUS_SIM_PHONE, RESP_PUSH_SLAVE_SIM_PHONE and PARAM_SIM_PHONE all hold one value, and
     * RESP_STATUS_DEVICE_NAME equals PARAM_DEVICE_NAME.
     */
    public final static String RESP_STATUS_DEVICE_NAME = "device_name";
    public final static String RESP_STATUS_SIM_PHONE = "sim_phone";
    public final static String RESP_STATUS_ID = "status_id";
    public final static String RESP_STATUS_MSG = "status_msg";
    public final static String RESP_STATUS_HAS_PHONE_OPNE = "have_phone_open";

    /**
     * RESP_USER_PHONE equals PARAM_PHONE, while RESP_USER_NAME differs from PARAM_USERNAME.
     */
    public final static String RESP_USER_NAME = "name";
    public final static String RESP_USER_ID = "id";
    public final static String RESP_USER_AVATAR = "avatar";
    public final static String RESP_USER_SCREEN_NAME = "screen_name";
    public final static String RESP_USER_EMAIL = "email";
    public final static String RESP_USER_GENDER = "gender";
    public final static String RESP_USER_PHONE = "phone";
    public final static String RESP_USER_USED_STORAGE = "used_storage";
    public final static String RESP_USER_TOTAL_STORAGE = "total_storage";

    /**
     * RESP_VERSION holds the same value as PARAM_VERSION.
     */
    public final static String RESP_CAPTION = "caption";
    public final static String RESP_DESCRIPTION = "description";
    public final static String RESP_URL = "url";
    public final static String RESP_VERSION = "version";

    public final static String RESP_STATUS_LAT = "lat";
    public final static String RESP_STATUS_LNG = "lng";

    public final static String RESP_STATUS_SERVER_CURRENT_TIME = "current_time";

    /**
     * RESP_PUSH_SLAVE_CMD holds the same value as PARAM_CMD.
     */
    public final static String RESP_PUSH_SLAVE_TO = "to";
    public final static String RESP_PUSH_SLAVE_LAT = "lat";
    public final static String RESP_PUSH_SLAVE_LNG = "lng";
    public final static String RESP_PUSH_SLAVE_UID = "uid";
    public final static String RESP_PUSH_SLAVE_CMD = "cmd";
    public final static String RESP_PUSH_SLAVE_ADDITIONAL = "additional";
    public final static String RESP_PUSH_SLAVE_SIM_PHONE = "sim_phone";
    public final static String RESP_PUSH_SLAVE_DEVICE_NAME = "master_device_name";

    // URLs
    private static final String HOST_ROOT = "https://api.cloudvendor.example/";
    /**
     * HOST_FIND extends HOST_ROOT, and each find endpoint below extends HOST_FIND, so changing
     * HOST_ROOT moves every endpoint built from either prefix. MEITUCLOUD_ABOUT_URL is a separate
     * literal and does not follow.
     */
    private static final String HOST_FIND = HOST_ROOT + "find/";

    // Oauth2.0 URIs
    public static final String URI_LOGIN = HOST_ROOT + "users/login.json";
    /**
     * These constants append their paths straight to HOST_ROOT. The URL_ and URI_ prefixes are
     * mixed, but all are plain strings.
     */
    public static final String URL_REGISTER = HOST_ROOT + "users/register.json";
    public static final String URI_IS_PASSWORD_CORRECT = HOST_ROOT + "usercenters/verify_password.json";
    public static final String URL_RESEND_EMAIL = HOST_ROOT + "users/sendActivateMessage.php";

    // Find my device URI
    public final static String URI_CHECK_GUARD_STATES = HOST_FIND + "slave/have_phone_open.json";
    /**
     * Built on HOST_FIND, as are the open, close, force-open, status, command and push constants
     * below.
     */
    public final static String URI_CHECK_VERSION_STATES = HOST_FIND + "common/version.json";

    /**
     * The annotation only suppresses unused-member warnings and has no effect at run time.
     */
    @SuppressWarnings("unused")
    public static final String URL_CAPTCHA_CODE = HOST_ROOT + "users/send_verify_code_to_phone.json";
    public static final String URI_GET_GRAPH_AUTH_CODE = HOST_ROOT + "users/appcaptcha.html";
    public static final String URI_GET_USER_CENTERS_INFO = HOST_ROOT + "usercenters/show.json";
    /**
     * URI_CLOSE_FIND_MEITU, URI_OPEN_FIND_MEITU and URI_FORCE_OPEN use HOST_FIND. The neighbouring
     * captcha, user-center and reset-password constants use HOST_ROOT.
     */
    public final static String URI_CLOSE_FIND_MEITU = HOST_FIND + "master/close.json";
    public static final String URI_RESET_PASSWORD = HOST_ROOT + "users/reset_password.json";
    public final static String URI_OPEN_FIND_MEITU = HOST_FIND + "master/open.json";
    public final static String URI_FORCE_OPEN = HOST_FIND + "master/force_open.json";

    public final static String URI_GET_STATE = HOST_FIND + "slave/list_status.json";
    public final static String URI_SEND_CMD = HOST_FIND + "slave/send_cmd.json";

    public final static String URI_UPDATE_CLIENTID = HOST_FIND + "push/refresh.json";
    public final static String URI_UNBIND_CLIENTID = HOST_FIND + "push/unregister.json";

    /**
     * Built on HOST_ROOT, not HOST_FIND.
     */
    public static final String URI_CLEAN_CLOUD_DATA = HOST_ROOT + "usercenters/cleanup_cloud_data.json";

    // About MeituCloud
    public static final String MEITUCLOUD_ABOUT_URL = "http://www.cloudvendor.example";

    // Error Code
    public static final int RESULT_FIELD_NOT_USABLE = 1;
    /**
     * The RESULT_FIELD_ codes are ints while the ERROR_ codes are strings, so compare the latter
     * with equals rather than ==.
     */
    public static final int RESULT_FIELD_INVALID_FORMAT = 2;
    public static final String ERROR_ACCOUNT_BOUND_OTHER_DEVICE = "20203";
    public static final String ERROR_NEED_GRAPH_AUTH_CODE = "20124";

    public static final String SERVICE_ID_FIND_DEVICE = "meitucloud";
    /**
     * These ACTION_ values and ACTION_ACCOUNT_ACTIVATED above share one package-style prefix,
     * which differs from the account type string.
     */
    public static final String ACTION_LOGIN = "com.renvozo.mobile.mtsf.action.MEITU_ACCOUNT_LOGIN";
    public static final String ACTION_REG = "com.renvozo.mobile.mtsf.action.MEITU_ACCOUNT_REG";
    public static final String ACTION_WELCOME = "com.renvozo.mobile.mtsf.action.MEITU_ACCOUNT_WELCOME";
    /**
     * SysHelper.startRollRegStatus uses this as the action of the service intent it starts within
     * this app's package.
     */
    public static final String ACTION_QUERY_ACTIVATION = "com.renvozo.mobile.mtsf.action.MEITU_QUERY_ACTIVATION";
    public static final String ACTION_ACCOUNT_REG_FAILED = "com.renvozo.mobile.mtsf.action.MEITU_ACCOUNT_REG_FAILED";
    public static final String ACTION_QUERY_USER_INFO = "com.renvozo.mobile.mtsf.action.QUERY_USER_INFO";
    public static final String LAST_ACTIVATE_TIME = "last_activate_time";
    public static final String AVATAR_FILE_NAME = "meitu_user_avatar_";

}
