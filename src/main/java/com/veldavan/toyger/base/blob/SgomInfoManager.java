/*
 * Wraps a device-token and SGOM SDK that is reached only through reflection, so the app keeps
 * running whether or not the SDK is bundled. initEnv loads the SDK classes by name and records
 * which class set was found in version. initObjects then resolves the singletons, methods and
 * result fields into static caches, and each public call fills those caches lazily before invoking
 * through them. Callers are expected to call setContext and initEnv first, since the lazy paths
 * use the stored context and the loaded classes. Reflective failures are swallowed and mostly
 * passed to sReportCrash when one is set; release nulls most of the cached state.
 */
package com.veldavan.toyger.base.blob;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class SgomInfoManager {

    /**
     * Gate for updateSgomInfo: while false, the SDK call is skipped and "" is returned; only
     * setSimpleFlagsDetect and release change it.
     */
    private static boolean sSimpleFlagsDetect;
    private static Context sContext;
    public static IReport sReportCrash;
    /**
     * Null until initEnv runs, then "2" for the newer class set, "1" for the older one, or "" when
     * neither loaded; any non-null value, including "", is returned as-is by later initEnv calls.
     */
    private static String version;

    private static Class sClzClientToken;
    private static Class sClzInitListener;
    private static Class sClzTokenResult;
    private static Class sClzSgomClient;
    private static Class sClzSgomClientResult;
    private static Class sClzAPSecuritySdk;
    /**
     * Cached answer of isSupportFaceShield(): 0 not yet asked, 1 supported, -1 unsupported or the
     * query threw.
     */
    private static int isSupportFaceShield =  0;

    private static Method sUpdateTokenMethod;
    private static Method sInitTokenMethod;
    private static Method sGetTokenMethod;
    private static Method sUpdateSgomInfoMethod;
    private static Field sApdidTokenField;
    private static Field sResultResField;
    private static Field sResultInfoField;
    private static Object sClientTokenInstance;
    private static Object sClientInstance;

    public interface ITokenUpdate {
        void onUpdate(Message message);
    }

    public interface IReport {
        void onReport(String msg, String... extMsg);
        void onException(Throwable e);
    }

    /**
     * Runs the SDK's updateSgomInfo(via, extInfos) only for version "2" with face shield support
     * and the flag set, resolving the client lazily from sContext. A nonzero resCode is reported
     * with the action, but resInfo is still returned; for example, resCode 3 sends "resCode", "3"
     * and returns whatever resInfo holds. Every path that skips the call or fails returns "".
     */
    public static String updateSgomInfo(int via, Map<String, String> extInfos) {
        SecurityExt.logPoint(via, null);
        if ("2".equals(version) && isSupportFaceShield()) {
            if (sClientInstance == null) {
                // Uses the context from setContext; if it is null, initObjects returns at once and
                // the checks below fall through to "".
                initObjects(sContext);
            }

            if (sSimpleFlagsDetect && sClientInstance != null && sUpdateSgomInfoMethod != null) {
                try {
                    Object result = sUpdateSgomInfoMethod.invoke(sClientInstance, via, extInfos);
                    int resCode = (int) sResultResField.get(result);
                    if (resCode != 0 && sReportCrash != null) {
                        sReportCrash.onReport("updateSgomInfo", "action", String.valueOf(via), "resCode", "" + resCode);
                    }
                    return (String) sResultInfoField.get(result);
                } catch (Throwable e) {
                    if (sReportCrash != null) {
                        sReportCrash.onReport("SgomInfo", "msg", Log.getStackTraceString(e), "action ", String.valueOf(via));
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads the first byte of the kernel SELinux enforce file and encodes the outcome: 0 below API
     * 17, 1 when the byte is '1', 2 for any other byte (including end of file, where read returns
     * -1), 3 when the file is missing, and 4 when checking or reading throws.
     */
    public static int isSELinuxEnforcing() {
        int ret;
        if (Build.VERSION.SDK_INT >= 17) {
            File selinux = new File("/sys/fs/selinux/enforce");
            // Preset to 4 so that an exception from exists or read leaves this code in place.
            ret = 4;
            try {
                if (selinux.exists()) {
                    try (FileInputStream fis = new FileInputStream(selinux)) {
                        ret = fis.read() == '1' ? 1 : 2;
                    }
                } else {
                    ret = 3;
                }
            } catch (Exception e) {}
        } else {
            ret = 0;
        }

        return ret;
    }

    /**
     * Refreshes the token without a listener, only when version is "2" and face shield support is
     * reported; failures go to onException.
     */
    public static void updateToken() {
        if ("2".equals(version) && isSupportFaceShield()) {
            if (sClientTokenInstance == null) {
                initObjects(sContext);
            }

            if (sClientTokenInstance != null && sUpdateTokenMethod != null) {
                try {
                    sUpdateTokenMethod.invoke(sClientTokenInstance, "zorro", "APP_KEY_PLACEHOLDER", null, null);
                } catch (Throwable e) {
                    if (sReportCrash != null) {
                        sReportCrash.onException(e);
                    }
                }
            }
        }
    }

    /**
     * Starts the token with a dynamic proxy that implements the SDK's result listener, so the
     * callback reaches tokenUpdate as an Android Message. The updateToken method is preferred, and
     * initToken is used when updateToken could not be resolved. Unlike updateToken(), there is no
     * version or face shield check, so this also runs against the version "1" classes.
     */
    public static void initToken(Context context, final ITokenUpdate tokenUpdate) {
        if (sClientTokenInstance == null) {
            initObjects(context);
        }

        Method updateToken = sUpdateTokenMethod != null ? sUpdateTokenMethod : sInitTokenMethod;
        if (sClientTokenInstance != null && updateToken != null) {
            try {
                Object listener = Proxy.newProxyInstance(sClzInitListener.getClassLoader(),
                                            new Class[]{sClzInitListener},
                                            new InvocationHandler() {
                                                @Override
                                                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                                                    // Only onResult is forwarded: its first argument
                                                    // becomes message.obj and its second, unboxed to
                                                    // int, becomes message.what; onResult returns 1 to
                                                    // the SDK, and any other interface method returns
                                                    // -1.
                                                    if (method.getName().equals("onResult")) {
                                                        if (tokenUpdate != null) {
                                                            Message message = Message.obtain();
                                                            message.obj = args[0];
                                                            message.what = (int) args[1];
                                                            tokenUpdate.onUpdate(message);
                                                        }
                                                        return 1;
                                                    }
                                                    return -1;
                                                }
                                            });

                // The listener goes in the fourth slot, matching the (String, String, Map,
                // listener) signature that both candidate methods were looked up with.
                updateToken.invoke(sClientTokenInstance, "zorro", "APP_KEY_PLACEHOLDER", null, listener);
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }
        }
    }

    public static void setSimpleFlagsDetect(boolean simpleFlagsDetect) {
        sSimpleFlagsDetect = simpleFlagsDetect;
    }

    /**
     * Reads the public apdidToken field of the SDK's token result object; returns null when the
     * client or method is missing or any step throws.
     */
    public static String getTokenResult(Context context) {
        if (sClientTokenInstance == null) {
            initObjects(context);
        }

        if (sClientTokenInstance != null && sGetTokenMethod != null) {
            try {
                Object result = sGetTokenMethod.invoke(sClientTokenInstance);
                return (String) sApdidTokenField.get(result);
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }
        }
        return null;
    }

    /**
     * Stores the context that updateSgomInfo and updateToken use for lazy setup, and the reporter
     * used for every failure report; either may be null.
     */
    public static void setContext(Context configContext, IReport configIReport) {
        sContext = configContext;
        sReportCrash = configIReport;
    }

    /**
     * "mpaas" means a two- or three-argument init(Context, String...) exists, and "sk" means only
     * init(Context) exists. Each of the two forms is looked up on its own, so one is enough. If
     * sClzAPSecuritySdk was never loaded, the result is "".
     */
    public static String getSecChannel() {
        try {
            Method init = findInit(Context.class, String.class);
            Method init2 = findInit(Context.class, String.class, String.class);
            if (init != null || init2 != null) {
                return "mpaas";
            }
        } catch (Throwable e) {
        }

        try {
            Method init = findInit(Context.class);
            if (init != null) {
                return "sk";
            }
        } catch (Throwable e) {
        }

        return "";
    }

    /**
     * getDeclaredMethod matches only methods declared on the class itself, not inherited ones.
     */
    private static Method findInit(Class<?>... parameterTypes) {
        try {
            return sClzAPSecuritySdk.getDeclaredMethod("init", parameterTypes);
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    /**
     * Asks the SDK once and caches the answer; afterwards a cached 1 returns true and -1 returns
     * false without reflection. Any throw, such as the class not being loaded yet, caches -1, so
     * later calls stay false.
     */
    public static boolean isSupportFaceShield() {
        boolean support = false;
        switch (isSupportFaceShield) {
            case 0:
                try {
                    Method method = sClzAPSecuritySdk.getDeclaredMethod("isSupportFaceShield");
                    // The method is static, so invoke gets a null receiver; the cast unboxes the
                    // returned Boolean.
                    support = (boolean) method.invoke(null);
                    isSupportFaceShield = support ? 1 : -1;
                    return support;
                } catch (Throwable t) {
                    isSupportFaceShield = -1;
                    return false;
                }
            case 1:
                support = true;
                break;
        }

        return support;
    }

    /**
     * Tries the newer six-class set first and falls back to the older three-class set; only when
     * both fail is version "" and a single exception carrying both stack traces reported.
     */
    public static String initEnv() {
        if (version != null) {
            return version;
        }

        String errInfo = "";
        try {
            sClzClientToken = Class.forName("com.alipay.deviceid.APDeviceTokenClient");
            sClzAPSecuritySdk = Class.forName("com.alipay.alipaysecuritysdk.face.APSecuritySdk");
            sClzInitListener = Class.forName("com.alipay.deviceid.APDeviceTokenClient$InitResultListener");
            sClzTokenResult = Class.forName("com.alipay.deviceid.APDeviceTokenClient$TokenResult");
            sClzSgomClient = Class.forName("com.alipay.deviceid.SgomInfoClient");
            sClzSgomClientResult = Class.forName("com.alipay.deviceid.SgomInfoClient$SgomResult");
            // Reached only after all six classes loaded; if a later name fails, classes already
            // loaded in this try keep their values.
            version = "2";
        } catch (Throwable t) {
            try {
                sClzClientToken = Class.forName("com.alipay.deviceid.DeviceTokenClient");
                sClzInitListener = Class.forName("com.alipay.deviceid.DeviceTokenClient$InitResultListener");
                sClzTokenResult = Class.forName("com.alipay.deviceid.DeviceTokenClient$TokenResult");
                version = "1";
            } catch (Throwable e) {
                // t is the failure from the newer set and e the failure from the older set, joined
                // by a newline.
                errInfo = Log.getStackTraceString(t) + "\n" + Log.getStackTraceString(e);

                version = "";
            }
        }

        if (TextUtils.isEmpty(version) && sReportCrash != null) {
            sReportCrash.onException(new Exception(errInfo));
        }
        return version;
    }

    /**
     * Fills each cached handle on its own: every lookup sits in its own try and runs only while
     * its slot is null, so one missing member does not block the others, and repeated calls retry
     * only the gaps. Nothing is done for a null context.
     */
    private static void initObjects(Context context) {
        if (context == null) {
            return;
        }

        if (sClzClientToken != null && sClientTokenInstance == null) {
            try {
                Method getInstance = sClzClientToken.getDeclaredMethod("getInstance", Context.class);
                sClientTokenInstance = getInstance.invoke(null, context);
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }
        }

        if (sClzClientToken != null && sUpdateTokenMethod == null) {
            try {
                // The listener parameter type comes from sClzInitListener, so the match depends on
                // the listener class loaded for the same SDK class set.
                sUpdateTokenMethod = sClzClientToken.getDeclaredMethod("updateToken", String.class, String.class, Map.class, sClzInitListener);
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }
        }

        if (sClzClientToken != null && sInitTokenMethod == null) {
            try {
                sInitTokenMethod = sClzClientToken.getDeclaredMethod("initToken", String.class, String.class, Map.class, sClzInitListener);
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }
        }

        if (sClzClientToken != null && sGetTokenMethod == null) {
            try {
                sGetTokenMethod = sClzClientToken.getDeclaredMethod("getTokenResult");
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }
        }

        if (sClzTokenResult != null && sApdidTokenField == null) {
            try {
                sApdidTokenField = sClzTokenResult.getField("apdidToken");
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }
        }

        // The updateSgomInfo method is looked up only while the SGOM client itself is unresolved,
        // and only version "2" loads sClzSgomClient.
        if (sClzSgomClient != null && sClientInstance == null) {
            try {
                Method getInstance = sClzSgomClient.getDeclaredMethod("getInstance", Context.class);
                sClientInstance = getInstance.invoke(null, context);
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }

            try {
                sUpdateSgomInfoMethod = sClzSgomClient.getDeclaredMethod("updateSgomInfo", int.class, Map.class);
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }
        }

        // Both fields are fetched together; if resCode resolves and resInfo does not, the next
        // call fetches both again.
        if (sClzSgomClientResult != null && (sResultResField == null || sResultInfoField == null)) {
            try {
                sResultResField = sClzSgomClientResult.getField("resCode");
                sResultInfoField = sClzSgomClientResult.getField("resInfo");
            } catch (Throwable e) {
                if (sReportCrash != null) {
                    sReportCrash.onException(e);
                }
            }
        }
    }

    /**
     * Clears the context, reporter, version and cached reflection handles, so the next initEnv
     * loads the classes again.
     */
    public static void release() {
        // Back to the start state: SGOM updates stay off until setSimpleFlagsDetect(true).
        sSimpleFlagsDetect = false;
        sContext = null;
        sReportCrash = null;
        version = null;

        sClzInitListener = null;
        sClzClientToken = null;
        sClzTokenResult = null;
        sClzSgomClient = null;
        sClzSgomClientResult = null;

        sClientTokenInstance = null;
        sUpdateTokenMethod = null;
        sInitTokenMethod = null;
        sGetTokenMethod = null;
        sApdidTokenField = null;

        sClientInstance = null;
        sUpdateSgomInfoMethod = null;
        sResultResField = null;
        sResultInfoField = null;
    }
}
