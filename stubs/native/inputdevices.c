/* Stand-in of libinputdevices.so, the box's kernel input bridge: writes and reads Linux struct input_event
 * records on the files that it opens (under $XTION_DEVICE_ROOT); /dev/uinput is a plain file here. */
#include <jni.h>
#include <string.h>
#include <unistd.h>
#include <sys/time.h>
#include <linux/input.h>
#include "device_root.h"

#define JNI(name) Java_com_teltario_xtionstartkernel_NativeMethods_##name

/* XINPUTS_MOUSE 0, XINPUTS_TOUCHSCREEN 1 */
static int devices[2] = {-1, -1};

static int write_event(int fd, int type, int code, int value)
{
	struct input_event ev;
	memset(&ev, 0, sizeof ev);
	gettimeofday(&ev.time, NULL);
	ev.type = type;
	ev.code = code;
	ev.value = value;
	return write(fd, &ev, sizeof ev) == sizeof ev ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI(open)(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	int fd = open_under_root(p, O_RDWR | O_CREAT);
	(*env)->ReleaseStringUTFChars(env, path, p);
	return fd;
}

JNIEXPORT jint JNICALL JNI(SendInput)(JNIEnv *env, jclass cls, jint fd, jint type, jint code, jint value)
{
	return write_event(fd, type, code, value);
}

JNIEXPORT jint JNICALL JNI(GetInput)(JNIEnv *env, jclass cls, jint fd, jintArray value)
{
	struct input_event ev;
	jint v[3] = {-1, -1, -1};
	int got = read(fd, &ev, sizeof ev) == sizeof ev;
	if (got) {
		v[0] = ev.type;
		v[1] = ev.code;
		v[2] = ev.value;
	}
	(*env)->SetIntArrayRegion(env, value, 0, 3, v);
	return got ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI(SensorInput)(JNIEnv *env, jclass cls, jint fd, jbyteArray value)
{
	jsize n = (*env)->GetArrayLength(env, value);
	jbyte *bytes = (*env)->GetByteArrayElements(env, value, NULL);
	int written = write(fd, bytes, n);
	(*env)->ReleaseByteArrayElements(env, value, bytes, JNI_ABORT);
	return written;
}

JNIEXPORT jint JNICALL JNI(createDevice)(JNIEnv *env, jclass cls, jint kind)
{
	devices[kind] = open_under_root("/dev/uinput", O_WRONLY | O_APPEND | O_CREAT);
	return devices[kind];
}

JNIEXPORT jint JNICALL JNI(touchEvent)(JNIEnv *env, jclass cls, jint x, jint y, jint id)
{
	write_event(devices[1], EV_ABS, ABS_MT_SLOT, id);
	write_event(devices[1], EV_ABS, ABS_MT_TRACKING_ID, id);
	write_event(devices[1], EV_ABS, ABS_MT_POSITION_X, x);
	return write_event(devices[1], EV_ABS, ABS_MT_POSITION_Y, y);
}

JNIEXPORT jint JNICALL JNI(touchUp)(JNIEnv *env, jclass cls, jint x, jint y, jint id)
{
	write_event(devices[1], EV_ABS, ABS_MT_SLOT, id);
	return write_event(devices[1], EV_ABS, ABS_MT_TRACKING_ID, -1);
}

JNIEXPORT jint JNICALL JNI(touchSync)(JNIEnv *env, jclass cls)
{
	return write_event(devices[1], EV_SYN, SYN_REPORT, 0);
}

JNIEXPORT jint JNICALL JNI(mouseEvent)(JNIEnv *env, jclass cls, jboolean left, jboolean right, jint x, jint y)
{
	write_event(devices[0], EV_REL, REL_X, x);
	write_event(devices[0], EV_REL, REL_Y, y);
	write_event(devices[0], EV_KEY, BTN_LEFT, left);
	write_event(devices[0], EV_KEY, BTN_RIGHT, right);
	return write_event(devices[0], EV_SYN, SYN_REPORT, 0);
}

JNIEXPORT void JNICALL JNI(closeDevice)(JNIEnv *env, jclass cls)
{
	for (int i = 0; i < 2; i++) {
		if (devices[i] >= 0)
			close(devices[i]);
		devices[i] = -1;
	}
}
