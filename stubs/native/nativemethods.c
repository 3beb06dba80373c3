/* Stand-in of libnativemethods.so: the OSD renderer draws nothing, and the video encoder writes one record per
 * frame (its number, a native int) instead of H.264. Paths are opened under $XTION_DEVICE_ROOT. */
#include <jni.h>
#include <unistd.h>
#include "device_root.h"

#define JNI(name) Java_com_teltario_xtionstartkernel_NativeMethods_##name

static jlong context_handle;
static int video = -1;
static int frames;

JNIEXPORT jint JNICALL JNI(initFromContext)(JNIEnv *env, jclass cls, jlong handle)
{
	context_handle = handle;
	return 0;
}

JNIEXPORT void JNICALL JNI(drawBackground)(JNIEnv *env, jclass cls, jboolean draw)
{
}

JNIEXPORT void JNICALL JNI(nativeOnSurfaceCreated)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL JNI(nativeOnSurfaceChanged)(JNIEnv *env, jclass cls, jint w, jint h)
{
}

JNIEXPORT jint JNICALL JNI(nativeOnDrawFrameTrans)(JNIEnv *env, jclass cls)
{
	return 0;
}

JNIEXPORT void JNICALL JNI(nativeReadFrameTrans)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jint JNICALL JNI(videoEncodeRegister)(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	video = open_under_root(p, O_WRONLY | O_CREAT | O_TRUNC);
	(*env)->ReleaseStringUTFChars(env, path, p);
	frames = 0;
	return video < 0 ? -1 : 0;
}

JNIEXPORT jint JNICALL JNI(videoEncodeFill)(JNIEnv *env, jclass cls)
{
	if (video < 0)
		return -1;
	frames++;
	return write(video, &frames, sizeof frames) == sizeof frames ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI(vedioEndcodeClose)(JNIEnv *env, jclass cls)
{
	int result = video < 0 ? -1 : close(video);
	video = -1;
	return result;
}
