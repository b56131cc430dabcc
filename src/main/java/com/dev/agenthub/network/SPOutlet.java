/*
 * Holds one outlet record (contact, location, beat, schedule and order values) and stores it as a
 * row of the SPOutlet table. insertRow hands the object, the table name and a fixed
 * column-and-placeholder snippet to the shared DataSource. bindStatement fills those placeholders
 * from the getters, in the same order as the snippet's columns. The bills, notifications and SKU
 * lists and the color field travel with the object because it is Serializable, but they are not
 * among the inserted columns.
 */
package com.dev.agenthub.network;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.dev.agenthub.databases.DataSource;
import com.obbevo.impact.huluser.dataobjects.DeliverySKU;

import java.io.Serializable;
import java.util.List;

/**
 * Fills statement parameters through the bindString and bindID helpers inherited from BaseObject.
 */
public class SPOutlet extends BaseObject implements PrepStatement,Serializable
{
	
	private String 	outletName;
	private String 	outletMobile;
	private String 	outletLocation;
	/**
	 * Written to the daysOfWeek column by the insert, so the field and column names differ.
	 */
	private String  dayOfWeek;
	/**
	 * The three int ids are bound through bindID, not as text.
	 */
	private int spId;
	private int spOId;
	private int distId;
	private String lastUpdOn;
	private String lastUpdBy;
	private String outletCode;
	private String beatname;
	private String lastSentDate;
	private String landmark;
	private String pincode;
	/**
	 * Kept as text; getLatitudeDbl and getLongitudeDbl give the numeric forms.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Kept as an int but bound as its decimal text by bindStatement.
	 */
	private int additionalbeatflag;
	/**
	 * Not written by insertRow, and neither are notifications, color or skus; they exist only on
	 * the object.
	 */
	private List<OutletBills> bills;
	private String deliveryvalue;
	private String lastordervalue;
	private String startdate;
	private String enddate;
	private List<Notification> notifications;
	private String locality;
	private int seqno;
	private String color;
	private List<DeliverySKU> skus;
	private int mtFlag;
	
	/**
	 * Lists 24 columns and exactly 24 placeholders. A column added here needs a matching
	 * placeholder and a bind call at the same position in bindStatement, or values shift into the
	 * wrong columns or binding runs past the placeholders.
	 */
	private final String insertSQLSnippet = "(lastUpdBy, outletCode, outletLocation, lastUpdOn, outletMobile, outletName,daysOfWeek, spId, spOId, distId , beatname, lastSentDate,landmark,pincode , latitude , longitude ,additionalbeatflag , startdate , enddate ,deliveryvalue , lastordervalue , locality , seqno , mtFlag ) " +
			"values(?,?,?,?,? ,?,?,?,?,?, ?,?,?,?,?, ?,?,?,?,?,  ?,?,?,?)";
	
	public SPOutlet()
	{
		
	}
	/**
	 * Gives the outlet name as the object's text form, or null when no name is set.
	 */
	public String toString()
	{
		return this.outletName;
	}
	
	public int getMtFlag() {
		return mtFlag;
	}
	public void setMtFlag(int mtFlag) {
		this.mtFlag = mtFlag;
	}
	public String getDayOfWeek() {
		return dayOfWeek;
	}
	public void setDayOfWeek(String dayOfWeek) {
		this.dayOfWeek = dayOfWeek;
	}
	public void updateLastSentDate(Context c,String todaysdate,String outletname)
	{
		
	}
	public String getLastUpdBy() {
		return lastUpdBy;
	}
	public void setLastUpdBy(String lastUpdBy) {
		this.lastUpdBy = lastUpdBy;
	}
	public String getOutletCode() {
		return outletCode;
	}
	public void setOutletCode(String outletCode) {
		this.outletCode = outletCode;
	}
	public String getOutletLocation() {
		return outletLocation;
	}
	public void setOutletLocation(String outletLocation) {
		this.outletLocation = outletLocation;
	}
	public String getOutletMobile() {
		return outletMobile;
	}
	public void setOutletMobile(String outletMobile) {
		this.outletMobile = outletMobile;
	}
	public String getOutletName() {
		return outletName;
	}
	public void setOutletName(String outletName) {
		this.outletName = outletName;
	}
	public int getSpId() {
		return spId;
	}
	public void setSpId(int spId) {
		this.spId = spId;
	}
	public int getSpOId() {
		return spOId;
	}
	public void setSpOId(int spOId) {
		this.spOId = spOId;
	}
	
	public void setDistId(int distId) {
		this.distId = distId;
	}
	public int getDistId() {
		return distId;
	}
	public void setLastUpdOn(String lastUpdOn) {
		this.lastUpdOn = lastUpdOn;
	}
	public String getLastUpdOn() {
		return lastUpdOn;
	}
	public void insertRow(Context c)
	{
		// Passes this object, the table name and the column snippet to the shared DataSource.
		// Unlike SavedPicture.insertRow, any result of the insert is not returned.
		DataSource.getInstance(c).insertRow(this, "SPOutlet", insertSQLSnippet);
	}
	@Override
	public void bindStatement(SQLiteStatement s, int a) {
		super.bindString(a++, s, this.getLastUpdBy());
		super.bindString(a++, s, this.getOutletCode());
		super.bindString(a++, s, this.getOutletLocation());
		super.bindString(a++, s, this.getLastUpdOn());
		super.bindString(a++, s, this.getOutletMobile());
		super.bindString(a++, s, this.getOutletName());
		super.bindString(a++, s, this.getDayOfWeek());

		// Bound in spId, spOId, distId order, matching columns 8 to 10 of the snippet when a
		// starts at 1.
		super.bindID(a++, s, this.getSpId());
		super.bindID(a++, s, this.getSpOId());
		super.bindID(a++, s, this.getDistId());

		super.bindString(a++, s, this.getBeatname());
		super.bindString(a++, s, this.getLastSentDate());
		super.bindString(a++, s, this.getLandmark());

		super.bindString(a++, s, this.getPincode());
		super.bindString(a++, s, this.getLatitude());
		super.bindString(a++, s, this.getLongitude());


		// Bound as text, so a flag of 1 is stored as "1"; seqno and mtFlag below use bindID
		// instead.
		super.bindString(a++, s, String.valueOf(this.getAdditionalbeatflag()));
		super.bindString(a++, s, getStartdate());
		super.bindString(a++, s, getEnddate());

		super.bindString(a++, s, getDeliveryvalue());
		super.bindString(a++, s, getLastordervalue());
		super.bindString(a++, s, getLocality());

		// seqno and mtFlag are the last two columns, parameters 23 and 24 when a starts at 1.
		super.bindID(a++, s, getSeqno());
		super.bindID(a++, s, getMtFlag());
	}
	public String getBeatname() {
		return beatname;
	}
	public void setBeatname(String beatname) {
		this.beatname = beatname;
	}
	public String getLastSentDate() {
		return lastSentDate;
	}
	public void setLastSentDate(String lastSentDate) {
		this.lastSentDate = lastSentDate;
	}
	public String getLandmark() {
		return landmark;
	}
	public void setLandmark(String landmark) {
		this.landmark = landmark;
	}

	public String getPincode() {
		return pincode;
	}
	public void setPincode(String pincode) {
		this.pincode = pincode;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	/**
	 * Parses latitude as a double and returns 0.0 when the text is null or not a number. So
	 * "12.97" gives 12.97, while "abc" or null gives 0.0, and a caller cannot tell those cases
	 * from a real 0.0.
	 */
	public double getLatitudeDbl()
	{
		double r = 0.00;
		if(this.latitude == null)
			return r;
		// Any parse failure is swallowed and r keeps its 0.0 default.
		try
		{
			r = Double.parseDouble(this.latitude);
		}
		catch(Exception e)
		{
			
		}
		return r;
	}
	/**
	 * Same rule as getLatitudeDbl, applied to longitude.
	 */
	public double getLongitudeDbl()
	{
		double r = 0.00;
		if(this.longitude == null)
			return r;
		try
		{
			r = Double.parseDouble(this.longitude);
		}
		catch(Exception e)
		{
			
		}
		return r;
	}
	public int getAdditionalbeatflag() {
		return additionalbeatflag;
	}
	public void setAdditionalbeatflag(int additionalbeatflag) {
		this.additionalbeatflag = additionalbeatflag;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public List<OutletBills> getBills() {
		return bills;
	}
	public void setBills(List<OutletBills> bills) {
		this.bills = bills;
	}
	public String getDeliveryvalue() {
		return deliveryvalue;
	}
	public void setDeliveryvalue(String deliveryvalue) {
		this.deliveryvalue = deliveryvalue;
	}
	public String getLastordervalue() {
		return lastordervalue;
	}
	public void setLastordervalue(String lastordervalue) {
		this.lastordervalue = lastordervalue;
	}
	public List<Notification> getNotifications() {
		return notifications;
	}
	public void setNotifications(List<Notification> notifications) {
		this.notifications = notifications;
	}
	public String getLocality() {
		return locality;
	}
	public void setLocality(String locality) {
		this.locality = locality;
	}
	public List<DeliverySKU> getSkus() {
		return skus;
	}
	public void setSkus(List<DeliverySKU> skus) {
		this.skus = skus;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public int getSeqno() {
		return seqno;
	}
	public void setSeqno(int seqno) {
		this.seqno = seqno;
	}

	
}
