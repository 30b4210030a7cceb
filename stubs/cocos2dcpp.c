/* Stand-in for the native game library cocos2dcpp: the callbacks that JavaCallCpp declares,
 * each printing one line that names the call, so a run shows what the game was told. */
#include <jni.h>
#include <stdio.h>

static void told(const char *call) {
    printf("cocos2dcpp: %s\n", call);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_com_welvino_duperCandy_JavaCallCpp_PayScucess(JNIEnv *env, jclass cls) {
    told("PayScucess");
}

JNIEXPORT void JNICALL Java_com_welvino_duperCandy_JavaCallCpp_PayFailed(JNIEnv *env, jclass cls) {
    told("PayFailed");
}

JNIEXPORT void JNICALL Java_com_welvino_duperCandy_JavaCallCpp_ExitGame(JNIEnv *env, jclass cls) {
    told("ExitGame");
}
