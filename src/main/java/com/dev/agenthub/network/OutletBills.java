/*
 * Holds one bill for an outlet, identified by both a numeric outlet id and an outlet code, with
 * bill number, date, amount and ageing. It inserts itself into the OutletBills table through
 * DataSource. The amount and date are kept as strings, so no number or date parsing happens here.
 */
package com.dev.agenthub.network;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.dev.agenthub.databases.DataSource;

import java.io.Serializable;

public class OutletBills extends BaseObject implements PrepStatement, Serializable {

    private int outletid;
    private String outletCode;
    private String billno;
    private String billdate;
    private String billamt;
    private int ageing;

    /**
     * Six columns and six placeholders. bindStatement must bind them in exactly this order.
     */
    private final String insertSQLSnippet = "(outletid , outletCode , billno , billdate , billamt , ageing  ) values(?,?,?,?,?,? )";
    /**
     * A fixed value, so serialized bills stay readable across compatible class changes.
     */
    private static final long serialVersionUID = -7060073917562780989L;


    public int getOutletid() {
        return outletid;
    }

    public void setOutletid(int outletid) {
        this.outletid = outletid;
    }

    public String getOutletCode() {
        return outletCode;
    }

    public void setOutletCode(String outletCode) {
        this.outletCode = outletCode;
    }

    public String getBillno() {
        return billno;
    }

    public void setBillno(String billno) {
        this.billno = billno;
    }

    public String getBilldate() {
        return billdate;
    }

    public void setBilldate(String billdate) {
        this.billdate = billdate;
    }

    public String getBillamt() {
        return billamt;
    }

    public void setBillamt(String billamt) {
        this.billamt = billamt;
    }

    public int getAgeing() {
        return ageing;
    }

    public void setAgeing(int ageing) {
        this.ageing = ageing;
    }

    /**
     * Binds the two int fields through bindID (outletid first, ageing last) and the four text
     * fields through bindString, starting at colNum. With colNum 1, the outlet id goes to
     * placeholder 1 and ageing to placeholder 6.
     */
    @Override
    public void bindStatement(SQLiteStatement statement, int colNum) {
        super.bindID(colNum++, statement, getOutletid());
        super.bindString(colNum++, statement, getOutletCode());
        super.bindString(colNum++, statement, getBillno());
        super.bindString(colNum++, statement, getBilldate());
        super.bindString(colNum++, statement, getBillamt());
        super.bindID(colNum++, statement, getAgeing());
    }


    public void insertRow(Context activity) {
        DataSource dataSource = DataSource.getInstance(activity);
        dataSource.insertRow(this, "OutletBills", insertSQLSnippet);
    }

}
