/*
 * Holds one process-wide ORMLite helper for the database "mydb.db" at version 1, creating a table
 * for each model class registered through init. init must run before getInstance, which otherwise
 * returns null; later init calls keep the first instance and class list.
 */
package m.jcclouds.com.mg_utillibrary.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    private static DatabaseHelper instance;
    private static Class[] modelClasses;

    public static synchronized void init(Context context,Class ...classes) {
        if (instance == null) {
        	// The array is copied, so later changes to the caller's array do not affect table
        	// creation.
        	DatabaseHelper.modelClasses = classes.clone();
        	synchronized (DatabaseHelper.class) {
        		if(instance==null){
            		instance = new DatabaseHelper(context);
        		}
			}
        }
    }

    public static synchronized DatabaseHelper getInstance() {
        return instance;
    }

    private DatabaseHelper(Context context) {
        super(context, "mydb.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource cs) {
        try {
        	// Existing tables are left as they are; a SQLException stops the loop and is only
        	// printed.
        	for(Class clazz:modelClasses){
        		TableUtils.createTableIfNotExists(cs, clazz);
        	}
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource cs, int oldVersion, int newVersion) {
        try {
        	for(Class clazz:modelClasses){
        		// Upgrade drops every model table, ignoring errors, and rebuilds them empty, so
        		// stored rows are lost.
        		TableUtils.dropTable(cs, clazz, true);
        	}
            onCreate(database, cs);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
