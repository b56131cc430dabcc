/*
 * Holds one dropdown option (a type, a value and a display label, with a sequence and a default
 * flag) and writes it as a row of the Dropdownvalue table through DataSource. insertRow passes
 * this object and the column snippet to DataSource, and bindStatement fills the snippet's five
 * placeholders in the same column order, so the two must change together.
 */
package com.dev.agenthub.network;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.dev.agenthub.databases.DataSource;

import java.io.Serializable;

public class Dropdownvalue extends BaseObject implements PrepStatement, Serializable {

    private String dropdowntype;
    private String dropdownvalue;
    private String dropdownlabel;
    private int sequence;
    private int isdefault;

    /**
     * Column list and five placeholders for the insert. Adding a column means changing this string
     * and bindStatement together.
     */
    private final String insertSQLSnippet = "(dropdowntype , dropdownvalue , dropdownlabel , sequence , isdefault ) values(?,?,?,?,? )";
    /**
     * A fixed value, so Java serialization accepts older serialized instances after compatible
     * class changes.
     */
    private static final long serialVersionUID = -8374806275649782338L;

    /**
     * Returns the label, so the label is what appears wherever this object is shown as text. A
     * null label returns null.
     */
    public String toString() {
        return this.getDropdownlabel();
    }

    public String getDropdowntype() {
        return dropdowntype;
    }

    public void setDropdowntype(String dropdowntype) {
        this.dropdowntype = dropdowntype;
    }

    public String getDropdownvalue() {
        return dropdownvalue;
    }

    public void setDropdownvalue(String dropdownvalue) {
        this.dropdownvalue = dropdownvalue;
    }

    public String getDropdownlabel() {
        return dropdownlabel;
    }

    public void setDropdownlabel(String dropdownlabel) {
        this.dropdownlabel = dropdownlabel;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getIsdefault() {
        return isdefault;
    }

    public void setIsdefault(int isdefault) {
        this.isdefault = isdefault;
    }

    public void insertRow(Context activity) {
        DataSource dataSource = DataSource.getInstance(activity);
        dataSource.insertRow(this, "Dropdownvalue", insertSQLSnippet);
    }

    public void updateLastSentDate(Context context, String SQLSnippet, String condition) {
    }

    /**
     * Binds from colNum upward: type, value and label as strings, then sequence and isdefault
     * through bindID. With colNum 1, placeholders 1 to 5 are filled.
     */
    @Override
    public void bindStatement(SQLiteStatement statement, int colNum) {
        super.bindString(colNum++, statement, getDropdowntype());
        super.bindString(colNum++, statement, getDropdownvalue());
        super.bindString(colNum++, statement, getDropdownlabel());
        super.bindID(colNum++, statement, getSequence());
        super.bindID(colNum++, statement, getIsdefault());
    }
}
