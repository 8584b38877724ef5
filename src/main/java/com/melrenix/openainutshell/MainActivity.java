package com.melrenix.openainutshell;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.melrenix.openainutshell.db.DatabaseManager;
import com.melrenix.openainutshell.settings_bottomsheet.BottomSheetEdits;
import com.melrenix.openainutshell.settings_bottomsheet.BottomSheetSettings;

import java.sql.SQLDataException;

/**
 * The launcher: it saves the API token, picks the mode and opens that mode's settings sheet.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    private DatabaseManager databaseManager;
    private String mode = "completions";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        databaseManager = new DatabaseManager(this);
        try {
            databaseManager.open();
        } catch (SQLDataException e) {
            Log.d(TAG, "onCreate: " + e.getMessage());
        }
        // The sheets only update a row, so a first run puts one row in each settings table.
        if (isEmpty(databaseManager.fetchCompletable())) {
            databaseManager.insertCompletesTable("text-davinci-003", "say hello", 1.0, 16, 1.0, 0.0, 0.0);
        }
        if (isEmpty(databaseManager.fetchEdits())) {
            databaseManager.insertEditsTable("text-davinci-edit-001", "say hello",
                    getString(R.string.default_instruction), 1.0, 1.0);
        }

        EditText tokenInput = findViewById(R.id.token_input);
        findViewById(R.id.save_token_id).setOnClickListener(view -> {
            String token = tokenInput.getText().toString().trim();
            boolean saved = databaseManager.getToken() == null
                    ? databaseManager.insertToken(token) : databaseManager.updateToken(token);
            Toast.makeText(this, saved ? R.string.token_saved : R.string.token_not_saved,
                    Toast.LENGTH_SHORT).show();
        });

        RadioGroup modeGroup = findViewById(R.id.mode_group);
        modeGroup.setOnCheckedChangeListener((group, checkedId) ->
                mode = checkedId == R.id.mode_edits ? "edits" : "completions");

        findViewById(R.id.settings_id).setOnClickListener(view -> {
            if (mode.equals("completions")) {
                BottomSheetSettings.newInstance(this, mode).show(getSupportFragmentManager(), mode);
            } else {
                BottomSheetEdits.newInstance(this, mode).show(getSupportFragmentManager(), mode);
            }
        });
    }

    private static boolean isEmpty(Cursor cursor) {
        boolean empty = cursor.getCount() == 0;
        cursor.close();
        return empty;
    }
}
