/*
 * Wraps the platform SpeechRecognizer as a process-wide singleton that runs one free-form zh-CN
 * recognition at a time. It reports either the first recognized text or a Chinese error message to
 * a SpeechRecognizerListener. createUtility must run first to store the context and create the
 * recognizer. speechRecognition or showDialog then starts listening, and ResultListener dismisses
 * any open dialog before forwarding the outcome. The dialog field is shared by the cancel button,
 * ResultListener and destroy, and destroy releases both the recognizer and the context.
 */
package com.IFlytek;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;

public class IFlytekSpeechManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile IFlytekSpeechManager instance = null;

    private Context context;
    /** Recognition runs through the platform's SpeechRecognizer; null when none is installed. */
    private SpeechRecognizer recognizer;
    private Dialog dialog;

    private IFlytekSpeechManager() {

    }

    public static IFlytekSpeechManager getInstance() {
        if (instance == null) {
            synchronized (IFlytekSpeechManager.class) {
                if (instance == null) {
                    instance = new IFlytekSpeechManager();
                }
            }
        }
        return instance;
    }

    /**
     * The recognizer is built only once, so later calls replace the context but keep the
     * recognizer made with the first one. If recognition is unavailable, it stays null and every
     * start reports an error.
     */
    public void createUtility(Context mContext) {
        context = mContext;
        if (recognizer == null && SpeechRecognizer.isRecognitionAvailable(mContext)) {
            recognizer = SpeechRecognizer.createSpeechRecognizer(mContext);
        }
    }

    public void speechRecognition(SpeechRecognizerListener listener) {
        // Without a recognizer, the listener gets onError immediately and nothing starts.
        if (recognizer == null) {
            listener.onError("语音识别不可用");
            return;
        }
        // A fresh ResultListener per call replaces the previous one, so only the latest caller
        // receives results.
        recognizer.setRecognitionListener(new ResultListener(listener));
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        recognizer.startListening(intent);
    }

    /**
     * Same as speechRecognition, with a dialog shown while listening; cancelling it stops the
     * recognition and reports an error.
     */
    public void showDialog(final SpeechRecognizerListener listener) {
        // The prompt dialog is shown only when the context is an Activity; otherwise recognition
        // still starts, just without UI.
        if (recognizer != null && context instanceof Activity) {
            dialog = new AlertDialog.Builder(context)
                    .setMessage("请说话…")
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // The button already closes the dialog, so clearing the field keeps
                            // dismissDialog from dismissing it again.
                            recognizer.cancel();
                            dialog = null;
                            listener.onError("已取消");
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
        // Runs whether or not a dialog was shown, and reports the unavailable error itself when
        // there is no recognizer.
        speechRecognition(listener);
    }

    /**
     * The null check lets it be called from results, errors and destroy in any order.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Passes the platform recognizer's best result or its error code to the listener. */
    private class ResultListener implements RecognitionListener {
        private final SpeechRecognizerListener listener;

        ResultListener(SpeechRecognizerListener listener) {
            this.listener = listener;
        }

        @Override
        public void onResults(Bundle results) {
            dismissDialog();
            // A null bundle or empty list is reported as no speech rather than passing null text
            // to the listener.
            ArrayList<String> texts = results == null ? null
                    : results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (texts == null || texts.isEmpty()) {
                listener.onError("未识别到语音");
            } else {
                listener.onSpeechRecognizer(texts.get(0));
            }
        }

        @Override
        public void onError(int error) {
            dismissDialog();
            // The raw platform error code is appended after the colon without translation.
            listener.onError("语音识别错误:" + error);
        }

        /**
         * Intermediate events, including partial results, are ignored, so the listener only hears
         * the final outcome.
         */
        @Override public void onReadyForSpeech(Bundle params) { }
        @Override public void onBeginningOfSpeech() { }
        @Override public void onRmsChanged(float rmsdB) { }
        @Override public void onBufferReceived(byte[] buffer) { }
        @Override public void onEndOfSpeech() { }
        @Override public void onPartialResults(Bundle partialResults) { }
        @Override public void onEvent(int eventType, Bundle params) { }
    }
    public interface SpeechRecognizerListener {

        /**
         *
         * @param speechResultString ：语音翻译结果
         */
        void onSpeechRecognizer(String speechResultString);

        /**
         * Receives display-ready Chinese messages, not codes, for unavailable, cancelled, empty
         * and recognizer-error cases.
         */
        void onError(String errorCodeString);

    }
    public void destroy() {
        // After this, createUtility must run again; otherwise later starts report recognition as
        // unavailable.
        dismissDialog();
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
        // Dropping the context means the singleton no longer holds a reference to the Activity.
        context = null;
    }
}
