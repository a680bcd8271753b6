/*
 * Stand-in for the game's native engine (libgame.so), which is not rebuilt here. It implements only
 * the jniHelper natives that the Java side calls: each writes the call and its arguments as one line
 * on stderr, and appends the line to the file that the ENGINE_LOG variable names, when it is set.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <time.h>

static jint update_time = 0;

static void say(const char *format, ...)
{
	va_list args;
	const char *path = getenv("ENGINE_LOG");
	FILE *log = path ? fopen(path, "a") : NULL;

	va_start(args, format);
	vfprintf(stderr, format, args);
	va_end(args);
	fputc('\n', stderr);
	if (log) {
		va_start(args, format);
		vfprintf(log, format, args);
		va_end(args);
		fputc('\n', log);
		fclose(log);
	}
}

#define TEXT(s) ((s) ? (*env)->GetStringUTFChars(env, (s), NULL) : NULL)
#define FREE(s, c) if (c) (*env)->ReleaseStringUTFChars(env, (s), (c))
#define SHOW(c) ((c) ? (c) : "(null)")

JNIEXPORT jint JNICALL Java_com_tencent_tmgp_sxpoker_uc_jniHelper_getUpdateTime(JNIEnv *env, jclass cls)
{
	say("getUpdateTime -> %d", update_time);
	return update_time;
}

/* The time of the last call that named a file is what getUpdateTime answers. */
JNIEXPORT void JNICALL Java_com_tencent_tmgp_sxpoker_uc_jniHelper_hasUpateFile(JNIEnv *env, jclass cls, jstring path)
{
	const char *p = TEXT(path);
	say("hasUpateFile %s", SHOW(p));
	if (p && p[0])
		update_time = (jint) time(NULL);
	FREE(path, p);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_sxpoker_uc_jniHelper_recordCallback(JNIEnv *env, jclass cls, jstring voiceID, jint code)
{
	const char *v = TEXT(voiceID);
	say("recordCallback %s %d", SHOW(v), code);
	FREE(voiceID, v);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_sxpoker_uc_jniHelper_playStateCallback(JNIEnv *env, jclass cls, jstring voiceID, jint code)
{
	const char *v = TEXT(voiceID);
	say("playStateCallback %s %d", SHOW(v), code);
	FREE(voiceID, v);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_sxpoker_uc_jniHelper_openUIOperation(JNIEnv *env, jclass cls, jint operationID, jint val)
{
	say("openUIOperation %d %d", operationID, val);
}

JNIEXPORT void JNICALL Java_com_tencent_tmgp_sxpoker_uc_jniHelper_payCallBack(JNIEnv *env, jclass cls, jint paytype,
	jstring param1, jstring param2, jstring param3, jint param4, jstring param5)
{
	const char *p1 = TEXT(param1), *p2 = TEXT(param2), *p3 = TEXT(param3), *p5 = TEXT(param5);
	say("payCallBack %d %s %s %s %d %s", paytype, SHOW(p1), SHOW(p2), SHOW(p3), param4, SHOW(p5));
	FREE(param1, p1);
	FREE(param2, p2);
	FREE(param3, p3);
	FREE(param5, p5);
}
