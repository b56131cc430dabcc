package com.dev.agenthub.network;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.dev.agenthub.databases.DataSource;

import java.io.Serializable;

/**
 * One row of the Activity table. It inserts itself through DataSource using bindStatement.
 */
public class Activity extends BaseObject implements PrepStatement, Serializable {

    /**
     * Integer so it can stay null. It is left out of the insert, and SQLite assigns it.
     */
    private Integer pkey;
    private int actid, savedflag, picsavedflag;
    private String activityxml, actdatetime, localxml, picturefilename,outletCode;
    private long distid;


    /**
     * Nine columns and nine placeholders, in the same order that bindStatement binds them. A new
     * column must be added in both places.
     */
    private final String insertSQLSnippet = "( actid , activityxml , localxml,  actdatetime  ," +
            "savedflag , picturefilename ,picsavedflag,outletCode,distid " + ") values(?,?,?,?,? ,?,?,?,? " + ")";


    /**
     * Activity to string
     */
    @Override
    public String toString() {
        return actdatetime;
    }

    public long insertRow(Context context) {
        // Returns the new pkey, or -1 on failure or when the database has not been opened.
        return DataSource.getInstance(context).insertRow(this,"Activity", insertSQLSnippet);

    }

    public void updateLastSentDate(Context context, String outletCode, String lastSentDate) {
    }

    /**
     * Bind the Statement to this function.
     * IDs and strings are bound in the column order of the insert snippet.
     */
    @Override
    public void bindStatement(SQLiteStatement sqlStatement, int startingIdx) {
        // ID
        super.bindID(startingIdx++, sqlStatement, getActid());

        // Strings
        super.bindString(startingIdx++, sqlStatement, getActivityxml());
        super.bindString(startingIdx++, sqlStatement, getLocalxml());
        super.bindString(startingIdx++, sqlStatement,  getActdatetime());
        // The flags are bound as integers through bindID, not as strings.
        super.bindID(startingIdx ++, sqlStatement, getSavedflag());
        super.bindString(startingIdx ++, sqlStatement, getPicturefilename());
        super.bindID(startingIdx ++, sqlStatement, getPicsavedflag());
        super.bindString(startingIdx ++, sqlStatement, getOutletCode());
        // Each bind uses the next index. Starting from 1, this last value goes to index 9, the
        // distid placeholder.
        super.bindID(startingIdx++, sqlStatement, getDistid());


    }

    public long getDistid() {
        return distid;
    }

    public void setDistid(long distid) {
        this.distid = distid;
    }

    /**
     * @return the pkey
     */
    public Integer getPkey() {
        return pkey;
    }

    /**
     * @param pkey the pkey to set
     */
    public void setPkey(Integer pkey) {
        this.pkey = pkey;
    }

    /**
     * @return the actid
     */
    public int getActid() {
        return actid;
    }

    /**
     * @param actid the actid to set
     */
    public void setActid(int actid) {
        this.actid = actid;
    }

    /**
     * @return the activityxml
     */
    public String getActivityxml() {
        return activityxml;
    }

    /**
     * @param activityxml the activityxml to set
     */
    public void setActivityxml(String activityxml) {
        this.activityxml = activityxml;
    }

    /**
     * @return the actdatetime
     */
    public String getActdatetime() {
        return actdatetime;
    }

    /**
     * @param actdatetime the actdatetime to set
     */
    public void setActdatetime(String actdatetime) {
        this.actdatetime = actdatetime;
    }

    /**
     * @return the savedflag
     */
    public int getSavedflag() {
        return savedflag;
    }

    /**
     * @param savedflag the savedflag to set
     */
    public void setSavedflag(int savedflag) {
        this.savedflag = savedflag;
    }

    /**
     * @return the localxml
     */
    public String getLocalxml() {
        return localxml;
    }

    /**
     * @param localxml the localxml to set
     */
    public void setLocalxml(String localxml) {
        this.localxml = localxml;
    }

    /**
     * @return the picturefilename
     */
    public String getPicturefilename() {
        return picturefilename;
    }

    /**
     * @param picturefilename the picturefilename to set
     */
    public void setPicturefilename(String picturefilename) {
        this.picturefilename = picturefilename;
    }

    /**
     * @return the picsavedflag
     */
    public int getPicsavedflag() {
        return picsavedflag;
    }

    /**
     * @param picsavedflag the picsavedflag to set
     */
    public void setPicsavedflag(int picsavedflag) {
        this.picsavedflag = picsavedflag;
    }
    /**
     * @return the outletCode
     */
    public String getOutletCode() {
        return outletCode;
    }

    /**
     * @param outletCode the outletCode to set
     */
    public void setOutletCode(String outletCode) {
        this.outletCode = outletCode;
    }

}
