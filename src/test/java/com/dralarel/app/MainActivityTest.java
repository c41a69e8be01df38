/*
 * Robolectric tests start the real activity, pull the bridge back out of its WebView and the
 * speech engine from the shadow, then fire the engine's init callback by hand to check queued
 * speech, text cleaning, voice choice, stop and exit.
 */
package com.dralarel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.webkit.WebView;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private TTSBridge bridge;
    private TextToSpeech tts;

    @Before
    public void startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        WebView webView = (WebView) shadowOf(controller.get()).getContentView();
        bridge = (TTSBridge) shadowOf(webView).getJavascriptInterface("Android");
        // This is the bridge's engine only while nothing else creates a TextToSpeech after setup.
        tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    /**
     * Each test thereby decides when init happens and whether it succeeds.
     */
    private void init(int status) {
        shadowOf(tts).getOnInitListener().onInit(status);
    }

    @Test
    public void speakBeforeInitSpeaksLatestCleanedTextInSpanishOnInit() {
        // Both calls come before init; only the later text is expected to be spoken once init
        // succeeds.
        bridge.speak("Primero", "female");
        bridge.speak("¡Hola, mundo!", "male");
        init(TextToSpeech.SUCCESS);
        // Punctuation only, so it cleans to empty and the spoken list stays at one entry.
        bridge.speak("¡¿...?!", "female");
        assertEquals(List.of("Hola mundo"), shadowOf(tts).getSpokenTextList());
        assertEquals(new Locale("es", "ES"), shadowOf(tts).getCurrentLanguage());
    }

    @Test
    public void maleChoosesVoiceByNameAndLowersPitchAndRateUntilFemale() {
        Voice male = new Voice("es-es-x-male", new Locale("es", "ES"), 300, 300, false, Set.of());
        ShadowTextToSpeech.addVoice(new Voice("es-es-x-female", new Locale("es", "ES"), 300, 300, false, Set.of()));
        init(TextToSpeech.SUCCESS);
        // Pitch and rate are checked in the engine's private mParams bundle.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");

        bridge.speak("Hola", "male");
        // With only a female voice installed, male finds no match and no voice is set.
        assertNull(shadowOf(tts).getCurrentVoice());
        ShadowTextToSpeech.addVoice(male);
        bridge.speak("Hola", "male");
        assertEquals(male, shadowOf(tts).getCurrentVoice());
        // Male speech expects pitch 60 and rate 75; switching to female expects pitch 100 and rate
        // 80.
        assertEquals(60, params.getInt("pitch"));
        assertEquals(75, params.getInt("rate"));
        bridge.speak("Hola", "female");
        assertEquals(100, params.getInt("pitch"));
        assertEquals(80, params.getInt("rate"));
    }

    @Test
    public void waitingTextIsNotSpokenOnFailedInitNorAfterStop() {
        bridge.speak("Hola", "female");
        init(TextToSpeech.ERROR);
        bridge.stop();
        // Neither the failed init nor the stop beforehand may leave text waiting for this later
        // success.
        init(TextToSpeech.SUCCESS);
        assertTrue(shadowOf(tts).getSpokenTextList().isEmpty());
    }

    @Test
    public void exitAppFinishesActivity() {
        bridge.exitApp();
        assertTrue(controller.get().isFinishing());
        // Destroying runs onDestroy, whose bridge shutdown must shut the engine down.
        controller.destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }
}
