/*
 * Exposes Android text-to-speech to JavaScript in a WebView, speaking Spanish text in a voice
 * chosen by a gender string. The constructor starts the engine asynchronously. speak waits briefly
 * for onInit, and if the engine is still not ready it stores the text so onInit speaks it once
 * initialization succeeds. Each new request overwrites the stored one, and stop clears it.
 */
package com.dralarel.app;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.webkit.JavascriptInterface;

import java.util.Locale;

public class TTSBridge implements TextToSpeech.OnInitListener {

    private TextToSpeech tts;
    private Context context;
    /**
     * Volatile so the polling loop in speak sees the change onInit makes on another thread.
     */
    private volatile boolean isReady;
    private String pendingText;
    private String pendingGender;

    public TTSBridge(Context ctx) {
        context = ctx;
        isReady = false;
        pendingText = null;
        pendingGender = null;
        tts = new TextToSpeech(ctx, this);
    }

    @JavascriptInterface
    public void exitApp() {
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    @Override
    public synchronized void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            isReady = true;
            if (tts != null) {
                tts.setLanguage(new Locale("es", "ES"));
                // Only the last text queued before readiness is spoken; empty text is dropped.
                if (pendingText != null && !pendingText.isEmpty()) {
                    doSpeak(pendingText, pendingGender);
                }
                pendingText = null;
                pendingGender = null;
            }
        }
    }

    private void applyVoiceByGender(String gender) {
        if (tts == null) return;

        if ("male".equals(gender)) {
            tts.setPitch(0.60f);
            tts.setSpeechRate(0.75f);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                for (Voice v : tts.getVoices()) {
                    String name = v.getName().toLowerCase();
                    // Removing "female" first keeps a name such as "es-female" from matching
                    // "male"; the first matching Spanish voice is used.
                    if ((name.replace("female", "").contains("male") || name.contains("mascul"))
                            && "es".equals(v.getLocale().getLanguage())) {
                        tts.setVoice(v);
                        break;
                    }
                }
            }
        } else {
            // Any gender other than "male", including null, gets the Spanish locale with normal
            // pitch and a slightly slower rate.
            tts.setLanguage(new Locale("es", "ES"));
            tts.setPitch(1.0f);
            tts.setSpeechRate(0.80f);
        }
    }

    private void doSpeak(String text, String gender) {
        if (text == null || text.isEmpty()) return;
        // Keep only letters (including Spanish accented ones), digits and whitespace
        text = text.replaceAll("[^a-zA-Z0-9áéíóúñüÁÉÍÓÚÑÜ\\s]", " ");
        // Collapses the spaces left by the replacement, so "¡Hola!" becomes " Hola " and then
        // "Hola".
        text = text.replaceAll("\\s+", " ").trim();
        if (text.isEmpty()) return;
        applyVoiceByGender(gender);
        if (tts != null) {
            // QUEUE_FLUSH drops any speech still playing, so each call replaces the previous one.
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "voz");
        }
    }

    private void initTts() {
        if (tts == null) {
            tts = new TextToSpeech(context, this);
        }
    }

    @JavascriptInterface
    public void speak(String text, String gender) {
        initTts();
        if (!isReady) {
            // Wait up to about a second for the engine; otherwise queue the text for onInit
            for (int i = 0; i < 10 && !isReady; i++) {
                SystemClock.sleep(100);
            }
            // Uses the same lock as onInit, so text cannot be stored after onInit has already read
            // the pending fields.
            synchronized (this) {
                if (!isReady) {
                    pendingText = text;
                    pendingGender = gender;
                    return;
                }
            }
        }
        doSpeak(text, gender);
    }

    @JavascriptInterface
    public void stop() {
        if (tts != null) tts.stop();
        pendingText = null;
        pendingGender = null;
    }

    public void shutdown() {
        if (tts != null) tts.shutdown();
    }
}
