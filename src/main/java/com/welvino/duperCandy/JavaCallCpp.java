package com.welvino.duperCandy;

/**
 * These natives are resolved from cocos2dcpp, loaded by EliminateCandy.
 */
public class JavaCallCpp {

    /**
     * call back: pay success
     */
    public static native void PayScucess();

    /**
     * call back: pay failed
     */
    public static native void PayFailed();

    /**
     * call back: exit game
     */
    public static native void ExitGame();
}
