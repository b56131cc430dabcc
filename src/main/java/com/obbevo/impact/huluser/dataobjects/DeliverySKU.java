/*
 * Holds one product line of a delivered bill (delivery date, outlet, bill, product, and sales
 * quantities and values) and stores it as a row of the OutletSkus table. insertRow hands this
 * object, the table name and insertSQLSnippet to the DataSource for the given context.
 * bindStatement fills that statement's sixteen placeholders, starting at the colNum it receives,
 * in the order the snippet lists its columns. Quantities and money values are kept and bound as
 * strings. Only drskuid, actflg and distid go through bindID. setReturn_value reads net_sales_qty,
 * so the quantity must be set before the return value.
 */
package com.obbevo.impact.huluser.dataobjects;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.dev.agenthub.databases.DataSource;
import com.dev.agenthub.network.BaseObject;
import com.dev.agenthub.network.PrepStatement;

import java.io.Serializable;

public class DeliverySKU extends BaseObject implements PrepStatement, Serializable {

	/**
	 * Written to the drskuid column by bindStatement; drid below is not part of the insert.
	 */
	private long drskuid;
	private long drid;
	/**
	 * Written to the actflg column; no value of it is interpreted here.
	 */
	private int actflg;
	
	private String vehicle;
	private String beat_name;
	private String locality;
	/**
	 * Not persisted by insertRow; the outletCode column receives party_code instead.
	 */
	private String party_hll_code;
	private String party_code;
	private String party_name;
	private String bill_number;
	private String bill_date;
	private String sku_code;
	private String product_name;
	private String mrp;
	private String tur;
	private String net_sales_qty;
	private String net_sales_cases;
	private String net_sales_kgs;
	private String net_sales_value;
	private String bill_value;
	/**
	 * Kept only in memory; insertSQLSnippet has no column for it, and setReturn_value caps it
	 * against net_sales_qty.
	 */
	private int return_value;
	private String delivery_date;
	private long distid;
	
	
	/**
	 * The outcome and error fields below are not bound by bindStatement, so insertRow does not
	 * store them.
	 */
	private int outcomeId;
	private String outcomeName;
	  
	private boolean erroneous;
	private String errorString;
	
	

    public long getDistid() {
		return distid;
	}
	public void setDistid(long distid) {
		this.distid=distid;		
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
	public String getVehicle() {
		return vehicle;
	}
	public void setVehicle(String vehicle) {
		this.vehicle = vehicle;
	}
	public String getBeat_name() {
		return beat_name;
	}
	public void setBeat_name(String beat_name) {
		this.beat_name = beat_name;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public String getParty_hll_code() {
		return party_hll_code;
	}
	public void setParty_hll_code(String party_hll_code) {
		this.party_hll_code = party_hll_code;
	}
	public String getParty_code() {
		return party_code;
	}
	public void setParty_code(String party_code) {
		this.party_code = party_code;
	}
	public String getParty_name() {
		return party_name;
	}
	public void setParty_name(String party_name) {
		this.party_name = party_name;
	}
	public String getBill_number() {
		return bill_number;
	}
	public void setBill_number(String bill_number) {
		this.bill_number = bill_number;
	}
	public String getSku_code() {
		return sku_code;
	}
	public void setSku_code(String sku_code) {
		this.sku_code = sku_code;
	}
	public String getProduct_name() {
		return product_name;
	}
	public void setProduct_name(String product_name) {
		this.product_name = product_name;
	}

	/**
	 * @return the erroneous
	 */
	public boolean isErroneous() {
		return erroneous;
	}

	/**
	 * @param erroneous
	 *            the erroneous to set
	 */
	public void setErroneous(boolean erroneous) {
		this.erroneous = erroneous;
	}

	/**
	 * @return the errorString
	 */
	public String getErrorString() {
		return errorString;
	}

	/**
	 * @param errorString
	 *            the errorString to set
	 */
	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	/**
	 * @return the bill_date
	 */
	public String getBill_date() {
		return bill_date;
	}

	/**
	 * @param bill_date
	 *            the bill_date to set
	 */
	public void setBill_date(String bill_date) {
		this.bill_date = bill_date;
	}

	/**
	 * @return the delivery_date
	 */
	public String getDelivery_date() {
		return delivery_date;
	}

	/**
	 * @param delivery_date
	 *            the delivery_date to set
	 */
	public void setDelivery_date(String delivery_date) {
		this.delivery_date = delivery_date;
	}
	// insert the Object into DB with given Table Name
	private final String insertSQLSnippet = "(deliverydate , outletCode , billno  , billdate , skucode ,        skuname , mrp , tur , net_qty , net_cases , net_kgs , net_value , billvalue ,drskuid  , actflg,distId) values(?,?,?,?,? ,?,?,?,?,?, ?,?,?,?,?,?)";
	/**
	 * Runs one insert against OutletSkus. The column list and the sixteen placeholders come from
	 * insertSQLSnippet, and the matching sixteen values come from bindStatement.
	 */
	public void insertRow(Context context) {
		DataSource.getInstance(context).insertRow(this, "OutletSkus", insertSQLSnippet);
	}
	/**
	 * Binding is positional, starting at the colNum passed in. The order must match the
	 * column list in insertSQLSnippet exactly. Reordering or adding a bind without changing the
	 * snippet puts values in the wrong columns.
	 */
	@Override
	public void bindStatement(SQLiteStatement statement, int colNum) {
			super.bindString(colNum++, statement, getDelivery_date());
			// party_code, not party_hll_code, fills the outletCode column.
			super.bindString(colNum++, statement, getParty_code());
			super.bindString(colNum++, statement, getBill_number());
			super.bindString(colNum++, statement, getBill_date());
			super.bindString(colNum++, statement, getSku_code());
			super.bindString(colNum++, statement, getProduct_name());
			super.bindString(colNum++, statement, getMrp());
			super.bindString(colNum++, statement, getTur());
			super.bindString(colNum++, statement, getNet_sales_qty());
			super.bindString(colNum++, statement, getNet_sales_cases());
			super.bindString(colNum++, statement, getNet_sales_kgs());
			super.bindString(colNum++, statement, getNet_sales_value());
			super.bindString(colNum++, statement, getBill_value());
			// The last three columns are numeric ids and go through bindID rather than bindString.
			super.bindID(colNum++, statement, getDrskuid());
			super.bindID(colNum++, statement, getActflg());
			super.bindID(colNum++, statement, getDistid());
	}
	public String getMrp() {
		return mrp;
	}
	public void setMrp(String mrp) {
		this.mrp = mrp;
	}
	public String getTur() {
		return tur;
	}
	public void setTur(String tur) {
		this.tur = tur;
	}
	public String getNet_sales_qty() {
		return net_sales_qty;
	}
	public void setNet_sales_qty(String net_sales_qty) {
		this.net_sales_qty = net_sales_qty;
	}
	public String getNet_sales_cases() {
		return net_sales_cases;
	}
	public void setNet_sales_cases(String net_sales_cases) {
		this.net_sales_cases = net_sales_cases;
	}
	public String getNet_sales_kgs() {
		return net_sales_kgs;
	}
	public void setNet_sales_kgs(String net_sales_kgs) {
		this.net_sales_kgs = net_sales_kgs;
	}
	public String getNet_sales_value() {
		return net_sales_value;
	}
	public void setNet_sales_value(String net_sales_value) {
		this.net_sales_value = net_sales_value;
	}
	public String getBill_value() {
		return bill_value;
	}
	public void setBill_value(String bill_value) {
		this.bill_value = bill_value;
	}
	public int getReturn_value() {
		return return_value;
	}
	/**
	 * Parses net_sales_qty as a double and uses it as an upper limit. For example, with
	 * net_sales_qty "12.5", a return of 12 is stored as 12 and a return of 13 is stored as 0. A
	 * return equal to the quantity is kept, and negative values pass through unchanged.
	 */
	public void setReturn_value(int return_value) {
		double net_sales_qty_double =0;
		try {
			// A null or non-numeric quantity makes the Double constructor throw, so the limit
			// stays 0 and any positive return is stored as 0.
			net_sales_qty_double = new Double(net_sales_qty);
		} catch (Exception e) {
			// unparsable quantity is treated as 0
		}
		// A return above the quantity is reset to 0, not clamped to the quantity.
		if(return_value > net_sales_qty_double){
			this.return_value = 0;	
		}else{
			this.return_value = return_value;
		}
		
	}

	public long getDrskuid() {
		return drskuid;
	}

	public void setDrskuid(long drskuid) {
		this.drskuid = drskuid;
	}

	public long getDrid() {
		return drid;
	}

	public void setDrid(long drid) {
		this.drid = drid;
	}

	public int getActflg() {
		return actflg;
	}

	public void setActflg(int actflg) {
		this.actflg = actflg;
	}
	
	
}
