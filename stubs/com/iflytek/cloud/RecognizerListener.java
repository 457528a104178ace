/*
 * Callbacks for one recognition session: speech start and end, volume, results with a last flag,
 * events and errors.
 */
package com.iflytek.cloud;

import android.os.Bundle;

/**
 * Stand-in for iFlytek's RecognizerListener (see SpeechRecognizer).
 */
public interface RecognizerListener {

    void onVolumeChanged(int volume, byte[] data);

    void onResult(RecognizerResult result, boolean isLast);

    void onBeginOfSpeech();

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);

    void onEndOfSpeech();

    void onError(SpeechError error);
}
