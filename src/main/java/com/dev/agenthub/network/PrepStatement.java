/*
 * Lets a row object bind its own field values to an insert statement, starting at the given
 * placeholder index.
 */
package com.dev.agenthub.network;

import android.database.sqlite.SQLiteStatement;

public interface PrepStatement {
    void bindStatement(SQLiteStatement statement, int colNum);
}
