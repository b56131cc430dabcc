package com.dev.agenthub.network;

import android.database.sqlite.SQLiteStatement;

import java.io.Serializable;

/**
 * Superclass of the row classes. Binds one value of a prepared insert at a 1-based index.
 */
public class BaseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A null value is bound as SQL NULL, since SQLiteStatement.bindString rejects null.
     */
    protected void bindString(int index, SQLiteStatement statement, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }

    protected void bindID(int index, SQLiteStatement statement, long value) {
        statement.bindLong(index, value);
    }
}
