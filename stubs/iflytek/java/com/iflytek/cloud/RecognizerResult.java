package com.iflytek.cloud;

/** Stand-in for the iFlytek MSC speech SDK: one piece of a dictation, as the SDK's JSON text. */
public class RecognizerResult {
    private final String json;

    public RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
