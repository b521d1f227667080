package com.IFlytek;

import android.content.Context;

public class IFlytekSpeechManager {

    /**
     * Volatile, so a thread that sees a non-null instance in the unlocked check also sees it fully
     * constructed.
     */
    private static volatile IFlytekSpeechManager instance = null;

    private IFlytekSpeechManager() {

    }

    public static IFlytekSpeechManager getInstance() {
        if (instance == null) {
            synchronized (IFlytekSpeechManager.class) {
                // Rechecked under the lock so that racing threads create only one instance.
                if (instance == null) {
                    instance = new IFlytekSpeechManager();
                }
            }
        }
        return instance;
    }

    public void createUtility(Context mContext) {

    }

    public void speechRecognition(SpeechRecognizerListener listener) {

    }

    public void showDialog(SpeechRecognizerListener listener) {

    }
    public interface SpeechRecognizerListener {

        /**
         *
         * @param speechResultString ：语音翻译结果
         */
        void onSpeechRecognizer(String speechResultString);

        void onError(String errorCodeString);

    }
    public void destroy() {

    }
}
