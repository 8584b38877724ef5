/*
 * Runs MainActivity against OpenAiStandIn and checks both the answer shown and the request the
 * server last received. The server listens on a free loopback port, and its URL is placed in
 * openai.base.url before the activity builds its client. send types the text, clicks send and
 * polls until the answer view is filled. After each test the server stops and the property is
 * cleared, so other tests use the default URL.
 */
package com.melrenix.openainutshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrenix.openainutshell.db.DatabaseManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import openai.OpenAiStandIn;

@RunWith(RobolectricTestRunner.class)
public class SendTest {
    private HttpServer server;
    private MainActivity activity;
    private DatabaseManager databaseManager;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from the server address.
        server = OpenAiStandIn.start(0);
        // This must precede building the activity, because onCreate reads the property once.
        System.setProperty("openai.base.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/v1/");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        databaseManager = new DatabaseManager(activity).open();
    }

    @After
    public void stop() {
        server.stop(0);
        System.clearProperty("openai.base.url");
    }

    @Test
    public void completionSendsTokenAndStoredSettingsAndShowsAnswer() {
        MainActivityTest.saveToken(activity, "sk-test");
        databaseManager.updateCompletesTable("text-curie-001", "say hello", 0.7, 3, 0.5, 0.3, 0.4);

        // max_tokens 3 keeps the first three of the five words: 5 prompt tokens, 3 completion
        // tokens, 8 in total.
        String answer = send("one two three four five");

        assertEquals(activity.getString(R.string.answer_format, "one two three", 5, 3, 8), answer);
        assertEquals("Bearer sk-test", OpenAiStandIn.lastAuthorization);
        JsonObject request = OpenAiStandIn.lastRequest;
        assertEquals("text-curie-001", request.get("model").getAsString());
        assertEquals("one two three four five", request.get("prompt").getAsString());
        assertEquals(3, request.get("max_tokens").getAsInt());
        assertEquals(0.7, request.get("temperature").getAsDouble(), 1e-9);
        assertEquals(0.5, request.get("top_p").getAsDouble(), 1e-9);
        assertEquals(0.3, request.get("frequency_penalty").getAsDouble(), 1e-9);
        assertEquals(0.4, request.get("presence_penalty").getAsDouble(), 1e-9);
    }

    @Test
    public void editSendsInputWithStoredSettingsAndShowsAnswer() {
        MainActivityTest.saveToken(activity, "sk-test");
        activity.findViewById(R.id.mode_edits).performClick();

        String answer = send("teh cat sat");

        // Prompt tokens: the input's 3 words and the default instruction's 4.
        assertEquals(activity.getString(R.string.answer_format, "teh cat sat", 7, 3, 10), answer);
        assertEquals("text-davinci-edit-001", OpenAiStandIn.lastRequest.get("model").getAsString());
        assertEquals(activity.getString(R.string.default_instruction),
                OpenAiStandIn.lastRequest.get("instruction").getAsString());
    }

    @Test
    public void withoutTokenTheUnauthorizedAnswerIsShown() {
        String answer = send("hello");

        // With no saved token the header carries the literal text null, which the server refuses
        // with 401.
        assertEquals("Bearer null", OpenAiStandIn.lastAuthorization);
        assertTrue(answer, answer.startsWith("Error 401: ") && answer.contains("Incorrect API key"));
    }

    private String send(String text) {
        ((EditText) activity.findViewById(R.id.prompt_input)).setText(text);
        activity.findViewById(R.id.send_id).performClick();
        TextView answer = activity.findViewById(R.id.answer_id);
        // Polls at most 500 times with 10 ms sleeps, about five seconds. The reply arrives on
        // another thread, and show posts to the main looper, which only idling runs.
        for (int i = 0; i < 500 && answer.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return answer.getText().toString();
    }
}
