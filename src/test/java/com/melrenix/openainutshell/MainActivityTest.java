/*
 * Drives MainActivity through its views under Robolectric. Each test sets up a fresh activity and
 * opens its own DatabaseManager to read back what the activity stored. Clicks on the mode,
 * settings, update and hide buttons are each followed by idle, so fragment transactions and posted
 * work finish before any assertion. Sheets are found by their mode tag. The settings tests also
 * recreate the activity, to check that a restored sheet still shows and saves the stored row.
 */
package com.melrenix.openainutshell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.melrenix.openainutshell.db.DatabaseManager;
import com.melrenix.openainutshell.model.EditsModel;
import com.melrenix.openainutshell.model.SendModelData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private DatabaseManager databaseManager;

    @Before
    public void start() throws Exception {
        // setup runs create, start and resume, so onCreate has seeded both tables before each
        // test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        databaseManager = new DatabaseManager(activity).open();
    }

    @Test
    public void startPutsOneRowInEachSettingsTableOnce() {
        // A second start finds the seeded rows and adds none, so each table still counts one row.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, databaseManager.fetchCompletable().getCount());
        assertEquals(1, databaseManager.fetchEdits().getCount());
        assertEquals("text-davinci-003", databaseManager.getCompletable().getModel());
        assertEquals("text-davinci-edit-001", databaseManager.getEdits().getModel());
    }

    @Test
    public void savingTokenInsertsThenReplacesIt() {
        saveToken(activity, "sk-first");
        assertEquals("sk-first", databaseManager.getToken());
        // The second save finds a token and updates it, so fetchToken still counts a single row.
        saveToken(activity, "sk-second");
        assertEquals("sk-second", databaseManager.getToken());
        assertEquals(1, databaseManager.fetchToken().getCount());
    }

    @Test
    public void completionSheetShowsAndUpdatesStoredSettings() {
        View sheet = openSheet(R.id.mode_completions, "completions");
        Spinner spinner = sheet.findViewById(R.id.spinner2);
        assertEquals("text-davinci-003", spinner.getSelectedItem());
        assertEquals("16", text(sheet, R.id.max_tokenid));
        // The seek bars show a stored value times ten: temperature 1.0 as 10, top_p 1.0 as 10, and
        // a frequency penalty of 0.0 as 0.
        assertEquals(10, progress(sheet, R.id.seekBartem));
        assertEquals(10, progress(sheet, R.id.seekBartop_p));
        assertEquals(0, progress(sheet, R.id.seekBarfre));

        // Recreating before editing checks that the sheet restored after a configuration change
        // reads the stored row again.
        sheet = recreate("completions");
        spinner = sheet.findViewById(R.id.spinner2);
        assertEquals("16", text(sheet, R.id.max_tokenid));
        // Position 2 of the completions spinner must map to text-babbage-001, as checked below.
        spinner.setSelection(2);
        ((SeekBar) sheet.findViewById(R.id.seekBartem)).setProgress(7);
        ((SeekBar) sheet.findViewById(R.id.seekBartop_p)).setProgress(5);
        ((SeekBar) sheet.findViewById(R.id.seekBarfre)).setProgress(3);
        ((SeekBar) sheet.findViewById(R.id.seekBarpre)).setProgress(4);
        ((EditText) sheet.findViewById(R.id.max_tokenid)).setText("42");
        // Lets listeners fired by setSelection and setProgress run before the update click.
        idle();
        click(sheet, R.id.updateid);

        SendModelData data = databaseManager.getCompletable();
        assertEquals("text-babbage-001", data.getModel());
        assertEquals(Integer.valueOf(42), data.getMax_tokens());
        // Progress values 7, 5, 3 and 4 are stored divided by ten: 0.7, 0.5, 0.3 and 0.4.
        assertEquals(0.7, data.getTemperature(), 1e-9);
        assertEquals(0.5, data.getTop_p(), 1e-9);
        assertEquals(0.3, data.getFrequency_penalty(), 1e-9);
        assertEquals(0.4, data.getPresence_penalty(), 1e-9);
        // A successful update dismisses the sheet, so no fragment carries the tag any more.
        assertNull(sheet("completions"));
    }

    @Test
    public void completionSheetStoresNothingWithEmptyOrTooLargeMaxTokensOrOnHide() {
        View sheet = openSheet(R.id.mode_completions, "completions");
        ((SeekBar) sheet.findViewById(R.id.seekBartem)).setProgress(3);
        // 99999999999 exceeds Integer.MAX_VALUE (2147483647). Neither it nor an empty field is
        // stored: the sheet stays open and temperature keeps 1.0 despite progress 3.
        for (String maxTokens : new String[]{"", "99999999999"}) {
            ((EditText) sheet.findViewById(R.id.max_tokenid)).setText(maxTokens);
            click(sheet, R.id.updateid);
            assertNotNull(sheet("completions"));
            assertEquals(1.0, databaseManager.getCompletable().getTemperature(), 1e-9);
        }

        ((EditText) sheet.findViewById(R.id.max_tokenid)).setText("42");
        // Hide dismisses without writing, so the valid 42 and progress 3 are dropped and the row
        // keeps 1.0 and 16.
        click(sheet, R.id.btn_hide_id);
        assertNull(sheet("completions"));
        assertEquals(1.0, databaseManager.getCompletable().getTemperature(), 1e-9);
        assertEquals(Integer.valueOf(16), databaseManager.getCompletable().getMax_tokens());
    }

    @Test
    public void editSheetShowsAndUpdatesStoredSettings() {
        View sheet = openSheet(R.id.mode_edits, "edits");
        Spinner spinner = sheet.findViewById(R.id.spinner21);
        assertEquals("text-davinci-edit-001", spinner.getSelectedItem());
        assertEquals(activity.getString(R.string.default_instruction), text(sheet, R.id.max_tokenid33));
        assertEquals(10, progress(sheet, R.id.seekBartem));
        assertEquals(10, progress(sheet, R.id.seekBartop_p));

        sheet = recreate("edits");
        spinner = sheet.findViewById(R.id.spinner21);
        assertEquals(activity.getString(R.string.default_instruction), text(sheet, R.id.max_tokenid33));
        // Position 1 of the edits spinner must map to code-davinci-edit-001.
        spinner.setSelection(1);
        ((SeekBar) sheet.findViewById(R.id.seekBartem)).setProgress(3);
        ((SeekBar) sheet.findViewById(R.id.seekBartop_p)).setProgress(6);
        ((EditText) sheet.findViewById(R.id.max_tokenid33)).setText(" Translate to French ");
        idle();
        click(sheet, R.id.updateid);

        EditsModel data = databaseManager.getEdits();
        assertEquals("code-davinci-edit-001", data.getModel());
        // The stored instruction has lost the leading and trailing spaces typed into the field.
        assertEquals("Translate to French", data.getInstruction());
        assertEquals(0.3, data.getTemperature(), 1e-9);
        assertEquals(0.6, data.getTop_p(), 1e-9);
        assertNull(sheet("edits"));
    }

    /**
     * Package-private and static so that SendTest can save a token through the same button.
     */
    static void saveToken(MainActivity activity, String token) {
        ((EditText) activity.findViewById(R.id.token_input)).setText(token);
        activity.findViewById(R.id.save_token_id).performClick();
    }

    /**
     * Picks the mode first, so the settings button opens that mode's sheet, then idles so the
     * fragment is attached and has a view.
     */
    private View openSheet(int modeButton, String mode) {
        activity.findViewById(modeButton).performClick();
        activity.findViewById(R.id.settings_id).performClick();
        idle();
        return sheet(mode).getView();
    }

    /** Recreates the activity, as a rotation does, and returns the restored sheet's view. */
    private View recreate(String mode) {
        // recreate yields a new activity instance, so the field is reassigned and later lookups
        // use its fragment manager.
        activity = controller.recreate().get();
        idle();
        return sheet(mode).getView();
    }

    /**
     * Returns null when no sheet with that tag is shown.
     */
    private Fragment sheet(String mode) {
        return activity.getSupportFragmentManager().findFragmentByTag(mode);
    }

    private static void click(View sheet, int id) {
        sheet.findViewById(id).performClick();
        idle();
    }

    private static String text(View sheet, int id) {
        return ((EditText) sheet.findViewById(id)).getText().toString();
    }

    private static int progress(View sheet, int id) {
        return ((SeekBar) sheet.findViewById(id)).getProgress();
    }

    /**
     * Robolectric's main looper runs posted tasks only when idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
