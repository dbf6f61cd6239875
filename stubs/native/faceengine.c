/*
 * Stand-in for the native face engine (libfaceengine) that InvokeSoLib loads; the real engine
 * can't be had here. It keeps the photos it is given, judges a self photo from its gray pixels
 * (flat picture: no face), and packs what it holds. It has no live check, so it holds no video
 * frames (NV21) of its own.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define PHOTO_SLOTS 8
/* a gray range below this is a flat picture, with no face in it */
#define MIN_GRAY_RANGE 32
#define NO_FACE 5

typedef struct { jbyte *data; jsize len; } Buf;

static Buf self_photo;
static Buf photos[PHOTO_SLOTS];

static void keep(JNIEnv *env, Buf *buf, jbyteArray array) {
    free(buf->data);
    buf->data = NULL;
    buf->len = 0;
    if (array == NULL) return;
    buf->len = (*env)->GetArrayLength(env, array);
    buf->data = malloc(buf->len > 0 ? buf->len : 1);
    (*env)->GetByteArrayRegion(env, array, 0, buf->len, buf->data);
}

JNIEXPORT jint JNICALL Java_com_dalvavex_szt_util_InvokeSoLib_Init(JNIEnv *env, jobject obj) {
    keep(env, &self_photo, NULL);
    for (int i = 0; i < PHOTO_SLOTS; i++) keep(env, &photos[i], NULL);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dalvavex_szt_util_InvokeSoLib_checkSelfPhotoGrayBuffer(
        JNIEnv *env, jobject obj, jbyteArray gray, jint width, jint height) {
    if (gray == NULL || width <= 0 || height <= 0 || (*env)->GetArrayLength(env, gray) < width * height)
        return -1;
    jbyte *pixels = (*env)->GetByteArrayElements(env, gray, NULL);
    int min = 255, max = 0;
    for (int i = 0; i < width * height; i++) {
        int p = (unsigned char) pixels[i];
        if (p < min) min = p;
        if (p > max) max = p;
    }
    (*env)->ReleaseByteArrayElements(env, gray, pixels, JNI_ABORT);
    return max - min < MIN_GRAY_RANGE ? NO_FACE : 0;
}

JNIEXPORT jint JNICALL Java_com_dalvavex_szt_util_InvokeSoLib_setSelfPhotoJpgBuffer(
        JNIEnv *env, jobject obj, jbyteArray jpg) {
    keep(env, &self_photo, jpg);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dalvavex_szt_util_InvokeSoLib_getOFPhotoNum(JNIEnv *env, jobject obj) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_dalvavex_szt_util_InvokeSoLib_getPhotoNV21Buffer(
        JNIEnv *env, jobject obj, jint index, jobject out) {
    return -1;
}

JNIEXPORT jint JNICALL Java_com_dalvavex_szt_util_InvokeSoLib_setPhotoJpgBuffer(
        JNIEnv *env, jobject obj, jint index, jbyteArray jpg) {
    if (index < 0 || index >= PHOTO_SLOTS) return -1;
    keep(env, &photos[index], jpg);
    return 0;
}

/* the self photo, then the slots' photos, one after another */
JNIEXPORT jint JNICALL Java_com_dalvavex_szt_util_InvokeSoLib_getDataBuffer(
        JNIEnv *env, jobject obj, jobject out) {
    jsize total = self_photo.len;
    for (int i = 0; i < PHOTO_SLOTS; i++) total += photos[i].len;
    if (total == 0) return -1;
    jbyteArray data = (*env)->NewByteArray(env, total);
    (*env)->SetByteArrayRegion(env, data, 0, self_photo.len, self_photo.data);
    jsize at = self_photo.len;
    for (int i = 0; i < PHOTO_SLOTS; i++) {
        (*env)->SetByteArrayRegion(env, data, at, photos[i].len, photos[i].data);
        at += photos[i].len;
    }
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, out), "DataBuf", "[B");
    (*env)->SetObjectField(env, out, field, data);
    return 0;
}
