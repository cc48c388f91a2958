/*
 * Collects shared keys, codes and numeric settings as static fields of one class with no methods
 * or instance state, so every value is read as Constants.NAME. Most fields are String keys; among
 * the int fields are negative attribute IDs from -1 to -9, positive codes between 1049 and 1711,
 * and small state scales such as -1/0/1 and 0/1/2. The primitive and String fields are
 * compile-time constants, which the Java compiler copies into each class that reads them, so a
 * changed value takes effect only in classes compiled again against this one. Only
 * LOCATION_SEARCH_IDLE_DELAY is a boxed object and is read at run time instead.
 */
package com.velvotia.serveturelibrary.util;

/**
 * Holds no instance state; every member is static, so the class is used through its name rather
 * than through objects.
 */
public class Constants
{

    /**
     * Declared as a boxed Long rather than a primitive long, so it is not a compile-time constant;
     * comparing it with == against another Long compares references, while unboxing it or using
     * equals compares the value 1000.
     */
    public static final Long LOCATION_SEARCH_IDLE_DELAY = 1000L;
    /**
     * Most String fields here are lower-case keys joined by underscores, but a few, such as
     * ES_API_TOKEN_KEY, RGS_BRAND_ID_KEY, APPLICANT_ID and ORDER_ID, use camel or Pascal case;
     * String.equals is case-sensitive, so a key matches only when spelled exactly as written here.
     */
    public static final String USER_ID = "user_id";
    public static final String WORKER_ID = "worker_id";
    public static final String USER_PROFILE = "user_profile";

    public static final String CHECKIN_ENABLED = "checkin_enabled";
    public static final String CHECKIN_GPS_WARNING = "checkin_gps_warning";
    public static final String ES_API_TOKEN_EXPIRATION_KEY = "ESApiTokenExpirationKey";
    public static final String ES_API_TOKEN_KEY = "ESApiTokenKey";
    public static final String FINGERPRINT_USER_STAGE = "fingerprint_user_stage";
    public static final String IS_STAFF_WORKER = "is_staff_worker";
    /**
     * One of the negative attribute IDs, which run -1 through -9 across this class (-1 when, -2
     * end date, -3 days, -4 start time, -5 this one, -6 start date, -7 select workers, -8 total
     * time, -9 total break) with no value repeated, so a new one needs a value outside that set.
     */
    public static final int NUMBER_OF_WORKERS_ID = -5;
    public static final int PROVIDER_DENIED = 101;
    /**
     * Holds the same "O" as PUNCH_OUT, so a string comparison cannot tell the two apart, and
     * changing one leaves the other as it is.
     */
    public static final String PUNCH_SOURCE = "O";
    public static final String RGS_BRAND_ID_KEY = "brandId";
    public static final String RGS_TOKEN = "RGSToken";
    public static final String RGS_JOB = "rgsJob";
    public static final String TOTAL_BREAK_ATTRIBUTE_NAME = "total_break";
    public static final String GPS_WARNING_RADIUS = "gps_warning_radius";
    public static final String WARNING_RADIUS = "warning_radius";
    public static final String NEXT_STEP_COLOR = "next_step_color";
    public static final String CANCEL_MINUTES_THRESHOLD = "cancel_minutes_threshold";
    /**
     * The int codes 1049, 1056, 1057, 1058, 1059, 1060, 1232 and 1711 in this class are all
     * distinct; if two shared a value, a comparison against a returned code could not tell which
     * one it was.
     */
    public static final int SINGLE_LIST_REQUEST_CODE = 1056;
    public static final int START_DATE_ID = -6;
    public static final String START_TIME_ATTRIBUTE_NAME = "start_time";
    public static final String OPTIONAL_RESOLVED_ATTRIBUTES = "optional_resolved_attributes";

    public static final String SERVICE_REQUEST_SUBMISSION = "serviceRequestSubmission";
    public static final int POEDITOR_PROJECT_ID = 0;
    public static final String POEDITOR_API_TOKEN = "POEDITOR_API_TOKEN_PLACEHOLDER";

    public static final String FIRST_RUN = "firstrun";
    public static final String FINGERPRINT_ENABLED = "fingerprint_enabled";
    public static final String DISTANCE = "distance";
    public static final String CHECKIN_RADIUS = "checkin_radius";
    public static final String CHECKIN_BUFFER = "checkin_buffer";
    public static final String TIME_WORKED = "time_worked";
    public static final String IS_NEW_JOB = "is_new_job";
    public static final String IS_FROM_PUSH = "is_from_push";
    public static final String CURRENT_JOB_INSTANCE_ID = "current_job_instance_id";
    public static final String CURRENT_REQUEST_ID = "current_request_id";
    public static final String JOB_INSTANCE = "job_instance";
    public static final String JOB__INSTANCE_ID = "job_instance_id";
    public static final String USER_CHECKED_IN_REQUEST_ID = "user_checked_in_request_id";
    public static final String MULTI_MARKET_PLACE_ENABLED = "multi_marketplace_enabled";
    public static final String APP_WELCOME_MSG = "welcome_screen_message";
    public static final String APP_WELCOME_TITLE = "welcome_screen_title";
    public static final String APP_WELCOME_ATTRS = "welcome_validate";
    public static final String PRE_SHIFT_REMINDER_ENABLED = "pre_shift_reminder_enabled";
    public static final String USER_STATUS = "user_status";
    public static final String MESSAGE = "message";
    public static final String VERIFY_MESSAGE = "verified_message";
    public static final String TITLE = "title";
    public static final String REQUESTER_FOR_ATTRIBUTE_NAME = "requested_for";
    public static final int REQUESTER_PICK_LIST_REQUEST_CODE = 1049;
    public static final String COLOR = "color";
    public static final int MULTI_LIST_REQUEST_CODE = 1060;
    public static final String ADD_REMOVE_PROFILE_PIC_ENABLED = "add_remove_profile_pic_enabled";
    public static final String OFFER_APPLY = "offer_or_apply";
    public static final String FIELD_ID = "field_id";
    public static final String FIELD = "field";
    public static final String IS_STRATUS_LOCATION = "is_stratus_location";
    public static final String LAST_AVAILABILITY_POPUP_WEEK = "last_availability_popup_week";
    public static final String NUMBER_OF_WORKERS_ATTRIBUTE_NAME = "number_of_workers";
    public static final String REQUEUE_FLAG = "requeue_flag";

    public static final String TIME_LEFT = "time_left";

    /**
     * Provider vetting status values
     **/
    public static final String PROVIDER_VETTING_STATUS = "provider_vetting_status";

    public static final String PROVIDER_APPROVED = "provider_approved";

    /**
     * Application Name
     **/
    public static final String APP_NAME = "app_name";
    public static final String HIDE_ADDRESS = "hide_address";
    public static final String CURRENCY = "currency";
    public static final String CHECKIN_NOTIFICATION = "checkin_notification";
    /**
     * Repeat session app constants
     */
    public static final String REPEAT_SESSION_ATTRIBUTE = "repeat_session";

    public static final String APP_IN_FOREGROUND_CTR = "app_in_foreground_counter";

    /**
     * Application states values
     **/
    // -1 = never logged in, 0 = currently not logged in, 1 currently logged in
    public static final int LOGIN_NEVER_LOGGED_IN = -1;
    /**
     * With the -1 above these three values form one ordered scale, so a check such as state >
     * LOGIN_CURRENTLY_NOT_LOGGED_IN is true only for LOGIN_CURRENTLY_LOGGED_IN.
     */
    public static final int LOGIN_CURRENTLY_NOT_LOGGED_IN = 0;
    public static final int LOGIN_CURRENTLY_LOGGED_IN = 1;
    public static final String NOTIFICATION_CTR = "notification_startup_counter";
    public static final int MAX_NUMBER_OF_STARTUP = 10;
    /**
     * Rating store strings
     */
    public static final String APP_RATING_STATUS_KEY = "app_rating_status";
    /**
     * The four rating status values not_rated, rate_later, never_rate and already_rated are
     * distinct lower-case strings, and a value in any other case matches none of them under
     * String.equals.
     */
    public static final String NOT_RATED_STATUS_KEY = "not_rated";
    public static final String RATE_LATER_STATUS_KEY = "rate_later";
    public static final String APP_VERSION = "app_version";
    public static final String NEVER_RATE_STATUS_KEY = "never_rate";
    public static final String ALREADY_RATED_STATUS_KEY = "already_rated";
    /**
     * Ends with a dot, so appending an identifier such as 42 yields employee.id.42; without the
     * dot the prefix and the identifier would run together as employee.id42.
     */
    public static final String PREF_KEY_ORDER_ID_LIST_BY_EMPLOYEE_ID_PREFIX = "employee.id.";
    /**
     * Interpreter constants
     */
    public static final String INTERPRETER = "interpreter";
    public static final String INTERPRETER_PHOTO = "interpreter_photo";
    public static final String INTERPRETER_REVIEW = "interpreter_review";
    public static final String PROVIDER_PHOTO = "provider_photo";
    public static final String ACCEPTED_JOB_COUNT_KEY = "accpeted_job_count";
    public static final String COMMITTED = "committed";
    /**
     * The three values 0, 1 and 2 are distinct; 0 is also the default of an int field that was
     * never assigned, so such a field reads as equal to APPROVED_FOR_ALL_TYPES.
     */
    public static final int APPROVED_FOR_ALL_TYPES = 0;
    public static final int APPROVED_FOR_SCHEDULED = 1;
    public static final int APPROVED_FOR_NOW = 2;

    /**
     * Saml constants
     */
    public static final String SAML_ERROR_KEY = "saml_error";
    public static final String SAML_PARTNER_INFO_PARAM = "mobile_partner_id";
    public static final String SAML_PARTNER_INFO_URL = "workn_saml_idp_url";

    /**
     * Dynamic field stage
     */
    public static final String RESOLVED_DYNAMICFIELDS = "resolved_dynamic_fields";
    public static final String RESOLVED_ATTRIBUTES = "resolved_attribs";

    /**
     * Master attribute IDs
     */
    public static final int WHEN_ATTRIBUTE_ID = -1;

    /**
     * Master attribute Names
     */
    public static final String WHEN_ATTRIBUTE_NAME = "when";
    public static final String SKILL_ATTRIBUTE_NAME = "skill";
    public static final String DATE_TIME_ATTRIBUTE_NAME = "date_time";
    public static final String DURATION_ATTRIBUTE_NAME = "duration";
    public static final String TIME_WORKED_ATTRIBUTE_NAME = "service_total_time";
    public static final String LOCATION_ATTRIBUTE_NAME = "location";
    public static final String START_IN_UNDER_ATTRIBUTE_NAME = "max_eta";
    public static final String PROFILE_IMAGE_ATTRIBUTE_NAME = "profile_picture";
    public static final String ASSIGNMENT_ATTRIBUTE_NAME = "staff_provider_list";
    public static final String EARNING_ENABLED = "earning_enabled";
    /**
     * Applied status
     */
    public static final String APPLIED = "applied";
    public static final String APPLICANT_ID = "ApplicantId";
    public static final String REQUEST_STATUS_TYPE = "request_status_type";
    /**
     * Unlike most values here it starts with a capital, and String.equals is case-sensitive, so
     * "canceled" or "CANCELED" would not match it.
     */
    public static final String STATUS_CANCELED = "Canceled";
    public static final String PROFILE_IMAGE_DYNAMIC_ATTRIBUTE_NAME = "image_test";
    public static final String FIRST_RUN_AFTER_REG = "availability_is_after_registration";
    public static final String FIRST_LOGIN = "first_login";
    public static final String ATTRIBUTE_ID = "attribute_id";
    public static final String CHOICE_ID = "choice_id";
    public static final String ATTRIBUTE = "attribute";
    public static final String REQUEST_ID = "request_id";
    public static final String TYPE = "type";
    public static final String PUSH_TYPE = "push_type";
    public static final String ID_FROM_NOTIFICATION = "id_from_notification";
    public static final String REQUEST = "request";
    /**
     * The action values from here down to REMOVE_INTEREST_ACTION are upper-case words with no
     * separators, while CANCEL_ACTION_CANCEL among them is lower-case with underscores like the
     * keys around them, so each must be compared exactly as written.
     */
    public static final String REMOVE_JOB_ACTION = "REMOVEJOBORDER";
    public static final String NEW_JOB_ACTION = "NEWJOB";
    public static final String ASSIGNED_JOB_ACTION = "ASSIGNEDJOB";
    public static final String CANCEL_ACTION = "CANCEL";
    public static final String CANCEL_ACTION_CANCEL = "cancel_action_cancel";
    public static final String REMOVE_ACTION = "REMOVE";
    public static final String PARTNER_ALERT_ACTION = "PARTNERALERT";
    public static final String NOTIFICATION_ACTION_ORDER_ACCEPTED = "ORDERACCEPTED";
    public static final String NOTIFICATION_ACTION_ORDER_CANCELLED = "ORDERCANCELLED";
    public static final String NOTIFICATION_ACTION_ORDER_REQUEUED = "ORDERREQUEUED";
    public static final String NOTIFICATION_ACTION_SHIFT_CANCELLED = "SHIFTCANCELLED";
    public static final String NOTIFICATION_ACTION_SHIFT_REQUEUED = "SHIFTREQUEUED";
    public static final String NOTIFICATION_ACTION_SHIFT_STARTED = "SHIFTSTARTED";
    public static final String NOTIFICATION_ACTION_SHIFT_COMPLETE = "SHIFTCOMPLETE";
    public static final String NOTIFICATION_ACTION_SHIFT_UPDATED = "SHIFTUPDATED";
    public static final String REMOVE_INTEREST_ACTION = "REMOVEINTEREST";
    public static final String DECLINE_LIST = "decline_list";
    public static final String INTEREST_FLAG = "interest_flag";
    public static final String ACTION = "action";
    public static final String ACTION_HTML = "action_html";
    public static final String ACTION_URL = "action_url";
    public static final int START_TIME_ID = -4;
    public static final int END_DATE_ID = -2;
    public static final int TOTAL_TIME_ATTRIBUTE_ID = -8;
    public static final int TOTAL_BREAK_ATTRIBUTE_ID = -9;
    public static final String TOTAL_TIME_ATTRIBUTE_NAME = "total_time";
    public static final String CALL_OFF_WORKER_ATTRIBUTE_NAME = "call_off_worker";
    public static final String END_DATE_ATTRIBUTE_NAME = "end_date";
    public static final String END_TIME = "end_time";
    public static final String START_DATE_ATTRIBUTE_NAME = "start_date";
    public static final String BIOGRAPHY_ATTRIBUTE_NAME = "biography";
    public static final String BEGIN_TIME = "begin_time";
    public static final String ESCALATION_ATTRIBUTE_NAME = "escalation_list";
    /**
     * A one-letter Y/N pair; any other string, including a lower-case y or n, matches neither
     * constant.
     */
    public static final String LEAVE_FOR_THE_DAY = "Y";
    public static final String NOT_LEAVE_FOR_THE_DAY = "N";
    public static final String DAYS_ATTRIBUTE_NAME = "days";
    public static final int DAYS_ID = -3;
    public static final String SELECTED_USERS = "selected_users";
    public static final String SELECTED_IDS = "selected_ids";
    public static final String SELECT_WORKERS_ATTRIBUTE_NAME = "select_workers";
    public static final int SELECT_WORKERS_ATTRIBUTE_ID = -7;
    /**
     * Location constants
     */
    public static final String CURRENT_LOCATION = "current_location";
    public static final String TARGET_LOCATION = "target_location";
    /**
     * General job tracker name
     */
    public static final String GENERAL_NAME_ON_BOARDING_TRACKER = "hiring_tracker";
    public static final String ON_BOARDING_TRACKER_PROFILE_INFO = "ps_hiring_steps";
    public static final String GENERAL_NAME_JOB_SEARCH_CONFIG = "job_search_config";
    public static final String GENERAL_NAME_MARKETPLACE_SCREENERS = "marketplace_screeners";
    public static final String LIST_CHOICE = "list_choice";
    public static final String LIST_CHOICES = "list_choices";
    /**
     * External dynamic stuffs
     */
    public static final String EXTERNAL_JOB_TITLE = "job_title";
    public static final String EXTERNAL_JOB_BRAND_CODE = "external_job_brand_code";
    public static final String GENERAL_NAME_APP_SETTINGS = "app_settings";
    public static final String APP_SETTINGS_APPLY_BUTTON = "apply_button";
    public static final String APP_SETTINGS_APPLY_URL = "apply_url";
    /**
     * Differs from CHECKIN_BUFFER, whose value is checkin_buffer, and from CHECKIN_RADIUS, so the
     * three keys name three separate entries and a lookup under one does not find the others.
     */
    public static final String CHECKIN_RADIUS_BUFFER = "checkin_radius_buffer";
    public static final String CHECKOUT_NOTIFICATION = "checkout_notification";
    public static final String CHECKOUT_RADIUS = "checkout_radius";
    public static final String CHECKOUT_RADIUS_BUFFER = "checkout_radius_buffer";
    public static final String PEOPLE_NET_AUTH_CODE = "authcode";
    public static final String APPLICATION_BRAND_CODES_JSON_KEY = "app_brand_code";
    public static final String BRAND_CODES_JSON_KEY = "job_brand_code";
    public static final String IMAGE_URL = "image_url";
    public static final String IMAGE_CUSTOM_ID = "image_custom_id";
    public static final double REQUEST_RANGE = 0.5;
    /* meter to miles */
    public static final double METER_TO_MILE = 0.000621371192;
    /**
     * Not the exact reciprocal of METER_TO_MILE: 1609.34 × 0.000621371192 is about 0.9999975, so
     * converting 100 metres to miles gives 0.0621371192 and converting that back gives about
     * 99.99975, and repeated round trips drift further.
     */
    public static final double MILE_TO_METER = 1609.34;
    public static final String EXTERNAL_JOB_BUNDLE = "external_job_bundle";
    /**
     * App setting stuff
     */
    public static final String FLYOVER_WEBVIEW_TITLE = "flyover_webview_title";
    public static final String TYPE_PROXIMITY = "proximity";
    public static final String DEEP_LINK = "deep_link";
    public static final String SMART_LINK_CONFIRM = "smart_link_confirm";
    public static final String REQUIRED = "required";
    public static final String PROXMITY_ACTION = "proximity_broadcast";
    public static final String OPTIONAL_ATTRIBUTES = "optional_attributes";
    public static final String SIMPLE_REMINDER_ACTION = "simple_reminder_action";
    public static final String SILENCE_SELECTION = "selected_time";
    public static final String PRE_SHIFT_REMINDER_MINUTES = "pre_shift_reminder_minutes";
    public static final String START_TIME_REMINDER = "start_time_reminder";
    public static final String END_TIME_REMINDER = "end_time_reminder";
    public static final int ACTIVE_REMINDER_LIMIT = 100;
    public static final String JOB_ORDER_ID = "job_order_id";
    public static final int LOCATION_REQUEST_CODE = 1057;
    public static final String LAST_LAT_USER = "lastLat";
    public static final String LAST_LON_USER = "lastLon";
    public static final String LOCATIONS = "locations";
    public static final String ADDRESS = "address";
    public static final String ALL_DAY = "all_day";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String REQUEST_LAT_LONG = "request_lat_long";
    public static final String REQUEST_DATE_TIME_MILLIS = "request_date_time_millis";
    public static final String REQUEST_JOB_POSITION = "request_job_position";
    /**
     * Unlike the keys around it this value contains a space and capitals, so it matches only text
     * spelled exactly "All Jobs".
     */
    public static final String ALL_JOBS = "All Jobs";
    public static final String TIME_SHEET_REQUEST = "time_sheet_request";
    public static final String DECLINED = "declined";
    public static final String PRE_SHIFT_REMINDER_MINUTES_INITIAL_DATA_KEY = "default_reminder";
    public static final String SILENCE = "silence";
    /**
     * These one-letter values are compared case-sensitively, so "i" or "o" match neither PUNCH_IN
     * nor PUNCH_OUT.
     */
    public static final String PUNCH_IN = "I";
    public static final String PUNCH_OUT = "O";
    public static final String ORDER_ID = "orderId";
    public static final String PRIMARY_OWNER_ID = "primaryOwnerId";
    public static final String USER_LOCATIONS = "user_locations";
    public static final String BRAND_CODE = "brandCode";
    public static final String ITEMS = "items";
    public static final String USER_RESPONSE = "user_response";
    public static final int ADVANCED_OPTIONS = 1059;
    /**
     * For range activity results
     */
    public static final int FOR_RESULT_RANGE_ACTIVITY = 1711;
    public static final String APPLY_MESSAGE = "apply_message";
    /**
     * Shares the value -1 with LOGIN_NEVER_LOGGED_IN, WHEN_ATTRIBUTE_ID and ALL_PROVIDERS_POOL_ID,
     * so a bare -1 does not say which of these is meant; a check must compare against the constant
     * that belongs to the value being tested.
     */
    public static final int NEW_PUNCH = -1;
    public static final String PLACE_ATTRIBUTE_NAME = "place";
    public static final int PLACE_REQUEST_CODE = 1058;
    public static final String POSITION_JOB_ATTRIBUTE_NAME = "position_job";
    public static final String JOB = "job";
    public static final String JOB_EXTRA = "job_extra";
    public static final String JOB_ID = "job_id";
    public static final String JOB_TITLE = "jobTitle";
    /**
     * The value is the field name itself in upper case, unlike the lower-case keys elsewhere, and
     * so is USER_FIRST_NAME on the next line.
     */
    public static final String USER_LAST_NAME = "USER_LAST_NAME";
    public static final String USER_FIRST_NAME = "USER_FIRST_NAME";
    /**
     * Declared int, so combining it with the double factors above widens it to double; for example
     * 100 × METER_TO_MILE gives about 0.0621.
     */
    public static final int PROXIMITY_ALERT_DEFAULT_RADIUS = 100;
    public static final int CHOOSE_IMAGE = 1232;
    /**
     * Written as final static, which Java treats exactly like static final, so this is still a
     * compile-time constant copied into each reader.
     */
    public final static int SESSIONS_PAGE_SIZE = 50;
    public final static int BUNDLED_JOB_THRESHOLD = 20;

    public static final int ALL_PROVIDERS_POOL_ID = -1;

    /**
     * Equal to ACTIVE_REMINDER_LIMIT and PROXIMITY_ALERT_DEFAULT_RADIUS, which are also 100, and
     * one below PROVIDER_DENIED at 101, so each should be compared only with values of its own
     * kind.
     */
    public static final int WAITING_FOR_APPROVAL = 100;
    public static final String BUNDLED_REQUEST = "bundled_request";
}
