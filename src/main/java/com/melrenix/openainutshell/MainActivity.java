/*
 * Wires the main screen to the settings database and the HTTP client. onCreate opens
 * DatabaseManager and seeds one default row in the completions and edits tables if they are empty.
 * It then builds a single IService whose OkHttp client passes every call through MyIntercepter,
 * and attaches the button listeners. The field mode is shared by the radio group, the settings
 * button and send: it picks the sheet to open, the stored row to read and the path of the request.
 * Every result, answer or error, reaches the answer view through show. The database stays open
 * until onDestroy closes it.
 */
package com.melrenix.openainutshell;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melrenix.openainutshell.api.IService;
import com.melrenix.openainutshell.api.MyIntercepter;
import com.melrenix.openainutshell.db.DatabaseManager;
import com.melrenix.openainutshell.model.EditsModel;
import com.melrenix.openainutshell.model.ResponseModelData;
import com.melrenix.openainutshell.model.SendModelData;
import com.melrenix.openainutshell.model.Usage;
import com.melrenix.openainutshell.settings_bottomsheet.BottomSheetEdits;
import com.melrenix.openainutshell.settings_bottomsheet.BottomSheetSettings;

import java.io.IOException;
import java.sql.SQLDataException;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The launcher: it saves the API token, picks the mode, opens that mode's settings sheet and sends
 * the typed prompt or input with the stored settings. The system property openai.base.url points
 * the client at another server, such as the stand-in in stubs/.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private DatabaseManager databaseManager;
    private IService service;
    /**
     * Holds only "completions" or "edits". It is passed to IService as the request path and also
     * used as the fragment tag of the open sheet.
     */
    private String mode = "completions";
    private EditText tokenInput, promptInput;
    private TextView answer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        databaseManager = new DatabaseManager(this);
        try {
            // open must succeed before the fetches and inserts below. On SQLDataException only a
            // log line is written and start-up carries on.
            databaseManager.open();
        } catch (SQLDataException e) {
            Log.d(TAG, "onCreate: " + e.getMessage());
        }
        // The sheets only update a row, so a first run puts one row in each settings table.
        if (isEmpty(databaseManager.fetchCompletable())) {
            // The arguments are model, prompt, temperature, max_tokens, top_p, frequency_penalty
            // and presence_penalty, so the seeded row holds 1.0, 16, 1.0, 0.0 and 0.0.
            databaseManager.insertCompletesTable("text-davinci-003", "say hello", 1.0, 16, 1.0, 0.0, 0.0);
        }
        if (isEmpty(databaseManager.fetchEdits())) {
            // The arguments are model, input, instruction, temperature and top_p. The instruction
            // comes from the default_instruction string resource.
            databaseManager.insertEditsTable("text-davinci-edit-001", "say hello",
                    getString(R.string.default_instruction), 1.0, 1.0);
        }
        // Retrofit rejects a base URL that does not end in a slash, so a value set in the property
        // must keep the trailing "/". Without the property, requests go to the public API.
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("openai.base.url", "https://api.openai.com/v1/"))
                .client(new OkHttpClient.Builder().addInterceptor(new MyIntercepter()).build())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(IService.class);

        tokenInput = findViewById(R.id.token_input);
        promptInput = findViewById(R.id.prompt_input);
        answer = findViewById(R.id.answer_id);

        findViewById(R.id.save_token_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = tokenInput.getText().toString().trim();
                // A null token means no row exists yet, so the first save inserts and later saves
                // update, which keeps one row. The trimmed text is passed on even when it is
                // empty.
                boolean saved = databaseManager.getToken() == null
                        ? databaseManager.insertToken(token) : databaseManager.updateToken(token);
                // The toast reflects the boolean returned by the insert or update.
                Toast.makeText(MainActivity.this, saved ? R.string.token_saved : R.string.token_not_saved,
                        Toast.LENGTH_SHORT).show();
            }
        });

        ((RadioGroup) findViewById(R.id.mode_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other id, including -1 when the group is cleared, selects completions.
                mode = checkedId == R.id.mode_edits ? "edits" : "completions";
            }
        });

        findViewById(R.id.settings_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mode.equals("completions")) {
                    // Using mode as the tag lets the tests find the shown sheet with
                    // findFragmentByTag.
                    BottomSheetSettings.newInstance(MainActivity.this, mode).show(getSupportFragmentManager(), mode);
                } else {
                    BottomSheetEdits.newInstance(MainActivity.this, mode).show(getSupportFragmentManager(), mode);
                }
            }
        });

        findViewById(R.id.send_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent as typed, without trimming.
                send(promptInput.getText().toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        databaseManager.close();
    }

    /**
     * Reads the stored settings for the current mode on every send, so values saved from a sheet
     * apply to the next request. The typed text is then set as the prompt or the input. For
     * example, in edits mode with the seeded row, the body carries text-davinci-edit-001, the
     * default instruction and the typed text.
     */
    private void send(String text) {
        Call<ResponseModelData> call;
        if (mode.equals("completions")) {
            SendModelData data = databaseManager.getCompletable();
            data.setPrompt(text);
            call = service.sendAPIRequest(mode, data);
        } else {
            EditsModel data = databaseManager.getEdits();
            data.setInput(text);
            // Edits use sendAPIRequest2 with the path "edits".
            call = service.sendAPIRequest2(mode, data);
        }
        call.enqueue(new Callback<ResponseModelData>() {
            @Override
            public void onResponse(Call<ResponseModelData> call, Response<ResponseModelData> response) {
                if (response.isSuccessful()) {
                    ResponseModelData body = response.body();
                    Usage usage = body.getUsage();
                    // Only the first choice is shown. answer_format takes the text, then the
                    // prompt, completion and total token counts; for example, "one two three" with
                    // 5, 3 and 8.
                    show(getString(R.string.answer_format, body.getChoices().get(0).getText(),
                            usage.getPromptTokens(), usage.getCompletionTokens(), usage.getTotalTokens()));
                } else {
                    try {
                        // A non-2xx reply shows the status code and the raw error JSON, such as
                        // 401 and the API's message. Reading that body can throw IOException, and
                        // then its message is shown instead.
                        show(getString(R.string.error_format, response.code(), response.errorBody().string()));
                    } catch (IOException e) {
                        show(e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModelData> call, Throwable t) {
                // Connection failures and responses Gson cannot convert arrive here, and only the
                // exception message is shown.
                show(t.getMessage());
            }
        });
    }

    /** Off a device Retrofit calls back on OkHttp's thread, so the view is set on the main thread. */
    private void show(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                answer.setText(text);
            }
        });
    }

    /**
     * Closes the cursor in every case, so a caller must not read from it afterwards.
     */
    private static boolean isEmpty(Cursor cursor) {
        boolean empty = cursor.getCount() == 0;
        cursor.close();
        return empty;
    }
}
