/*
 * Stand-in for the native scan engine libengine (the `native` methods of
 * org.solvivan.antivirus.Engine). It lets Engine load and initialise on this
 * machine; it scans nothing itself: every file and app is reported clean (-1),
 * so detections come only from the Java rule matcher.
 */
#include <jni.h>
#include <unistd.h>

static int initialised = 0;

JNIEXPORT jint JNICALL Java_org_solvivan_antivirus_Engine_initEngine(JNIEnv *env, jobject self, jstring vdfPath, jstring cachePath, jint mode)
{
	const char *path;
	int ok;

	if (vdfPath == NULL)
		return -13;
	path = (*env)->GetStringUTFChars(env, vdfPath, NULL);
	ok = access(path, R_OK) == 0;
	(*env)->ReleaseStringUTFChars(env, vdfPath, path);
	initialised = ok;
	return ok ? 0 : -5;
}

JNIEXPORT jstring JNICALL Java_org_solvivan_antivirus_Engine_getVDFVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "0.0.0.0");
}

JNIEXPORT jlong JNICALL Java_org_solvivan_antivirus_Engine_getVDFTimeStamp(JNIEnv *env, jobject self)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_org_solvivan_antivirus_Engine_getVersion(JNIEnv *env, jobject self)
{
	return (*env)->NewStringUTF(env, "0.0 stand-in");
}

JNIEXPORT jint JNICALL Java_org_solvivan_antivirus_Engine_scanFile(JNIEnv *env, jobject self, jstring path)
{
	return initialised ? -1 : -7;
}

JNIEXPORT jint JNICALL Java_org_solvivan_antivirus_Engine_scanApp(JNIEnv *env, jobject self, jstring path)
{
	return initialised ? -1 : -7;
}

JNIEXPORT jstring JNICALL Java_org_solvivan_antivirus_Engine_getDetectionById(JNIEnv *env, jobject self, jint code)
{
	return NULL;
}

JNIEXPORT void JNICALL Java_org_solvivan_antivirus_Engine_releaseEngine(JNIEnv *env, jobject self)
{
	initialised = 0;
}
