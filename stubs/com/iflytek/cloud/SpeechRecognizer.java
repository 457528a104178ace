package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for iFlytek's dictation SpeechRecognizer (cloud speech service, not served on Maven
 * Central). It runs a listening session's callbacks on the main thread, but there is no recognition
 * engine: a stopped session ends with error 10118 (no speech recognised)
 * instead of a result.
 */
public class SpeechRecognizer {

    public static final int NO_SPEECH = 10118;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener initListener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (initListener != null) {
            recognizer.handler.post(new Runnable() {
                @Override
                public void run() {
                    initListener.onInit(0);
                }
            });
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        return true;
    }

    public int startListening(final RecognizerListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SpeechRecognizer.this.listener == listener) {
                    listener.onBeginOfSpeech();
                }
            }
        });
        return 0;
    }

    public void stopListening() {
        final RecognizerListener ended = listener;
        listener = null;
        if (ended != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ended.onError(new SpeechError(NO_SPEECH, "没有识别到语音"));
                }
            });
        }
    }

    public void cancel() {
        listener = null;
    }

    public boolean destroy() {
        listener = null;
        return true;
    }
}
