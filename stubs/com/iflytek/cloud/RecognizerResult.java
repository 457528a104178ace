package com.iflytek.cloud;

/**
 * Stand-in for iFlytek's RecognizerResult (see SpeechRecognizer): the engine's JSON text.
 */
public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
