/*
 * Exercises DatabaseManager under Robolectric on the test application's database, with a manager
 * opened fresh for each test. The tests check that updates fail while a table is empty and succeed
 * after an insert, that stored values read back field by field, and that onUpgrade leaves empty
 * tables that accept new rows.
 */
package com.melrenix.openainutshell.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melrenix.openainutshell.model.EditsModel;
import com.melrenix.openainutshell.model.SendModelData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private DatabaseManager databaseManager;

    @Before
    public void open() throws Exception {
        databaseManager = new DatabaseManager(RuntimeEnvironment.getApplication()).open();
    }

    @Test
    public void savedTokenIsReadBackAndUpdateReplacesIt() {
        assertNull(databaseManager.getToken());
        // An update with no token row returns false, which is why MainActivity inserts the first
        // token.
        assertFalse(databaseManager.updateToken("sk-first"));
        assertTrue(databaseManager.insertToken("sk-first"));
        assertEquals("sk-first", databaseManager.getToken());
        assertTrue(databaseManager.updateToken("sk-second"));
        assertEquals("sk-second", databaseManager.getToken());
    }

    @Test
    public void upgradeLeavesEmptyTablesThatTakeRowsAgain() {
        assertTrue(databaseManager.insertToken("sk-first"));
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // Calls onUpgrade directly, from version 1 to 2, through a separate helper. The manager
        // opened earlier then finds no token.
        helper.onUpgrade(helper.getWritableDatabase(), 1, 2);
        helper.close();

        assertNull(databaseManager.getToken());
        assertTrue(databaseManager.insertToken("sk-second"));
        assertTrue(databaseManager.insertCompletesTable("ada", "say hello", 1.0, 16, 1.0, 0.0, 0.0));
        assertTrue(databaseManager.insertEditsTable("text-davinci-edit-001", "say hello", "fix it", 1.0, 1.0));
    }

    @Test
    public void completesTableUpdatesOnlyAfterAnInsert() {
        assertFalse(databaseManager.updateCompletesTable("curie", "p", 0.5, 10, 0.5, 0.1, 0.2));
        assertTrue(databaseManager.insertCompletesTable("ada", "say hello", 1.0, 16, 1.0, 0.0, 0.0));
        // top_p is 0.4 here but 0.5 in the failed update above, so the read-back shows this call's
        // values were stored.
        assertTrue(databaseManager.updateCompletesTable("curie", "p", 0.5, 10, 0.4, 0.1, 0.2));

        SendModelData data = databaseManager.getCompletable();
        assertEquals("curie", data.getModel());
        assertEquals("p", data.getPrompt());
        assertEquals(0.5, data.getTemperature(), 1e-9);
        assertEquals(Integer.valueOf(10), data.getMax_tokens());
        assertEquals(0.4, data.getTop_p(), 1e-9);
        assertEquals(0.1, data.getFrequency_penalty(), 1e-9);
        assertEquals(0.2, data.getPresence_penalty(), 1e-9);
    }

    @Test
    public void editsTableUpdatesOnlyAfterAnInsert() {
        // As with the completes table, an update before any row returns false.
        assertFalse(databaseManager.updateEditsTable("code-davinci-edit-001", "in", "fix", 0.3, 0.6));
        assertTrue(databaseManager.insertEditsTable("text-davinci-edit-001", "say hello", "fix it", 1.0, 1.0));
        assertTrue(databaseManager.updateEditsTable("code-davinci-edit-001", "in", "fix", 0.3, 0.6));

        EditsModel data = databaseManager.getEdits();
        assertEquals("code-davinci-edit-001", data.getModel());
        assertEquals("fix", data.getInstruction());
        assertEquals(0.3, data.getTemperature(), 1e-9);
        assertEquals(0.6, data.getTop_p(), 1e-9);
    }
}
