/*
 * libmaanime: InternetService's native methods. Addresses come from AppConfig (mirrorUrls,
 * moreUrl); texts are read through java.net.URL and CustomTools.convertInputStream2String, images
 * are shown by handing the address to the Fresco view. A failed request leaves its Java exception
 * pending, so the call throws.
 */
#include <jni.h>

static jstring join(JNIEnv *env, jstring a, jstring b) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID m = (*env)->GetMethodID(env, string, "concat", "(Ljava/lang/String;)Ljava/lang/String;");
    return (jstring) (*env)->CallObjectMethod(env, a, m, b);
}

static jstring mirror(JNIEnv *env, jint i) {
    jclass config = (*env)->FindClass(env, "app/wallpaper/core/data/config/AppConfig");
    jfieldID f = (*env)->GetStaticFieldID(env, config, "mirrorUrls", "[Ljava/lang/String;");
    jobjectArray urls = (jobjectArray) (*env)->GetStaticObjectField(env, config, f);
    return (jstring) (*env)->GetObjectArrayElement(env, urls, i);
}

static jstring more(JNIEnv *env) {
    jclass config = (*env)->FindClass(env, "app/wallpaper/core/data/config/AppConfig");
    jfieldID f = (*env)->GetStaticFieldID(env, config, "moreUrl", "Ljava/lang/String;");
    return (jstring) (*env)->GetStaticObjectField(env, config, f);
}

/* GET url; the body as a String, or NULL with the exception pending. */
static jstring fetch(JNIEnv *env, jstring url) {
    jclass urlClass = (*env)->FindClass(env, "java/net/URL");
    jobject u = (*env)->NewObject(env, urlClass, (*env)->GetMethodID(env, urlClass, "<init>", "(Ljava/lang/String;)V"), url);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jobject in = (*env)->CallObjectMethod(env, u, (*env)->GetMethodID(env, urlClass, "openStream", "()Ljava/io/InputStream;"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    jclass tools = (*env)->FindClass(env, "torronia/anime/girl/CustomTools");
    jmethodID convert = (*env)->GetStaticMethodID(env, tools, "convertInputStream2String", "(Ljava/io/InputStream;)Ljava/lang/String;");
    jstring body = (jstring) (*env)->CallStaticObjectMethod(env, tools, convert, in);
    jclass stream = (*env)->FindClass(env, "java/io/InputStream");
    (*env)->CallVoidMethod(env, in, (*env)->GetMethodID(env, stream, "close", "()V"));
    return body;
}

/* Shows url in a Fresco view (SimpleDraweeView.setImageURI(String)). */
static jstring show(JNIEnv *env, jobject view, jstring url) {
    jclass viewClass = (*env)->FindClass(env, "com/facebook/drawee/view/SimpleDraweeView");
    (*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, viewClass, "setImageURI", "(Ljava/lang/String;)V"), url);
    return url;
}

JNIEXPORT jstring JNICALL Java_torronia_anime_girl_InternetService_linkServerConfig(JNIEnv *env, jobject self, jobject context, jstring path, jint i) {
    return fetch(env, join(env, mirror(env, i), path));
}

JNIEXPORT jstring JNICALL Java_torronia_anime_girl_InternetService_linkMoreConfig(JNIEnv *env, jobject self, jobject context, jstring path) {
    return fetch(env, join(env, more(env), path));
}

JNIEXPORT jstring JNICALL Java_torronia_anime_girl_InternetService_downloadThumb(JNIEnv *env, jobject self, jobject context, jobject view, jstring path, jint i) {
    return show(env, view, join(env, mirror(env, i), path));
}

JNIEXPORT jstring JNICALL Java_torronia_anime_girl_InternetService_downloadBig(JNIEnv *env, jobject self, jobject context, jobject view, jstring path, jint i) {
    return show(env, view, join(env, mirror(env, i), path));
}

JNIEXPORT jstring JNICALL Java_torronia_anime_girl_InternetService_downloadMoreIcon(JNIEnv *env, jobject self, jobject context, jobject view, jstring packageName) {
    return show(env, view, join(env, join(env, more(env), (*env)->NewStringUTF(env, "icon/")), packageName));
}

JNIEXPORT jobject JNICALL Java_torronia_anime_girl_InternetService_getImageRequest(JNIEnv *env, jobject self, jobject context, jstring path, jint i) {
    jclass request = (*env)->FindClass(env, "com/facebook/imagepipeline/request/ImageRequest");
    jmethodID fromUri = (*env)->GetStaticMethodID(env, request, "fromUri", "(Ljava/lang/String;)Lcom/facebook/imagepipeline/request/ImageRequest;");
    return (*env)->CallStaticObjectMethod(env, request, fromUri, join(env, mirror(env, i), path));
}
