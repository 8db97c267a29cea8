/* Stand-in for the iFlytek speech SDK (not served here): there is no microphone and no cloud, so a session starts and then ends through onError(ERROR_AUDIO_RECORD), as the SDK does when the recorder cannot open. Callbacks go to the main thread. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    private static SpeechRecognizer recognizer;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private RecognizerListener listener;
    private boolean listening;
    private boolean destroyed;

    private SpeechRecognizer() {
    }

    /**
     * Creates the recognizer; the init listener is told SUCCESS on the main thread.
     */
    public static synchronized SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(ErrorCode.SUCCESS);
                }
            });
        }
        return recognizer;
    }

    public static SpeechRecognizer getRecognizer() {
        return recognizer;
    }

    /**
     * Sets one parameter; key "params" with a null value clears them all, as the SDK does.
     */
    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
            return true;
        }
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    /**
     * Starts a session. The recorder cannot open here, so the listener gets onError with
     * ERROR_AUDIO_RECORD; the call itself returns SUCCESS as the SDK does.
     */
    public int startListening(final RecognizerListener l) {
        if (destroyed) {
            return ErrorCode.ERROR_ENGINE_INIT_FAIL;
        }
        this.listener = l;
        listening = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!listening || listener != l) {
                    return;
                }
                listening = false;
                if (l != null) {
                    l.onError(new SpeechError(ErrorCode.ERROR_AUDIO_RECORD, "录音机打开失败"));
                }
            }
        });
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Ends the session; with nothing recorded no result follows.
     */
    public void stopListening() {
        listening = false;
    }

    /**
     * Drops the session without any further callback.
     */
    public void cancel() {
        listening = false;
        listener = null;
    }

    public boolean destroy() {
        cancel();
        destroyed = true;
        if (recognizer == this) {
            recognizer = null;
        }
        return true;
    }
}
