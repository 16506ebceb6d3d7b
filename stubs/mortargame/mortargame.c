/* Stand-in for the native game libmortargame.so: logs each call from the Java side and answers as a game would at rest. */
#include <jni.h>
#include <stdarg.h>
#include <stdatomic.h>
#include <stdio.h>
#include <stdlib.h>

/* What the game remembers between calls (they come from the GL thread and the main thread). */
static atomic_int quit_confirmed;   /* native_confirmQuitRequest(true) was called */
static atomic_int quit_requested;   /* a BACK key-down arrived and was not yet asked for */
static atomic_int app_licensed;     /* the last native_SetAppLicensed value */

/* A growing text buffer. */
struct buf { char *s; size_t len, cap; };

static void put(struct buf *b, const char *fmt, ...)
{
    va_list ap;
    for (;;) {
        size_t room = b->cap - b->len;
        va_start(ap, fmt);
        int n = vsnprintf(b->s ? b->s + b->len : NULL, room, fmt, ap);
        va_end(ap);
        if (n < 0) return;
        if ((size_t)n < room) { b->len += n; return; }
        size_t cap = b->cap ? b->cap : 256;
        while (cap <= b->len + n) cap *= 2;
        char *s = realloc(b->s, cap);
        if (!s) return;
        b->s = s; b->cap = cap;
    }
}

static void put_string(JNIEnv *e, struct buf *b, jstring js)
{
    if (!js) { put(b, " null"); return; }
    const char *s = (*e)->GetStringUTFChars(e, js, NULL);
    if (!s) return;
    put(b, " %s", s);
    (*e)->ReleaseStringUTFChars(e, js, s);
}

/* The simple name of an object's class, e.g. AssetManager. */
static void put_object(JNIEnv *e, struct buf *b, jobject o)
{
    if (!o) { put(b, " null"); return; }
    jclass cls = (*e)->GetObjectClass(e, o);
    jclass clscls = (*e)->GetObjectClass(e, cls);
    jmethodID m = (*e)->GetMethodID(e, clscls, "getSimpleName", "()Ljava/lang/String;");
    jstring name = m ? (*e)->CallObjectMethod(e, cls, m) : NULL;
    if ((*e)->ExceptionCheck(e)) return;
    put_string(e, b, name);
}

/* Logs "<name> <arguments>" through android.util.Log.i("mortargame", ...).
   Each letter of sig takes one argument: Z boolean, I int, J long, F float or double,
   S String, O any other object, and [I int[] or [S String[] (logged as their items). */
static void logcall(JNIEnv *e, const char *name, const char *sig, ...)
{
    struct buf b = { 0 };
    va_list ap;
    put(&b, "%s", name);
    va_start(ap, sig);
    for (const char *p = sig; *p && !(*e)->ExceptionCheck(e); p++) {
        switch (*p) {
        case 'Z': put(&b, va_arg(ap, int) ? " true" : " false"); break;
        case 'I': put(&b, " %d", va_arg(ap, jint)); break;
        case 'J': put(&b, " %lld", (long long)va_arg(ap, jlong)); break;
        case 'F': put(&b, " %g", va_arg(ap, double)); break;
        case 'S': put_string(e, &b, va_arg(ap, jstring)); break;
        case 'O': put_object(e, &b, va_arg(ap, jobject)); break;
        case '[':
            if (*++p == 'I') {
                jintArray a = va_arg(ap, jintArray);
                if (!a) { put(&b, " null"); break; }
                jsize n = (*e)->GetArrayLength(e, a);
                jint *v = (*e)->GetIntArrayElements(e, a, NULL);
                if (!v) break;
                for (jsize i = 0; i < n; i++) put(&b, " %d", v[i]);
                (*e)->ReleaseIntArrayElements(e, a, v, JNI_ABORT);
            } else {
                jobjectArray a = va_arg(ap, jobjectArray);
                if (!a) { put(&b, " null"); break; }
                jsize n = (*e)->GetArrayLength(e, a);
                for (jsize i = 0; i < n; i++) {
                    jstring s = (*e)->GetObjectArrayElement(e, a, i);
                    put_string(e, &b, s);
                    (*e)->DeleteLocalRef(e, s);
                }
            }
            break;
        }
    }
    va_end(ap);

    /* Log is looked up on each call: FindClass answers from the calling class's loader. */
    jclass log = (*e)->ExceptionCheck(e) || !b.s ? NULL : (*e)->FindClass(e, "android/util/Log");
    jmethodID info = log ? (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I") : NULL;
    if (info) {
        jstring tag = (*e)->NewStringUTF(e, "mortargame");
        jstring msg = tag ? (*e)->NewStringUTF(e, b.s) : NULL;
        if (msg) (*e)->CallStaticIntMethod(e, log, info, tag, msg);
        (*e)->DeleteLocalRef(e, msg);
        (*e)->DeleteLocalRef(e, tag);
    }
    (*e)->DeleteLocalRef(e, log);
    free(b.s);
}

/* com.taltatia.mortar.NativeGameLib */

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1threadEntry(JNIEnv *e, jclass c, jint priority)
{ logcall(e, "native_threadEntry", "I", priority); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1SystemInit(JNIEnv *e, jclass c, jint width, jint height, jstring language)
{ logcall(e, "native_SystemInit", "IIS", width, height, language); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1GameInit(JNIEnv *e, jclass c)
{ logcall(e, "native_GameInit", ""); atomic_store(&quit_confirmed, 0); } /* a new game runs until its quit is confirmed */

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1SetStartupTexture(JNIEnv *e, jclass c, jintArray pixels, jint width, jint height, jboolean clear)
{ logcall(e, "native_SetStartupTexture", "[IIIZ", pixels, width, height, clear); }

JNIEXPORT jint JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1GLESVersion(JNIEnv *e, jclass c)
{ logcall(e, "native_GLESVersion", ""); return 2; }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1DrawSplashQuad(JNIEnv *e, jclass c)
{ logcall(e, "native_DrawSplashQuad", ""); }

JNIEXPORT jboolean JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1step(JNIEnv *e, jclass c)
{ logcall(e, "native_step", ""); return !atomic_load(&quit_confirmed); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1InitFileManager(JNIEnv *e, jclass c, jstring packagePath, jstring extraPath, jstring cacheDirectory, jboolean overrideExpansionFileName)
{ logcall(e, "native_InitFileManager", "SSSZ", packagePath, extraPath, cacheDirectory, overrideExpansionFileName); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1LaunchedFromUrl(JNIEnv *e, jclass c, jstring url)
{ logcall(e, "native_LaunchedFromUrl", "S", url); }

/* OpenSL where NativeGameLib.SupportsOpenSL() says so (not on Lenovo devices). */
JNIEXPORT jboolean JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1InitOpenSLSoundManager(JNIEnv *e, jclass c, jobject assMgr)
{
    logcall(e, "native_InitOpenSLSoundManager", "O", assMgr);
    if ((*e)->ExceptionCheck(e)) return JNI_FALSE;
    jmethodID supports = (*e)->GetStaticMethodID(e, c, "SupportsOpenSL", "()Z");
    return supports ? (*e)->CallStaticBooleanMethod(e, c, supports) : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1InitJavaSoundManager(JNIEnv *e, jclass c)
{ logcall(e, "native_InitJavaSoundManager", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1touchEvent(JNIEnv *e, jclass c, jint actionCode, jlong eventTime, jint pointerID, jfloat x, jfloat y, jfloat pressure, jfloat size)
{ logcall(e, "native_touchEvent", "IJIFFFF", actionCode, eventTime, pointerID, x, y, pressure, size); }

/* A BACK key-down makes the game ask to quit. */
JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1keyEvent(JNIEnv *e, jclass c, jint keyCode, jboolean down, jboolean longPress)
{
    logcall(e, "native_keyEvent", "IZZ", keyCode, down, longPress);
    if (keyCode == 4 && down) atomic_store(&quit_requested, 1);
}

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1onPause(JNIEnv *e, jclass c)
{ logcall(e, "native_onPause", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1onResume(JNIEnv *e, jclass c)
{ logcall(e, "native_onResume", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1onFocusRetrieved(JNIEnv *e, jclass c)
{ logcall(e, "native_onFocusRetrieved", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1onFocusLost(JNIEnv *e, jclass c)
{ logcall(e, "native_onFocusLost", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1pauseAudioSL(JNIEnv *e, jclass c)
{ logcall(e, "native_pauseAudioSL", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1resumeAudioSL(JNIEnv *e, jclass c)
{ logcall(e, "native_resumeAudioSL", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1saveOnExit(JNIEnv *e, jclass c)
{ logcall(e, "native_saveOnExit", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1keyboardProcessCharacter(JNIEnv *e, jclass c, jint codePoint)
{ logcall(e, "native_keyboardProcessCharacter", "I", codePoint); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1keyboardProcessDelete(JNIEnv *e, jclass c)
{ logcall(e, "native_keyboardProcessDelete", ""); }

JNIEXPORT jboolean JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1keyboardProcessDone(JNIEnv *e, jclass c)
{ logcall(e, "native_keyboardProcessDone", ""); return JNI_TRUE; }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1keyboardProcessCancelled(JNIEnv *e, jclass c)
{ logcall(e, "native_keyboardProcessCancelled", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1keyboardProcessClearCharacters(JNIEnv *e, jclass c)
{ logcall(e, "native_keyboardProcessClearCharacters", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1nextAdvertisingNetworkFullscreen(JNIEnv *e, jclass c)
{ logcall(e, "native_nextAdvertisingNetworkFullscreen", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1nextAdvertisingNetworkBanner(JNIEnv *e, jclass c)
{ logcall(e, "native_nextAdvertisingNetworkBanner", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1userRewardPointsCallback(JNIEnv *e, jclass c, jint rewardPointsTotal)
{ logcall(e, "native_userRewardPointsCallback", "I", rewardPointsTotal); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1locationCallback(JNIEnv *e, jclass c, jdouble latitude, jdouble longitude)
{ logcall(e, "native_locationCallback", "FF", latitude, longitude); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1userRewardSubmittedCallback(JNIEnv *e, jclass c, jint result)
{ logcall(e, "native_userRewardSubmittedCallback", "I", result); }

JNIEXPORT jint JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1getSettingValue(JNIEnv *e, jclass c, jstring name)
{ logcall(e, "native_getSettingValue", "S", name); return 0; }

JNIEXPORT jint JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1getSettingControl(JNIEnv *e, jclass c, jstring name)
{ logcall(e, "native_getSettingControl", "S", name); return 0; }

JNIEXPORT jstring JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1getSettingDescription(JNIEnv *e, jclass c, jstring name)
{ logcall(e, "native_getSettingDescription", "S", name); return (*e)->NewStringUTF(e, ""); }

JNIEXPORT jboolean JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1setSettingValue(JNIEnv *e, jclass c, jstring name, jint value)
{ logcall(e, "native_setSettingValue", "SI", name, value); return JNI_TRUE; }

JNIEXPORT jboolean JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1canShowNotification(JNIEnv *e, jclass c)
{ logcall(e, "native_canShowNotification", ""); return JNI_TRUE; }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1displayNotification(JNIEnv *e, jclass c, jstring message, jint delayInSeconds)
{ logcall(e, "native_displayNotification", "SI", message, delayInSeconds); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1SetAppLicensed(JNIEnv *e, jclass c, jboolean val)
{ logcall(e, "native_SetAppLicensed", "Z", val); atomic_store(&app_licensed, val != 0); }

JNIEXPORT jboolean JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1GetIsAppLicensed(JNIEnv *e, jclass c)
{ logcall(e, "native_GetIsAppLicensed", ""); return atomic_load(&app_licensed) ? JNI_TRUE : JNI_FALSE; }

/* True once for each BACK key-down. */
JNIEXPORT jboolean JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1gameRequestedQuit(JNIEnv *e, jclass c)
{ logcall(e, "native_gameRequestedQuit", ""); return atomic_exchange(&quit_requested, 0) ? JNI_TRUE : JNI_FALSE; }

JNIEXPORT jboolean JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1gameRequestedRestart(JNIEnv *e, jclass c)
{ logcall(e, "native_gameRequestedRestart", ""); return JNI_FALSE; }

/* A confirmed quit ends the game: native_step answers false from then on. */
JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1confirmQuitRequest(JNIEnv *e, jclass c, jboolean confirmed)
{ logcall(e, "native_confirmQuitRequest", "Z", confirmed); if (confirmed) atomic_store(&quit_confirmed, 1); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1PushRegisterSuccess(JNIEnv *e, jclass c, jstring regId)
{ logcall(e, "native_PushRegisterSuccess", "S", regId); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_NativeGameLib_native_1PushReceived(JNIEnv *e, jclass c, jboolean full)
{ logcall(e, "native_PushReceived", "Z", full); }

/* com.taltatia.mortar.MortarDialog, YoutubeEmbedded, Provider_MoPubBackend */

JNIEXPORT void JNICALL Java_com_taltatia_mortar_MortarDialog_ButtonWasPressedNative(JNIEnv *e, jclass c, jint id, jint buttonIndex)
{ logcall(e, "ButtonWasPressedNative", "II", id, buttonIndex); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_YoutubeEmbedded_FinishedLoading(JNIEnv *e, jobject self)
{ logcall(e, "FinishedLoading", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1MoPubBackend_FullscreenAdLoadResult(JNIEnv *e, jclass c, jboolean succeeded)
{ logcall(e, "FullscreenAdLoadResult", "Z", succeeded); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1MoPubBackend_FullscreenAdDismissed(JNIEnv *e, jclass c)
{ logcall(e, "FullscreenAdDismissed", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1MoPubBackend_BannerAdLoadResult(JNIEnv *e, jclass c, jboolean succeeded)
{ logcall(e, "BannerAdLoadResult", "Z", succeeded); }

JNIEXPORT void JNICALL Java_com_taltatia_mortar_Provider_1MoPubBackend_SetPixelData(JNIEnv *e, jclass c, jstring name, jintArray pixelData, jint width, jint height)
{ logcall(e, "SetPixelData", "S[III", name, pixelData, width, height); }

/* com.taltatia.bricknet */

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_BricknetWebView_MessageReceivedNative(JNIEnv *e, jclass c, jstring s)
{ logcall(e, "MessageReceivedNative", "S", s); }

JNIEXPORT jstring JNICALL Java_com_taltatia_bricknet_FacebookAndroid_GetApplicationIdNative(JNIEnv *e, jclass c)
{ logcall(e, "GetApplicationIdNative", ""); return (*e)->NewStringUTF(e, ""); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_FacebookAndroid_GotUserDetailsNative(JNIEnv *e, jclass c, jstring name, jstring id, jint callbackPtr)
{ logcall(e, "GotUserDetailsNative", "SSI", name, id, callbackPtr); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_FacebookAndroid_LoginFinishedNative(JNIEnv *e, jclass c)
{ logcall(e, "LoginFinishedNative", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_FacebookAndroid_FeedPostResultNative(JNIEnv *e, jobject self)
{ logcall(e, "FeedPostResultNative", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_FacebookSocialService_RequestResultCallbackNative(JNIEnv *e, jclass c, jint status, jint callbackPtr)
{ logcall(e, "RequestResultCallbackNative", "II", status, callbackPtr); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_FacebookDeepLinkService_ProcessedRequestNative(JNIEnv *e, jclass c, jobjectArray from, jobjectArray data, jint arraySize)
{ logcall(e, "ProcessedRequestNative", "[S[SI", from, data, arraySize); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_GoogleAndroidDelegate_LoginFinishedNative(JNIEnv *e, jclass c)
{ logcall(e, "LoginFinishedNative", ""); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_GoogleAndroidDelegate_GotUserDetailsNative(JNIEnv *e, jclass c, jstring name, jstring id)
{ logcall(e, "GotUserDetailsNative", "SS", name, id); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_GoogleSocialService_FeedPostResultNative(JNIEnv *e, jclass c, jboolean success)
{ logcall(e, "FeedPostResultNative", "Z", success); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_GoogleDeepLinkService_GotDeepLinkDataNative(JNIEnv *e, jclass c, jstring deepLinkData)
{ logcall(e, "GotDeepLinkDataNative", "S", deepLinkData); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_GooglePlayBillingService_PurchaseResultNative(JNIEnv *e, jclass c, jstring sku, jboolean success, jstring signature, jstring developerPayload)
{ logcall(e, "PurchaseResultNative", "SZSS", sku, success, signature, developerPayload); }

JNIEXPORT void JNICALL Java_com_taltatia_bricknet_GooglePlayBillingService_GotDisplayCostNative(JNIEnv *e, jclass c, jstring sku, jstring price)
{ logcall(e, "GotDisplayCostNative", "SS", sku, price); }
