/*
 * Holds the sticker SDK's shared constants: server and version settings, handler message codes,
 * keys for stored preferences and files, download and UI state codes, and timeouts. Most are
 * compile-time constants. BQMM_EDITTYPE, the two keyboard page indices and FacePagePointSize are
 * mutable process-wide state that any caller can change.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.ImageDownloader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;

public class BQMMConstant {

    public static final String APP_URL = "https://api.emotiva.example:1443/api";
    /**
     * SDKVERSION and SDK_VERSION are two separate values, and nothing here keeps them in step.
     */
    public static final int SDKVERSION = 2;
    public static final String SDK_VERSION = "2.1.0";
    public static final String SDK_PROVIDER = "sdk";
    public static final int DB_VERSION = 4;

    public static final String EMOJI_CODE_WRAPPER_LEFT = "[";
    public static final String EMOJI_CODE_WRAPPER_RIGHT = "]";
    public static final String BQMM_IM = "bqmm_im";
    public static final String BQMM_CM = "bqmm_cm";

    /**
     * Being volatile, an assignment on one thread is seen by readers on other threads without
     * locking. A read followed by a write is still not atomic. It starts as BQMM_IM.
     */
    public static volatile String BQMM_EDITTYPE = BQMM_IM;



    public static final String BQMMSDKVERSION = "BQMMSDKVersion";
    /**
     * Handler message codes in this class (74502, 74503, 74504, 74598, 74599) are distinct, so a
     * receiver that switches on them can tell each event apart. New codes should avoid these
     * values.
     */
    public static final int FACE_MSG_DELETE = 74598;
    /**
     * The action codes are not numbered in flow order: add is 1, remove after completion is 2,
     * cancel before completion is 3, and queue-for-unzip is 4.
     */
    public static final int KEY_DOWN_ACTION_ADD = 1;//添加下载
    public static final int KEY_DOWN_ACTION_ADD_ZIP = 4;//添加到解压队列
    public static final int KEY_DOWN_ACTION_REMOVE = 2;//移除下载,以完成
    public static final int KEY_DOWN_ACTION_CANCEL = 3;//移除下载，未完成

    /**
     * The product is computed in int and then widened to long: 20 * 1024 * 1024 = 20,971,520. A
     * limit above about 2 GiB would overflow unless one operand were made long first.
     */
    public static final long DIR_CACHE_LIMIT = 20*1024 * 1024;//缓存目录大小限制


    /**
     * Notification codes run from 5 to 9 here and continue from 10 to 16 below, so they never
     * overlap the download action codes 1 to 4. NOTIFY_DOWNLOAD_SUCCESS sits far outside both
     * ranges.
     */
    public static final int NOTIFY_DOWNLOADING =5;
    public static final int NOTIFY_UPDATING =6;
    public static final int NOTIFY_PAUSED_OR_CANCELLED =7;
    public static final int NOTIFY_COMPLETED =8;
    public static final int NOTIFY_FAILED =9;

    public static final String PACKAGEDOWNSTATE = "package_downstate";
    public static final String DOWN_STATE_LOADING = "downloading";
    public static final String DOWN_STATE_NOMAL = "nomal";

    public static final  int NOTIFY_ALLPACKAGE_COMPLETED = 10;
    public static final  int NOTIFY_EMOJI_DOWNLOAD_SUCCESS = 11;
    public static final  int NOTIFY_EMOJI_DOWNLOAD_EMPTY = 12;
    public static final  int NOTIFY_EMOJI_DOWNLOAD_FAIL = 13;
    public static final  int NOTIFY_ALLPACKAGE_FAILED = 14;

    public static final  int NOTIFY_UNZIP_FAILED = 15;
    public static final  int NOTIFY_WEBEMOJI_DOWNLOAD_SUCCESS = 16;
    public static final  int MAX_DOWNLOAD_TASKS = 2;
    public static final  int NOTIFY_DOWNLOAD_SUCCESS = 1000021;

    public static final String PACKAGECHANGE_NOTIFICATION = "notification_package";
    public static final String PACKAGECHANGE_ACTION = "packagechange_action";
    public static final String PACKAGECHANGE_CONTENT = "packagechange_content";
    public static final String PACKAGECHANGE_PACKAGE = "packagechange_package";
    public static final String PACKAGECHANGE_ACTION_ADD = "packagechange_action_add";
    public static final String PACKAGECHANGE_ACTION_REMOVE = "packagechange_action_remove";
    public static final String PACKAGECHANGE_ACTION_QUERYRECOMMENDANDPRELOAD = "packagechange_action_queryrecommendandpreload";
    public static final String PACKAGECHANGE_ACTION_ADD_PRESETEMOJIPACKAGE = "packagechange_action_add_presetemojipackage";

    public static final String CACHE_PATH = "mmemoji_cache";
    public static final String RECOMMEND_PACKAGE = "recommend_package";
    public static final String RECOMMEND_PACKAGE_ISALLDOWN = "recommend_package_isalldown";

    public static final String KEYBOARD_INIT = "keyboard_init";
    public static final String KEYBOARD_INIT_FAIL = "keyboard_init_fail";

    public static final String KEY_SORT_FILE = "key_order_file";
    public static final String KEY_SORT = "key_order";

    public static final String GIF_SAVE_PATH =  "bqmm_gif";

    /**
     * This is not a compile-time constant. It is computed when the class initializes, so the first
     * use of BQMMConstant also loads FileUtils and ImageDownloader, and its value is not inlined
     * into callers.
     */
    public static final String IMAGEDOWNLOADER_LOG =   FileUtils.tagOf(ImageDownloader.class);


    /**
     * 20 * 1000 = 20000 for connecting, twice the read limit of 10000.
     */
    public static final int CONN_TIMEOUT = 20 * 1000;//连接超时时间
    public static final int CONN_READ_TIMEOUT = 10 * 1000;//读超时时间
    public static final int IMAGE_DOWNLOAD_FAIL_TIMES = 2;//retry times

    //AbstractFaceLayout layout status
    public static final int LAYOUT_TYPE_HIDE = 0;
    /**
     * The layout states run 0 to 2, with 0 as the hidden state.
     */
    public static final int LAYOUT_TYPE_FACE = 1;
    public static final int LAYOUT_TYPE_MORE = 2;

    public static final int RECOMMEND_NOTIFY_MSG = 74503;
    public static final int NOTIFY_NETERROR = 74504;
    public static final String FACE_FOLDER_PATH = "face_folder_path";

    //notification of adapter for emoji pack ui
    public static final int ITEM_PAGE_COUNT = 8;//每页item个数

    public static final int FACE_MSG = 74599;
    public static final int FACEPAGE_NOTIFY_MSG = 74502;

    //emoji pack ui state
    public final static int NETWORK_ERROR = 1;
    public final static int NETWORK_LOADING = 2;
    public final static int NODATA = 3;
    public final static int HIDE_LAYOUT = 4;

    /**
     * These install states reuse the values 1 and 2 that NETWORK_ERROR and NETWORK_LOADING also
     * use. The two groups cannot be told apart by value, so they must not share one field.
     */
    public static final int NORMAL = 0;
    public static final int DOWNLOADING = 1;
    public static final int INSTALLING = 2;

    //status of unzip emoji pack status
    public final static int STATUS_OK = 0;
    public final static int STATUS_FORMAT_ERROR = 1;
    public final static int STATUS_OPEN_ERROR = 2;

    /**
     * Download states are Strings ("0", "1", "2"), so compare them with equals rather than ==. The
     * same strings also appear in the default-package and tab-type groups.
     */
    public final static String STATE_NOT_DOWN = "0";
    public final static String STATE_HAD_DOWN = "1";
    public final static String STATE_DOWNLOADING = "2";

    /**
     * The default flag is "0" and not-default is "1", the reverse of a boolean-style reading.
     */
    public final static String IS_DEFAULT_PACKAGE = "0";
    public final static String NOT_DEFAULT_PACKAGE = "1";

    public final static String TAB_TYPE_RECOMMEND = "0";
    public final static String TAB_TYPE_PRELOAD = "1";
    public final static String TAB_TYPE_GENERAL = "2";
    public final static String TAB_TYPE_DEFAULT = "3";

    /**
     * Both indices are volatile shared state and start at 0. Any thread's write is visible to the
     * others.
     */
    public static volatile int keyBoardParentViewpageIndex = 0;
    public static volatile int keyBoardChildViewpageIndex = 0;

    public static final String EVENT_COUNT_TYPE = "count";
    public static final String EVENT_PAGEVIEW_TYPE = "pageView";
    /**
     * "1" means the keyword list was updated and "0" means it was not.
     */
    public static final String KEYWORD_LIST_UPDATED = "1";
    public static final String KEYWORD_LIST_NOTUPDATE = "0";
    /**
     * This field is neither final nor volatile, so a change made on one thread is not guaranteed
     * to become visible on another.
     */
    public static int FacePagePointSize = 10;

    public final static String DOWNLOAD_TASK_PACKAGE = "task_package";
    public final static String DOWNLOAD_TASK_ZIP = "task_zip";
    public final static String DOWNLOAD_TASK_EMOJIS = "task_emojis";

    public static final String NEW_EMOJI_PROMPT = "newEmojiPrompt";
    public static final String NEW_EMOJI_COUNT_TIMESTAMP = "newEmojiCountTimestamp";
    public static final String BQMM_KEYWORD_EMOJIS = "bqmm_keyword_emojis";
    public static final String BQMM_KEYWORD_LAST_LOAD_TIME = "bqmm_last_load_time";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String TOKEN = "token";
    public static final String EXPIRE_TIME = "expiretime";
    public static final String APPID = "appId";

    public static final String RECOMMEND_AND_PRELOAD_CATEGORY_FILE = "recommend_and_preload_category_file";
    public static final String RECOMMEND_PACKAGES = "recommend_packages";
    public static final String PRELOAD_PACKAGES = "preload_packages";
    public static final String RECOMMEND_AND_PRELOAD_CATEGORY_EXPIRETIME = "recommend_and_preload_category_expiretime";
    public static final String EMOJI_KEYWORD_FILE = "emoji_keyword_file";
    public static final String EMOJI_KEYWORD_EXPIRETIME = "emoji_keyword_expiretime";

    public static final String DELETED_EMOJI_PACKAGE = "deleted_emoji_package";
    public static final String DELETED_EMOJI_PACKAGE_IDS = "deleted_emoji_package_ids";
    public static final String SHOWING_EMOJI_PACKAGE = "showing_emoji_package";
    public static final String SHOWING_EMOJI_PACKAGE_IDS = "showing_emoji_package_ids";

    public final static float DEFAULT_UNICODE_EMOJI_SPAN_SIZE_RATIO = 1.0f;

    public final static String WEBSTICKER_MAIN_PACKAGE = "websticker_main_package";
    public final static String WEBSTICKER_THUMB_PACKAGE = "websticker_thumb_package";

    public final static String INDICATOR_ICON_PACKAGE = "_indicator_icon_package_";
}
