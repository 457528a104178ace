package com.iflytek.cloud;

/**
 * Stand-in for iFlytek's InitListener (see SpeechRecognizer); code 0 means success.
 */
public interface InitListener {

    void onInit(int code);
}
