/*
 * Turns one spoken phrase into a device or scene command. startListening creates a
 * SpeechRecognizer whose listener hands the top match to parseCommand. That method reports through
 * onCommandParsed: a scene keyword gives (null, null, text), an on or off word gives (text, state,
 * null), and anything else only shows a toast. Recognition errors and a missing recognizer are
 * shown as toasts and never reach the callback.
 */
package com.example.jackbot

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.widget.Toast

class VoiceCommandHelper(
    private val context: Context,
    private val onCommandParsed: (deviceId: String?, state: String?, scene: String?) -> Unit
) {
    /**
     * Holds the recognizer from the latest startListening call, and the listener callbacks destroy
     * whichever one is stored here.
     */
    private var speechRecognizer: SpeechRecognizer? = null

    fun startListening() {
        // Returns without creating a recognizer, so onCommandParsed is not called in this case.
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            Toast.makeText(context, "Speech recognition not available on this device", Toast.LENGTH_SHORT).show()
            return
        }

        // A new recognizer is made on every call and destroyed once it gives results or an error.
        // Results arrive through the listener set below, not from this method.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_PROMPT, "Say a command (e.g. 'Turn on Light')")
        }

        speechRecognizer?.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {
                Toast.makeText(context, "Listening...", Toast.LENGTH_SHORT).show()
            }

            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}

            // Maps the error code to a readable message and releases the recognizer, without
            // calling onCommandParsed.
            override fun onError(error: Int) {
                val message = when (error) {
                    SpeechRecognizer.ERROR_NO_MATCH -> "No match found"
                    SpeechRecognizer.ERROR_AUDIO -> "Audio recording error"
                    SpeechRecognizer.ERROR_CLIENT -> "Client side error"
                    SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Insufficient permissions"
                    SpeechRecognizer.ERROR_NETWORK -> "Network error"
                    SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network timeout"
                    SpeechRecognizer.ERROR_SERVER -> "Server error"
                    SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "No speech input"
                    SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Recognition service busy"
                    else -> "Unknown error: $error"
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                speechRecognizer?.destroy()
            }

            override fun onResults(results: Bundle?) {
                // The recognizer is released before parsing, so a new startListening call is
                // needed for the next phrase.
                speechRecognizer?.destroy()
                val matches = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                if (!matches.isNullOrEmpty()) {
                    // Only the first match is used, and any other candidates are ignored.
                    val text = matches[0]
                    parseCommand(text)
                }
            }

            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })

        speechRecognizer?.startListening(intent)
    }

    /**
     * Logs the raw phrase as USER input before deciding between a scene command and an on/off
     * command.
     */
    private fun parseCommand(text: String) {
        val lowerText = text.lowercase()
        TerminalLogger.log("Voice Input: $text", "USER")
        
        // These are substring tests checked before on/off, so "restart" counts too, and "Run
        // lights on" becomes a scene named "Run lights on".
        val scenesKeywords = listOf("activate", "start", "run")
        val isSceneCommand = scenesKeywords.any { lowerText.contains(it) }
        
        if (isSceneCommand) {
            // Scene commands pass the full spoken text on as the scene name.
            onCommandParsed(null, null, text)
        } else {
            // "on" is tested first, so text containing both "on" and "off" yields "On". Both are
            // whole-word tests, so a name such as "Front door" holds neither.
            val state = when {
                // "Turn on Light" lowercases to "turn on light", where \bon\b matches and gives
                // "On", while "online" does not match.
                lowerText.contains(Regex("\\bon\\b")) -> "On"
                lowerText.contains(Regex("\\boff\\b")) -> "Off"
                else -> null
            }

            if (state != null) {
                // The whole phrase, for example "Turn on Light", is passed as the device id, so
                // the callback must map it to a device.
                onCommandParsed(text, state, null)
            } else {
                Toast.makeText(context, "Command not recognized: $text", Toast.LENGTH_LONG).show()
            }
        }
    }
}
