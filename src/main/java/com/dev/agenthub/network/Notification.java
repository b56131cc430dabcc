/*
 * Holds one notification record (a type, a short code, its text, and a from and to date kept as
 * plain strings) and inserts it into the Notification table through DataSource. bindStatement
 * fills the five placeholders of insertSQLSnippet in the snippet's column order.
 */
package com.dev.agenthub.network;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.dev.agenthub.databases.DataSource;

import java.io.Serializable;

public class Notification extends BaseObject implements PrepStatement, Serializable {
    private String nottype;
    private String shortcode;
    private String notificationtxt;
    private String fromdt;
    private String todate;


    /**
     * The placeholder count and column order here must match bindStatement, which binds five
     * strings.
     */
    private final String insertSQLSnippet = "(nottype, shortcode, notificationtxt, fromdt, todate ) values(?,?,?,?,?)";


    /**
     * Returns the notification text, so that text is what appears wherever this object is rendered
     * as a string.
     */
    public String toString() {
        return this.getNotificationtxt();
    }


    public void insertRow(Context activity) {
        DataSource dataSource = DataSource.getInstance(activity);
        dataSource.insertRow(this, "Notification", insertSQLSnippet);
    }


    /**
     * Starts at colNum and binds all five fields as strings, including the dates, with no format
     * check. With colNum 1, placeholders 1 to 5 are filled.
     */
    @Override
    public void bindStatement(SQLiteStatement statement, int colNum) {
        super.bindString(colNum++, statement, getNottype());
        super.bindString(colNum++, statement, getShortcode());
        super.bindString(colNum++, statement, getNotificationtxt());
        super.bindString(colNum++, statement, getFromdt());
        super.bindString(colNum++, statement, getTodate());
    }


    public String getNottype() {
        return nottype;
    }

    public void setNottype(String nottype) {
        this.nottype = nottype;
    }

    public String getShortcode() {
        return shortcode;
    }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public String getNotificationtxt() {
        return notificationtxt;
    }

    public void setNotificationtxt(String notificationtxt) {
        this.notificationtxt = notificationtxt;
    }

    public String getFromdt() {
        return fromdt;
    }

    public void setFromdt(String fromdt) {
        this.fromdt = fromdt;
    }

    public String getTodate() {
        return todate;
    }

    public void setTodate(String todate) {
        this.todate = todate;
    }
}
