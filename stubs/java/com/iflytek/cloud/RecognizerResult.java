/* Stand-in for the iFlytek speech SDK (not served here): one piece of recognized text, as the JSON string the cloud returns. */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
