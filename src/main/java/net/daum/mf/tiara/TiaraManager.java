/*
 * Singleton that builds beacon URLs for app lifecycle logs (DOWNLOAD, UPDATE, LIVE, EXIT), event
 * tracks and campaign tracks, and queues each one on a TiaraEventTrackHandler. initializeTiara
 * first runs initializeEventTrack, which creates the handler and keeps the application context,
 * package name and version name. It then picks the first log by comparing the version stored in
 * the "net.daum.android.tiara" preference file. onTiaraResume, onTiaraStop, onTiaraDestroy and a
 * system-dialog receiver move currentTaskState between foreground and background, sending LIVE or
 * EXIT on each change. buildTiaraUrl joins the log parameters, device id, time zone and phone
 * values, campaign values and caller-added parameters into one query string. Until
 * initializeEventTrack has run, execute drops every log and methods that read the stored context
 * cannot use it.
 */
package net.daum.mf.tiara;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import net.daum.mf.common.BuildSettings;
import net.daum.mf.common.PermissionUtils;
import net.daum.mf.common.net.impl.Cookie;
import net.daum.mf.tiara.gen.MobileTiaraLibraryAndroidMeta;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends tiara logs for an application declaring the meta-data "net.daum.mf.tiara.name".
 */
public class TiaraManager {

    private static final Log log = LogFactory.getLog(TiaraManager.class);

    /**
     * background mode
     */
    public static final int TASK_STATE_BACKGROUND = 1;

    /**
     * foreground mode
     */
    public static final int TASK_STATE_FOREGROUND = 0;

    // This is "net.daum.mf.tiara.name" name defined in <meta-data> element.
    public static final String NAME_TIARA_APP = "net.daum.mf.tiara.name";

    // Intent extra key; when true, onTiaraResume() resets the task state without sending a LIVE log.
    public static final String IGNORE_TIARA_KEY = "ignoreTiara";

    // This is the name of this application, defined in <meta-data> element
    private static String tiaraNameMetaData = null;

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a half-built object.
     */
    private static volatile TiaraManager instance = null;

  //디버깅시 필요한 토스트메세지를 출력한다.
    private boolean DEBUG_ENABLE = false;

    /**
     * tiaraManager must be initialized by {@link #initializeTiara(Context, boolean)} or {@link #initializeTiara(Context, String, boolean
     * sendInitialTiara)}
     */
    private boolean initialized = false;

    /**
     * whether EventTrack has been initialized
     */
    private boolean initEventTrack = false;

    /**
     * whether getting common params is completed
     */
    private AtomicBoolean commonParams = new AtomicBoolean(false);
    /**
     * Filled once inside appendCommonParameters, and only if ACCESS_NETWORK_STATE is granted; it
     * stays null otherwise, so mcc and the telephony mt value are left out of every URL.
     */
    private TelephonyManager telephonyManager = null;
    /**
     * MID value derived from ANDROID_ID, computed once and reused for every URL.
     */
    private String commonMid = null;

    /**
     * Starts as foreground, so the first onTiaraResume sends nothing; a LIVE log needs an earlier
     * move to background.
     */
    private int currentTaskState = TASK_STATE_FOREGROUND;
    private Context context;
    private String packageName;

    /**
     * The application version name retrieved from {@link PackageInfo#versionName}
     */
    private String versionName;
    private String appName = null;
    /**
     * In-memory copy of the stored device id, set only when getDeviceId reads it back from
     * preferences.
     */
    private String savedDeviceId;

    /**
     * Extra query pairs appended to every lifecycle URL. addParameter stores values already
     * URL-encoded, but keys are appended raw.
     */
    private Map<String, String> parameterMap;
    /**
     * Built lazily by buildCampaignMap on first use and never rebuilt, so later changes to the
     * stored campaign values are not seen.
     */
    private Map<String, String> campaignMap;
    /**
     * Null until initializeEventTrack runs; execute and the track methods do nothing while it is
     * null.
     */
    private TiaraEventTrackHandler analysticsEventHandler;
    /**
     * Set only when initializeTiara sends its initial log; uninitializeTiara unregisters it and
     * sets it back to null.
     */
    private BroadcastReceiver systemDialogReceiver;

    private TiaraManager() {
    }

    public static TiaraManager getInstance() {
        // Double-checked locking: the unsynchronized check keeps later calls from locking, and the
        // second check inside the lock stops two threads from each creating an instance.
        if (instance == null) {
            synchronized (TiaraManager.class) {
                if (instance == null) {
                    instance = new TiaraManager();
                }
            }
        }
        return instance;
    }

    /**
     * tiara app name usually is defined in AndroidManifest.xml, declared in <meta-data> element like this: <br>
     * <meta-data android:name="net.daum.mf.tiara.name" android:value="jobs_mobile" />
     * 
     * @param context
     * @return empty string if the meta-data cannot be read
     */
    public static String getTiaraAppName(Context context) {
        // The result is cached in a static field, including the empty-string result, so a missing
        // or unreadable meta-data entry is looked up only once per process.
        if (null == tiaraNameMetaData) {
            Bundle data = null;
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                data = ai.metaData;
            } catch (PackageManager.NameNotFoundException e) {
                log.debug("", e);
            }
            // A missing metaData bundle, whether the lookup failed or the manifest has no
            // meta-data, is treated the same as an empty name.
            if (null == data) {
                log.debug("cannot read 'AndroidManifest.xml'");
                tiaraNameMetaData = "";
            } else {
                String name = data.getString(NAME_TIARA_APP);
                if (TextUtils.isEmpty(name)) {
                    log.debug("cannot read meta-data 'net.daum.mf.tiara.name' in 'AndroidManifest.xml'");
                    tiaraNameMetaData = "";
                } else {
                    tiaraNameMetaData = name;
                }
            }
        }
        return tiaraNameMetaData;
    }

    /**
     * Initializes only EventTrack, using the app name from <meta-data> element.
     * 
     * @param context
     */
    public void initializeEventTrack(Context context) {
        // The app name is resolved from the manifest and may be empty; the two-argument overload
        // then only logs this and still uses it.
        initializeEventTrack(context, getTiaraAppName(context));
    }

    /**
     * If app name parameter is set, then it should equal to meta-data.
     * 
     * @param context
     * @param appName
     */
    @Deprecated
    public void initializeEventTrack(Context context, String appName) {
        // Runs once: later calls, even with a different app name, are ignored until
        // uninitializeTiara clears the flag.
        if (!initEventTrack) {
            initEventTrack = true;
            // check permissions
            PermissionUtils.checkMandatoryPermission(context, Manifest.permission.INTERNET);
            PermissionUtils.checkMandatoryPermission(context, Manifest.permission.GET_TASKS);
            PermissionUtils.checkMandatoryPermission(context, Manifest.permission.ACCESS_WIFI_STATE);

            // Created before the context and version fields are set; execute only needs this
            // handler to be non-null.
            analysticsEventHandler = new TiaraEventTrackHandler();
            analysticsEventHandler.init();

            // keep the application context
            if (context instanceof Application) {
                this.context = context;
            } else {
                this.context = context.getApplicationContext();
            }

            // if the app name is not set yet, check it against <meta-data> element and assign it
            if (null == this.appName) {
                String metaName = getTiaraAppName(context);
                if (TextUtils.isEmpty(metaName)) {
                    log.debug("meta-data 'net.daum.mf.tiara.name' is not set.");
                } else if (!appName.equals(metaName)) {
                    log.error("app name parameter is not equal to meta-data 'net.daum.mf.tiara.name'.");
                }
                // A mismatch with the manifest is only logged; the parameter value is used anyway.
                this.appName = appName;
            }

            try {
                // Any failure here is logged and skipped, which leaves packageName and versionName
                // null.
                createCookieSyncManagerIfNeeded(this.context);

                // get version from PackageManager
                PackageManager pm = context.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                packageName = packageInfo.packageName;
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                log.error(null, e);
            } catch (Exception e) {
                log.error(null, e);
            }
        }
    }

    /**
     * if user didn't assign the tiara name, then get it from <meta-data> element
     * 
     * @param context
     * @param sendInitialTiara
     */
    public void initializeTiara(Context context, boolean sendInitialTiara) {
        initializeTiara(context, getTiaraAppName(context), sendInitialTiara);
    }

    @Deprecated
    public void initializeTiara(final Context context, final String appName, final boolean sendInitialTiara) {
        // The whole body runs once; a second call does nothing until uninitializeTiara resets the
        // flag.
        if (!initialized) {
        	
            //
            // Check whether "BuildSettings.getInstance().setBuildSettingType(int)" is set or not.
            // In debug mode, check the caller and throw on the main thread if the conditions are violated.
            //
            if (!BuildSettings.getInstance().isSet()) {
                log.error("BuildSettings.getInstance().setBuildSettingType(int) is not invoked before.");
            }
            // The checks below run only in debug builds; release builds skip them.
            if (BuildSettings.getInstance().isDebug()) {
                // must be from main thread
                String throwMsg = null;
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throwMsg = "initializeTiara() must be invoked from the main thread.";
                }
                // must be from android.app.Activity.onCreate(Bundle)
                // shouldn't be from android.app.Application
                boolean invokeFromActivity = false;
                // The caller's stack is copied without its first two entries so the exception
                // below reports the caller's frames.
                final StackTraceElement[] traceElementOriginal = Thread.currentThread().getStackTrace();
                // skip the first two StackTraceElements
                final StackTraceElement[] traceElement = new StackTraceElement[traceElementOriginal.length - 2];
                System.arraycopy(traceElementOriginal, 2, traceElement, 0, traceElement.length);
                // Every frame named onCreate is checked: an Application subclass sets the error
                // and stops the loop, while an Activity subclass marks the call as valid.
                for (StackTraceElement element : traceElement) {
                    if (element.getMethodName().equals("onCreate")) {
                        String className = element.getClassName();
                        try {
                            Class<?> callerClass = Class.forName(className);
                            if (Application.class.isAssignableFrom(callerClass)) {
                                throwMsg = "initializeTiara() cannot be invoked from android.app.Application.";
                                break;
                            } else if (Activity.class.isAssignableFrom(callerClass)) {
                                invokeFromActivity = true;
                            }
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Without any Activity onCreate frame, this message replaces any earlier one,
                // including the main-thread message.
                if (!invokeFromActivity) {
                    throwMsg = "initializeTiara() must be invoked from android.app.Activity.onCreate(Bundle).";
                }
                // if violates, throw exception
                if (null != throwMsg) {
                    final String message = throwMsg;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() throws IllegalStateException {
                            IllegalStateException exception = new IllegalStateException(message);
                            exception.setStackTrace(traceElement);
                            throw exception;
                        }
                    });
                }
            }

            // initialize EventTrack which is main part of Tiara
            initializeEventTrack(context, appName);

            initialized = true;

            // The preference file maps each app name to the last version name reported.
            if (sendInitialTiara) {
                try {
                    String tiaraLogType;
                    boolean editPreference = false;
                    final SharedPreferences preference = context.getSharedPreferences("net.daum.android.tiara",
                            Context.MODE_PRIVATE);
                    // Example: a stored "1.0" with versionName "1.1" gives UPDATE and rewrites the
                    // entry; a stored "1.1" gives LIVE and no write; no entry gives DOWNLOAD and a
                    // write.
                    if (preference.contains(appName)) {
                        String prevName = preference.getString(appName, "0.0");
                        log.info(String.format("Old version = %s / New version = %s", prevName, versionName));
                        if (versionName.equals(prevName)) {
                            log.info("######## Send tiara LIVE log.");
                            tiaraLogType = "LIVE";
                            
                            if(DEBUG_ENABLE) Toast.makeText(context, "LIVE LOG", Toast.LENGTH_SHORT).show();
                        } else {
                            log.info("######## Send tiara UPDATE log.");
                            tiaraLogType = "UPDATE";
                            editPreference = true;
                            
                            if(DEBUG_ENABLE) Toast.makeText(context, "UPDATE LOG", Toast.LENGTH_SHORT).show();
                            
                        }
                    } else {
                        log.info("######## Send tiara DOWNLOAD log.");
                        tiaraLogType = "DOWNLOAD";
                        
                        editPreference = true;
                        
                        if(DEBUG_ENABLE) Toast.makeText(context, "DOWNLOAD LOG", Toast.LENGTH_SHORT).show();
                    }
                    if (editPreference) {
                        // The write runs on its own thread so commit() does not block the main
                        // thread; the log below is queued without waiting for the write to finish.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                SharedPreferences.Editor editor = preference.edit();
                                editor.putString(appName, versionName);
                                editor.commit();
                            }
                        }).start();
                    }
                    // Registered on the context kept by initializeEventTrack, so the receiver
                    // outlives the calling Activity. uninitializeTiara unregisters it.
                    registerSystemDialogReceiver();
                    // DOWNLOAD, UPDATE 또는 LIVE 로그 전송
                    execute(tiaraLogType, TiaraParams.getDefaultTiaraParams());
                } catch (Exception e) {
                    log.error(null, e);
                }
            }
        }
    }

    /**
     * The context parameter is not used; the receiver is unregistered from the stored context it
     * was registered with.
     */
    public void uninitializeTiara(Context context) {
        if (analysticsEventHandler != null) {
            analysticsEventHandler.destroyEventHandler();
        }
        if (systemDialogReceiver != null) {
            this.context.unregisterReceiver(systemDialogReceiver);
            systemDialogReceiver = null;
        }
        // Clearing both flags lets the next initializeTiara run in full again; currentTaskState,
        // appName and the cached values are kept.
        initialized = false;
        initEventTrack = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public boolean isInitEventTrack() {
        return initEventTrack;
    }

    public void onTiaraResume(Context context, Intent intent) {
        if (initialized) {
            // A true extra forces the foreground state so this resume sends no LIVE log, then sets
            // the extra to false so a later resume with the same intent is counted.
            if (intent != null && intent.getBooleanExtra(IGNORE_TIARA_KEY, false)) {
                currentTaskState = TASK_STATE_FOREGROUND;
                intent.putExtra(IGNORE_TIARA_KEY, false);
            }
            // Sends LIVE only when coming from background, so back-to-back resumes send one log at
            // most.
            if (currentTaskState != TASK_STATE_FOREGROUND) {
                currentTaskState = TASK_STATE_FOREGROUND;
                log.info("Send tiara LIVE log.");
                execute("LIVE", TiaraParams.getDefaultTiaraParams());
                if(DEBUG_ENABLE) Toast.makeText(context, "LIVE LOG", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void onTiaraStop(Context context) {
        if (initialized) {
            // State changes on stop are decided by which package owns the top running task.
            checkRunningTaskInfo(context);
        }
    }

    public void onTiaraDestroy(Context applicationContext, boolean isMainActivity) {
        // Only marks the task as background without sending EXIT; the next onTiaraResume then
        // sends LIVE.
        if (initialized && isMainActivity) {
            getInstance().setCurrentTaskState(TASK_STATE_BACKGROUND);
            
            if(DEBUG_ENABLE) Toast.makeText(applicationContext, "BACKGROUND", Toast.LENGTH_SHORT).show();
        }
    }

    public int getCurrentTaskState() {
        return currentTaskState;
    }

    public void setCurrentTaskState(int currentTaskState) {
        // Sets the state directly and sends no log, unlike the lifecycle methods.
        this.currentTaskState = currentTaskState;

        if (currentTaskState == TASK_STATE_FOREGROUND) {
            log.info("TASK_TATE_FOREGROUND");
        } else if (currentTaskState == TASK_STATE_BACKGROUND) {
            log.info("TASK_TATE_BACKGROUND");
        }
    }

    public void checkRunningTaskInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Up to five tasks are asked for, but only the first entry, the top task, is looked at.
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(5);

        if (taskInfoList != null && taskInfoList.size() > 0) {
            ActivityManager.RunningTaskInfo mostTask = taskInfoList.get(0);
            ComponentName componentName = mostTask.topActivity;

            // Our package on top means foreground: LIVE is sent only when the state was
            // background. Any other package, or no top activity, means background: EXIT is sent
            // only when the state was not already background.
            if (componentName != null && componentName.getPackageName().equals(this.packageName)) {
                log.info("Current task status is foreground.");
                // if foreground, then send "LIVE" log
                if (currentTaskState == TASK_STATE_BACKGROUND) {
                    currentTaskState = TASK_STATE_FOREGROUND;
                    log.info("Send tiara LIVE log.");
                    execute("LIVE", TiaraParams.getDefaultTiaraParams());
                    if(DEBUG_ENABLE) Toast.makeText(context, "BACKGROUND->FOREGROUND (LIVE LOG)", Toast.LENGTH_SHORT).show();
                }
            } else {
                // if background, then send "EXIT" log
                if (currentTaskState != TASK_STATE_BACKGROUND) {
                    currentTaskState = TASK_STATE_BACKGROUND;
                    log.info("Current task status is background.");
                    if(DEBUG_ENABLE) Toast.makeText(context, "BACKGROUND", Toast.LENGTH_SHORT).show();
                    execute("EXIT", TiaraParams.getDefaultTiaraParams());
                }
            }
        } else {
            // if taskInfoList's size equal to 0 or null, then in background
            if (currentTaskState != TASK_STATE_BACKGROUND) {
                currentTaskState = TASK_STATE_BACKGROUND;
                log.info("Current task status is background.");
                if(DEBUG_ENABLE) Toast.makeText(context, "BACKGROUND", Toast.LENGTH_SHORT).show();
                execute("EXIT", TiaraParams.getDefaultTiaraParams());
            }
        }
    }

    private void registerSystemDialogReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        // The filter also takes ACTION_USER_PRESENT, but onReceive acts only on
        // ACTION_CLOSE_SYSTEM_DIALOGS.
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        
        systemDialogReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // EXIT is sent when system dialogs close while the keyguard is showing and the
                // state is not background; currentTaskState is not changed here.
                if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
                        && currentTaskState != TASK_STATE_BACKGROUND) {
                    KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                    boolean isKeyguardShowing = km.inKeyguardRestrictedInputMode();

                    if (isKeyguardShowing) {
                        log.info("Current task status is hidden.");
                        log.info("close system dialogs");
                        execute("EXIT", TiaraParams.getDefaultTiaraParams());
                    }
                }
            }
        };
        // Registered on the stored application context, the same context uninitializeTiara
        // unregisters from.
        context.registerReceiver(systemDialogReceiver, intentFilter);
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void sendDownload() {
        // These senders queue the log directly and do not check or change currentTaskState.
        execute("DOWNLOAD", TiaraParams.getDefaultTiaraParams());
    }

    public void sendUpdate() {
        execute("UPDATE", TiaraParams.getDefaultTiaraParams());
    }

    public void sendLive() {
        execute("LIVE", TiaraParams.getDefaultTiaraParams());
    }

    public void sendExit() {
        execute("EXIT", TiaraParams.getDefaultTiaraParams());
    }

    public void sendCustom(String tiaraLogType, TiaraParams params) {
        execute(tiaraLogType, params);
    }

    /**
     * 연동 Tiara를 위해 app단의 cookie정보를 전달
     * 
     * @return
     */
    public String[] getTiaraCookies() {
        // Cookies are stored as one string under the app name plus "WebTransferCookies". The regex
        // matches one backslash, so "a\b" splits into "a" and "b", and an empty or missing entry
        // gives a single empty string.
        SharedPreferences preference = context.getSharedPreferences("net.daum.android.tiara", Context.MODE_PRIVATE);
        String cookieName = getAppName() + "WebTransferCookies";
        String[] cookies = preference.getString(cookieName, "").split("\\\\");
        return cookies;
    }

    /**
     * 앱에서 사용하는 쿠키를 웹뷰에서 동일하게 사용하기 위하여 CookieManager에 설정
     */
    public void setTiaraCookies() {
        String[] cookies = getTiaraCookies();
        if (cookies != null) {
            CookieManager cookieManager = CookieManager.getInstance();
            for (int i = 0; i < cookies.length; i++) {
                Cookie cookie = Cookie.parseCookie(cookies[i]);
                if (cookie != null && !TextUtils.isEmpty(cookie.getDomain())) {
                    String domain = cookie.getDomain();
                    if (domain.startsWith(".")) {
                        domain = domain.substring(1);
                    }

                    if (cookie.isSecure()) {
                        domain = "https://" + domain;
                    }

                    cookieManager.setCookie(domain, cookies[i]);
                }
            }

        }
    }

    /**
     * Lifecycle logs go through addFirstTrackEvent, while the track methods below use
     * addTrackEvent.
     */
    private void execute(String logType, TiaraParams params) {
        if (analysticsEventHandler != null) {
            analysticsEventHandler.addFirstTrackEvent(new TiaraEventTrackRunnable(buildTiaraUrl(logType, params)));
        }
    }

    /**
     * An encoding error or null value stops the build and returns whatever was appended so far. A
     * null params URL fails at the first encode, so an empty string is returned.
     */
    private String buildTiaraUrl(String logType, TiaraParams params) {
        StringBuilder sb = new StringBuilder();

        try {
            String url = params.getUrl();
            // An empty service name in params falls back to the app name kept by
            // initializeEventTrack.
            String serviceName = TextUtils.isEmpty(params.getServiceName()) ? appName : params.getServiceName();

            sb.append(String.format("http://track.beacon.example/queen/footsteps?url=%s", URLEncoder.encode(url, "utf-8")));
            sb.append("&param1=");
            // The device id is appended without URL encoding.
            sb.append(getDeviceId(context));
            sb.append("&param2=");
            sb.append(URLEncoder.encode("Android|" + Build.VERSION.RELEASE, "utf-8"));
            sb.append("&param3=");
            sb.append(logType);
            sb.append("&param4=");
            // Service name and app version are sent as one encoded "name|version" value.
            sb.append(URLEncoder.encode(serviceName + "|" + versionName, "utf-8"));
            sb.append("&param5=");
            sb.append(URLEncoder.encode(Build.MODEL, "utf-8"));
            sb.append("&version=");
            sb.append(URLEncoder.encode(getVersion(), "utf-8"));
            // append common tz, mcc, mt, mid
            appendCommonParameters(sb);

            String cid = getCampaignTe2();
            String ch = getCampaignTe3();

            // If either campaign value is set, both keys are written; the missing one is sent as
            // an empty value.
            if (!TextUtils.isEmpty(cid) || !TextUtils.isEmpty(ch)) {

                sb.append("&cid=");
                sb.append(URLEncoder.encode(cid, "utf-8"));
                sb.append("&ch=");
                sb.append(URLEncoder.encode(ch, "utf-8"));
            }

            // HashMap order is not defined, so extra parameters may come out in any order; the
            // values were encoded when they were added.
            if (parameterMap != null && !parameterMap.isEmpty()) {
                String key;
                String value;
                Set<String> keySet = parameterMap.keySet();
                for (Iterator<String> iterator = keySet.iterator(); iterator.hasNext();) {
                    key = iterator.next();
                    value = parameterMap.get(key);
                    sb.append('&');
                    sb.append(key);
                    sb.append('=');
                    sb.append(value);
                }
            }

        } catch (UnsupportedEncodingException e) {
            log.error("Failed to build url", e);
        } catch (NullPointerException e) {
            log.error("Failed to build url", e);
        }
        return sb.toString();
    }

    /**
     * 첫번째 ProgramParam가 되는 DeviceID를 반환하는 메서드입니다. <br>
     * 디바이스에 저장된 공유자원이 없으면 MacAddress를 이용해서 생성합니다.
     * 
     * @param context
     * @return DeviceId String
     */
    public String getDeviceId(Context context) {
        // Looks in three places: the in-memory copy, then the "tiara.param1" preference, then a
        // new id made from the Wi-Fi MAC address.
        String deviceId = null;

        if (!TextUtils.isEmpty(savedDeviceId)) {
            deviceId = savedDeviceId;
        } else {
            final SharedPreferences preference = context.getSharedPreferences("net.daum.android.tiara",
                    Context.MODE_PRIVATE);
            deviceId = preference.getString("tiara.param1", null);

            if (!TextUtils.isEmpty(deviceId)) {
                savedDeviceId = deviceId;
            } else {
                try {
                    String macAddress = getMacAddress(context);
                    // With no MAC address, "0" is returned and nothing is stored, so the next call
                    // tries again.
                    if (TextUtils.isEmpty(macAddress)) {
                        return "0";
                    }

                    String temp = String.format("%s%s", macAddress, "tiara");
                    MessageDigest digest = MessageDigest.getInstance("MD5");
                    digest.update(temp.getBytes(), 0, temp.length());

                    // MD5 of the MAC address plus "tiara", written as 32 uppercase hex digits with
                    // leading zeros and prefixed "MO", gives a 34-character id.
                    deviceId = String.format("%s%032X", "MO", new BigInteger(1, digest.digest()));
                } catch (NoSuchAlgorithmException e) {
                    log.error(null, e);
                }

                // A newly made id is saved to preferences but not to savedDeviceId; the next call
                // reads it back and caches it then.
                if (!TextUtils.isEmpty(deviceId)) {
                    SharedPreferences.Editor editor = preference.edit();
                    editor.putString("tiara.param1", deviceId);
                    editor.commit();
                } else {
                    deviceId = "0";
                }
            }
        }
        return deviceId;
    }

    /**
     * Mac Address를 생성합니다.
     * 
     * @param context
     * @return
     */
    private String getMacAddress(Context context) {
        String macAddress = null;

        // Returns null when there is no Wi-Fi service, no connection info, or no address.
        try {
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfp = wifiManager.getConnectionInfo();

            if (wifiInfp == null) {
                macAddress = null;
            } else {
                macAddress = wifiInfp.getMacAddress();
            }
        } catch (NullPointerException e) {
            log.error(null, e);
        }
        return macAddress;
    }

    /**
     * 
     * 파라미터 추가
     * 
     * @param name
     *            파라미터 명
     * @param value
     *            파라미터 값
     * @return
     */
    public boolean addParameter(String name, String value) {
        boolean result = false;
        // An empty name or value is rejected and gives false. An existing name is overwritten, and
        // the value is URL-encoded once here, not again when the URL is built.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
            try {
                if (parameterMap == null) {
                    parameterMap = new HashMap<String, String>();
                }
                parameterMap.put(name, URLEncoder.encode(value, "utf-8"));
                result = true;
            } catch (UnsupportedOperationException e) {
                log.error("Failed to add Prameter", e);
            } catch (ClassCastException e) {
                log.error("Failed to add Prameter", e);
            } catch (IllegalArgumentException e) {
                log.error("Failed to add Prameter", e);
            } catch (NullPointerException e) {
                log.error("Failed to add Prameter", e);
            } catch (UnsupportedEncodingException e) {
                log.error("Failed to encode url", e);
            }
        } else {
            log.info("The parameter name or value is empty");
        }
        return result;
    }

    /**
     * 추가된 파라미터 제거
     * 
     * @param name
     * @return
     */
    public boolean removeParameter(String name) {
        boolean result = false;
        if (TextUtils.isEmpty(name)) {
            log.info("The prameter name is empty");
        } else {
            // Returns true only if the name was present and removed.
            if (parameterMap != null && parameterMap.containsKey(name)) {
                try {
                    parameterMap.remove(name);
                    result = true;
                } catch (UnsupportedOperationException e) {
                    log.error("Failed to remove Prameter", e);
                }
            }
        }

        return result;
    }

    public Context getApplicationContext() {
        return context;
    }

    public String getAppVersionName() {
        return versionName;
    }

    public String getVersion() {
        return MobileTiaraLibraryAndroidMeta.getVersion();
    }

    /**
     * Queues an event track request built from the given builder.
     * 
     * @param params
     */
    public void trackEvent(TiaraEventTrackParamsBuilder params) {
        // A builder that throws IllegalArgumentException is logged and nothing is queued.
        if (analysticsEventHandler != null && params != null) {
            try {
                String url = params.build();
                analysticsEventHandler.addTrackEvent(new TiaraEventTrackRunnable(url));
            } catch (IllegalArgumentException e) {
                log.error(null, e);
            }
        }
    }

    /**
     * 앱-to-앱 진입의 Referral 파라미터를 담은 클릭 로그를 전송
     */
    public void trackAppToAppEvent() {
        if (analysticsEventHandler != null) {
            try {
                // The app name is put into the URL as-is, without URL encoding.
                String url = "http://click.beacon.example/tiara.front/front/click/"
                        + String.format("?%s=%s", "referer", "http://dummy.example/mapp/")
                        + String.format("&%s=%s", "url",
                                String.format("t__nil_logo=%s", getAppName()));
                analysticsEventHandler.addTrackEvent(new TiaraEventTrackRunnable(url));
            } catch (Exception e) {
                log.error("tiara app tp app url error", e);
            }
        }
    }

    private void createCookieSyncManagerIfNeeded(Context context) {
        // CookieSyncManager.getInstance() throws IllegalStateException when no instance exists
        // yet, so an instance is created only in that case.
        try {
            CookieSyncManager.getInstance();
        } catch (IllegalStateException e) {
            log.info("CookieSyncManager is not created, so we call createInstance here");
            CookieSyncManager.createInstance(context);
        } catch (Exception e) {
            log.info("CookieSyncManager is not created, so we call createInstance here");
            CookieSyncManager.createInstance(context);
        }
    }

    public void trackCompaignEvent(TiaraCampaignTrackParamsBuilder params) {
        if (analysticsEventHandler != null && params != null) {
            try {
                String url = params.build();
                // A build that returns an empty URL queues nothing; the runnable carries the
                // builder's ruid.
                if (!TiaraParams.isEmptyString(url)) {
                    TiaraEventTrackRunnable runnable = new TiaraEventTrackRunnable(url);
                    runnable.setRuid(params.getRuid());
                    analysticsEventHandler.addTrackEvent(runnable);
                }
            } catch (IllegalArgumentException e) {
                log.error(null, e);
            }
        }
    }

    public void trackCompaignEvent(String url) {
        if (analysticsEventHandler != null && url != null) {
            try {
                // Referer parameters are parsed from the given URL into a new builder, then the
                // same empty check and ruid setup as the builder overload are applied.
                TiaraCampaignTrackParamsBuilder params = new TiaraCampaignTrackParamsBuilder();
                params.resolveRefererParameters(url);
                String targetUrl = params.build();
                if (!TiaraParams.isEmptyString(targetUrl)) {
                    TiaraEventTrackRunnable runnable = new TiaraEventTrackRunnable(targetUrl);
                    runnable.setRuid(params.getRuid());
                    analysticsEventHandler.addTrackEvent(runnable);
                }
            } catch (IllegalArgumentException e) {
                log.error(null, e);
            }
        }
    }

    private void buildCampaignMap() {
        // Reads the preferences through the singleton's stored context, so this fails if
        // initializeEventTrack has not run.
        TiaraManager tiaraManager = TiaraManager.getInstance();
        final SharedPreferences preference = tiaraManager.getApplicationContext().getSharedPreferences(
                "net.daum.android.tiara", Context.MODE_PRIVATE);

        String te2 = preference.getString("net.daum.android.tiara.campaign.te2", "");
        String te3 = preference.getString("net.daum.android.tiara.campaign.te3", "");
        // The map is created even when both values are empty, so the preferences are read only
        // once.
        campaignMap = new HashMap<String, String>();

        if (!TextUtils.isEmpty(te2)) {
            campaignMap.put("cid", te2);
        }

        if (!TextUtils.isEmpty(te3)) {
            campaignMap.put("ch", te3);
        }
    }

    public String getCampaignTe2() {
        if (campaignMap == null) {
            buildCampaignMap();
        }
        // Both getters return an empty string, never null, when the value is not stored.
        return (campaignMap != null && campaignMap.containsKey("cid")) ? campaignMap
                .get("cid") : "";
    }

    public String getCampaignTe3() {
        if (campaignMap == null) {
            buildCampaignMap();
        }
        return (campaignMap != null && campaignMap.containsKey("ch")) ? campaignMap
                .get("ch") : "";
    }

    void appendCommonParameters(StringBuilder sb) {
        // time zone offset in hours
        TimeZone tz = TimeZone.getDefault();
        // Integer division truncates, so the raw offset (which ignores daylight saving) is cut to
        // whole hours. For example, +9h gives 32,400,000 / 3,600,000 = 9, and +5:30 gives
        // 19,800,000 / 3,600,000 = 5.
        int utc = tz.getRawOffset() / (int) DateUtils.HOUR_IN_MILLIS;
        sb.append("&tz=");
        // "%2B" is an encoded plus sign: +9 gives "&tz=%2B9", while -5 gives "&tz=-5" with no
        // prefix.
        if (utc >= 0) {
            sb.append("%2B");
        }
        sb.append(utc);

        // Without a stored context only tz is appended; the phone values below need it.
        if (null != getApplicationContext()) {

            // get permission
            boolean hasPermissionAccessNetworkState = PermissionUtils.hasPermission(this.getApplicationContext(),
                    Manifest.permission.ACCESS_NETWORK_STATE);

            //
            // common value part, phone info (MCC, MT, MID)
            //
            if (!commonParams.get()) {
                // ACCESS_NETWORK_STATE permission is needed to use telephonyManager.
                if (hasPermissionAccessNetworkState) {
                    telephonyManager = (TelephonyManager) this.getApplicationContext().getSystemService(
                            Context.TELEPHONY_SERVICE);
                } else {
                    log.debug("Manifest.permission.ACCESS_NETWORK_STATE is needed.");
                }
                // MID is needed for tiara beacon
                try {
                    // MID is the MD5 of ANDROID_ID plus "tiara" as 32 uppercase hex digits,
                    // prefixed "MA".
                    String android_id = Settings.Secure.getString(this.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                    String temp = String.format("%s%s", android_id, "tiara");
                    MessageDigest digester = MessageDigest.getInstance("MD5");
                    digester.update(temp.getBytes(), 0, temp.length());

                    commonMid = String.format("%s%032X", "MA", new BigInteger(1, digester.digest()));
                } catch (NoSuchAlgorithmException e) {
                    log.error(null, e);
                }
                commonParams.set(true);
            }

            if (null != telephonyManager) {
                sb.append("&mcc=");
                // getNetworkOperator gives the operator's numeric code as a string, which may be
                // empty.
                sb.append(telephonyManager.getNetworkOperator());
            }

            // Mobile Type: wifi, or the telephony network type
            if (hasPermissionAccessNetworkState) {
                ConnectivityManager connectivityManager = (ConnectivityManager) this.getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo_Wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // A connected Wi-Fi network wins; otherwise the telephony network type is sent as
                // its integer constant.
                if (null != networkInfo_Wifi && networkInfo_Wifi.isConnected()) {
                    sb.append("&mt=wifi");
                } else {

                    if (null != telephonyManager) {
                        sb.append("&mt=");
                        sb.append(telephonyManager.getNetworkType());
                    }
                }
            }
            // use common mid
            if (commonMid != null) {
                sb.append("&mid=");
                sb.append(commonMid);
            }
        }
    }
}
