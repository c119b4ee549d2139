package com.iflytek.cloud.ui;

import android.content.Context;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the iFlytek MSC speech SDK (outside code no registry serves): the dictation dialog.
 * There is no microphone or speech service here: show() "hears" the text of the setting
 * {@code iflytek.speech} (a system property) and hands it to the listener as one final result in
 * the SDK's JSON form (sn, ls, ws[].cw[].w, one word per character); with the setting empty it
 * reports ErrorCode.MSP_ERROR_NO_DATA.
 */
public class RecognizerDialog {
    /** The setting that holds what the stand-in hears. */
    public static final String SPEECH_SETTING = "iflytek.speech";

    private RecognizerDialogListener listener;

    public RecognizerDialog(Context context, InitListener initListener) {
        if (initListener != null) {
            initListener.onInit(ErrorCode.SUCCESS);
        }
    }

    public void setListener(RecognizerDialogListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (listener == null) {
            return;
        }
        String heard = System.getProperty(SPEECH_SETTING, "");
        if (heard.isEmpty()) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
            return;
        }
        try {
            JSONArray ws = new JSONArray();
            for (int i = 0; i < heard.length(); i++) {
                JSONObject word = new JSONObject().put("w", String.valueOf(heard.charAt(i)));
                ws.put(new JSONObject().put("bg", i).put("cw", new JSONArray().put(word)));
            }
            JSONObject result = new JSONObject().put("sn", 1).put("ls", true).put("ws", ws);
            listener.onResult(new RecognizerResult(result.toString()), true);
        } catch (JSONException e) {
            listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, e.getMessage()));
        }
    }
}
