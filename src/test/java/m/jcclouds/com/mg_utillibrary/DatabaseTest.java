/*
 * Checks that the database helper builds a table for the Note model, keeps a stored row when its
 * singleton is closed and set up again, and that an upgrade from version 1 to 2 leaves the table
 * present but empty.
 */
package m.jcclouds.com.mg_utillibrary;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import m.jcclouds.com.mg_utillibrary.util.*;

import static org.junit.Assert.*;

// DatabaseHelper：按给定的 ORMLite 模型建表，数据保留，升级时重建
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * Minimal ORMLite model with a generated id and one text column.
     */
    public static class Note {
        @DatabaseField(generatedId = true)
        int id;
        @DatabaseField
        String text;
    }

    // 关闭并清除静态的单例（如 App 退出）
    @After
    public void forget() {
        DatabaseHelper.getInstance().close();
        // Clearing the static field through reflection makes the next init build a new helper
        // instead of returning the closed one.
        ReflectHelper.reflectSet(DatabaseHelper.class, null, "instance", null);
    }

    @Test
    public void modelTablesKeepTheirDataUntilAnUpgrade() throws Exception {
        DatabaseHelper.init(RuntimeEnvironment.getApplication(), Note.class);
        Note note = new Note();
        note.text = "保安";
        DatabaseHelper.getInstance().getDao(Note.class).create(note);
        // The row was created on the first helper, so reading it back through a second helper
        // shows that it reached storage.
        forget();
        DatabaseHelper.init(RuntimeEnvironment.getApplication(), Note.class);
        DatabaseHelper db = DatabaseHelper.getInstance();
        Dao<Note, Integer> notes = db.getDao(Note.class);
        assertEquals("保安", notes.queryForId(note.id).text);
        // onUpgrade is called directly with versions 1 and 2, and the DAO fetched before it must
        // then count zero rows in a table that still exists.
        db.onUpgrade(db.getWritableDatabase(), db.getConnectionSource(), 1, 2);
        assertEquals(0, notes.countOf());
        assertTrue(notes.isTableExists());
    }
}
