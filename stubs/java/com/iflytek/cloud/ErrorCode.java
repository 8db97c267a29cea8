/* Stand-in for the iFlytek speech SDK (not served here): the result codes the recognizer reports. */
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** No speech was heard before the front silence timeout. */
    public static final int MSP_ERROR_NO_DATA = 10118;
    /** The recorder could not be opened (no microphone or no permission). */
    public static final int ERROR_AUDIO_RECORD = 20006;
    /** The engine was not created. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21002;
}
