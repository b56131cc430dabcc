/*
 * Holds one payment type option (an outcome with id, name and sequence for a distributor, plus who
 * last updated it and when) and inserts it into the PaymentType table through DataSource. Unlike
 * the other row classes here, it does not implement Serializable.
 */
package com.dev.agenthub.network;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.dev.agenthub.databases.DataSource;

public class PaymentType extends BaseObject implements PrepStatement {

    private int distId;
    private int outcomeSequence;
    private int outcomeId;
    private String outcomeName;
    private String lastUpdBy;
    private String lastUpdOn;
    /**
     * The column order here fixes the bind order in bindStatement: three ints, then three strings.
     */
    private final String insertSQLSnippet = "(distId, outcomeSequence, outcomeId, outcomeName, lastUpdBy, lastUpdOn) values(?,?,?,?,?,?)";


    public int getDistId() {
        return distId;
    }

    public void setDistId(int distId) {
        this.distId = distId;
    }

    public int getOutcomeSequence() {
        return outcomeSequence;
    }

    public void setOutcomeSequence(int outcomeSequence) {
        this.outcomeSequence = outcomeSequence;
    }

    public int getOutcomeId() {
        return outcomeId;
    }

    public void setOutcomeId(int outcomeId) {
        this.outcomeId = outcomeId;
    }

    public String getOutcomeName() {
        return outcomeName;
    }

    public void setOutcomeName(String outcomeName) {
        this.outcomeName = outcomeName;
    }

    public String getLastUpdBy() {
        return lastUpdBy;
    }

    public void setLastUpdBy(String lastUpdBy) {
        this.lastUpdBy = lastUpdBy;
    }

    public String getLastUpdOn() {
        return lastUpdOn;
    }

    public void setLastUpdOn(String lastUpdOn) {
        this.lastUpdOn = lastUpdOn;
    }

    // insert into db
    public void insertRow(Context activity) {
        // Passes this object, the table name and the column snippet to the DataSource instance
        // obtained for this context.
        DataSource dataSource = DataSource.getInstance(activity);
        dataSource.insertRow(this, "PaymentType", insertSQLSnippet);
    }

    /**
     * Binds distId, outcomeSequence and outcomeId through bindID, then name, updater and update
     * time as strings. With colNum 1 they fill placeholders 1 to 6. lastUpdOn is bound as given,
     * with no date formatting.
     */
    @Override
    public void bindStatement(SQLiteStatement statement, int colNum) {
        super.bindID(colNum++, statement, getDistId());
        super.bindID(colNum++, statement, getOutcomeSequence());
        super.bindID(colNum++, statement, getOutcomeId());
        super.bindString(colNum++, statement, getOutcomeName());
        super.bindString(colNum++, statement, getLastUpdBy());
        super.bindString(colNum++, statement, getLastUpdOn());
    }
}
