/*
 * Holds one field activity record as a mutable bean: identifiers, outcome ids with their sequence
 * numbers, payment and bill details, device and GPS data, customer details, order and delivery
 * values, complaint text, upload markers, and the lists of bills and SKUs attached to it. Its only
 * behaviour is getters and setters, a few getters that render int or float fields as text, and a
 * toString. Nothing here validates or links fields. Each value is exactly what its setter last
 * stored, or the Java default (0, 0.0 or null) if it was never set.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.math.BigDecimal;
import java.util.List;

public class Activity {

	private int actId;
	private int spOId;
	private String outletCode;
	private int outcomeId;
	private String paymentType;
	private String billNumber;
	/**
	 * Kept as a float while the order, delivery and last-order values use BigDecimal, so it
	 * carries binary floating-point rounding; getAmtCollected_str renders it with Float.toString.
	 */
	private float amtCollected;
	private String spMobile;
	private String imei;
	/**
	 * Latitude and longitude are stored as strings, with no parsing, format or range check in this
	 * class.
	 */
	private String gpsLatitude;
	private String gpsLongitude;
	private String location;
	/**
	 * A plain string; no date format is enforced or parsed here.
	 */
	private String activityCreated;
	private int status;
	private String statusMessage;
	private int timetaken;
	private int outcomeSeqId;
	private String outletType;
	private int orderoutcomeId;
	private int orderoutcomeSeqId;
	private String beatname;
	/**
	 * The BigDecimal values are null until set, unlike the int fields, which start at 0, so
	 * callers reading them must allow for null.
	 */
	private BigDecimal orderValue;
	private String custaddress;
	private String custlandmark;
	private String custpin;
	private int custdetailsflag;
	private int distanceallowed;
	private String custmobile;
	private int deliveryoutcomeId;
	private int deliveryoutcomeSeqId;
	private BigDecimal deliveryValue;
	
	private String complainttype;
	private String complaint;
	
	private int offlineFlag;
	private String deviceTimeAtUpload;
	private BigDecimal lastordervalue;
	/**
	 * Both lists stay null until set. The setters store the given list object itself, so later
	 * changes to that list by the caller show through the getters, and changes made through the
	 * getters reach the caller's list.
	 */
	private List<ActivityBill> bills;
	private List<DeliverySKU> skus;
	
	
	public String getOutletType() {
		return outletType;
	}
	public void setOutletType(String outletType) {
		this.outletType = outletType;
	}
	public String getCustmobile() {
		return custmobile;
	}
	public void setCustmobile(String custmobile) {
		this.custmobile = custmobile;
	}
	public int getOutcomeSeqId() {
		return outcomeSeqId;
	}
	/**
	 * The _str getters return the decimal text of an int field, for example outcomeSeqId 7 gives
	 * "7" and an unset field gives "0". Only actId, spOId, outcomeId, outcomeSeqId and
	 * orderoutcomeId have one.
	 */
	public String getOutcomeSeqId_str() {
		return Integer.toString(outcomeSeqId);
	}
	public void setOutcomeSeqId(int outcomeSeqId) {
		this.outcomeSeqId = outcomeSeqId;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	public int getActId() {
		return actId;
	}

	public String getActId_str() {
		return Integer.toString(actId);
	}
	public void setActId(int actId) {
		this.actId = actId;
	}
	public int getSpOId() {
		return spOId;
	}
	public String getSpOId_str() {
		return Integer.toString(spOId);
	}
	public void setSpOId(int spOId) {
		this.spOId = spOId;
	}
	public int getOutcomeId() {
		return outcomeId;
	}

	public String getOutcomeId_str() {
		return Integer.toString(outcomeId);
	}
	public void setOutcomeId(int outcomeId) {
		this.outcomeId = outcomeId;
	}
	public String getPaymentType() {
		return paymentType;
	}
	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}
	public String getBillNumber() {
		return billNumber;
	}
	public void setBillNumber(String billNumber) {
		this.billNumber = billNumber;
	}
	public float getAmtCollected() {
		return amtCollected;
	}

	/**
	 * Float.toString always includes a fractional part, so 100f gives "100.0" and 150.5f gives
	 * "150.5"; values of 10^7 or more come out in exponent form, such as "1.0E7".
	 */
	public String getAmtCollected_str() {
		return Float.toString(amtCollected);
	}

	public void setAmtCollected(float amtCollected) {
		this.amtCollected = amtCollected;
	}
	public String getSpMobile() {
		return spMobile;
	}
	public void setSpMobile(String spMobile) {
		this.spMobile = spMobile;
	}
	public String getImei() {
		return imei;
	}
	public void setImei(String iMEI) {
		this.imei = iMEI;
	}
	public String getGpsLatitude() {
		return gpsLatitude;
	}
	public void setGpsLatitude(String gpsLatitude) {
		this.gpsLatitude = gpsLatitude;
	}
	public String getGpsLongitude() {
		return gpsLongitude;
	}
	public void setGpsLongitude(String gpsLongitude) {
		this.gpsLongitude = gpsLongitude;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getActivityCreated() {
		return activityCreated;
	}
	public void setActivityCreated(String activityCreated) {
		this.activityCreated = activityCreated;
	}
	
	public String getOutletCode() {
		return outletCode;
	}
	public void setOutletCode(String outletCode) {
		this.outletCode = outletCode;
	}
	
	
	
	

	/**
	 * Covers only the fields from actId through statusMessage, labelling the imei value as IMEI.
	 * The outlet type, time taken, order, delivery, customer, complaint, upload and list fields
	 * are left out of the text.
	 */
	@Override
	public String toString() {
		return "Activity [actId=" + actId + ", spOId=" + spOId + ", outletCode=" + outletCode + ", outcomeId="
				+ outcomeId + ", paymentType=" + paymentType + ", billNumber=" + billNumber + ", amtCollected="
				+ amtCollected + ", spMobile=" + spMobile + ", IMEI=" + imei + ", gpsLatitude=" + gpsLatitude
				+ ", gpsLongitude=" + gpsLongitude + ", location=" + location + ", activityCreated=" + activityCreated
				+ ", status=" + status + ", statusMessage=" + statusMessage + "]";
	}
	
	
	public int getTimetaken() {
		return timetaken;
	}
	public void setTimetaken(int timetaken) {
		this.timetaken = timetaken;
	}
	public int getOrderoutcomeId() {
		return orderoutcomeId;
	}

	public String getOrderoutcomeId_str() {
		return Integer.toString(orderoutcomeId);
	}
	public void setOrderoutcomeId(int orderoutcomeId) {
		this.orderoutcomeId = orderoutcomeId;
	}
	public int getOrderoutcomeSeqId() {
		return orderoutcomeSeqId;
	}
	public void setOrderoutcomeSeqId(int orderoutcomeSeqId) {
		this.orderoutcomeSeqId = orderoutcomeSeqId;
	}
	
	public String getBeatname() {
		return beatname;
	}
	public void setBeatname(String beatname) {
		this.beatname = beatname;
	}
	/**
	 * May return null when no order value was set; no zero default is substituted.
	 */
	public BigDecimal getOrderValue() {
		return orderValue;
	}
	
	public void setOrderValue(BigDecimal orderValue) {
		this.orderValue = orderValue;
	}
	public String getCustaddress() {
		return custaddress;
	}
	public void setCustaddress(String custaddress) {
		this.custaddress = custaddress;
	}
	public String getCustlandmark() {
		return custlandmark;
	}
	public void setCustlandmark(String custlandmark) {
		this.custlandmark = custlandmark;
	}
	public String getCustpin() {
		return custpin;
	}
	public void setCustpin(String custpin) {
		this.custpin = custpin;
	}
	public int getCustdetailsflag() {
		return custdetailsflag;
	}
	public void setCustdetailsflag(int custdetailsflag) {
		this.custdetailsflag = custdetailsflag;
	}
	public int getDistanceallowed() {
		return distanceallowed;
	}
	public void setDistanceallowed(int distanceallowed) {
		this.distanceallowed = distanceallowed;
	}
	public int getDeliveryoutcomeId() {
		return deliveryoutcomeId;
	}
	public void setDeliveryoutcomeId(int deliveryoutcomeId) {
		this.deliveryoutcomeId = deliveryoutcomeId;
	}
	public int getDeliveryoutcomeSeqId() {
		return deliveryoutcomeSeqId;
	}
	public void setDeliveryoutcomeSeqId(int deliveryoutcomeSeqId) {
		this.deliveryoutcomeSeqId = deliveryoutcomeSeqId;
	}
	
	public String getComplainttype() {
		return complainttype;
	}
	public void setComplainttype(String complainttype) {
		this.complainttype = complainttype;
	}
	public String getComplaint() {
		return complaint;
	}
	public void setComplaint(String complaint) {
		this.complaint = complaint;
	}
	public BigDecimal getDeliveryValue() {
		return deliveryValue;
	}
	public void setDeliveryValue(BigDecimal deliveryValue) {
		this.deliveryValue = deliveryValue;
	}
	public int getOfflineFlag() {
		return offlineFlag;
	}
	public void setOfflineFlag(int offlineFlag) {
		this.offlineFlag = offlineFlag;
	}
	public String getDeviceTimeAtUpload() {
		return deviceTimeAtUpload;
	}
	public void setDeviceTimeAtUpload(String deviceTimeAtUpload) {
		this.deviceTimeAtUpload = deviceTimeAtUpload;
	}
	public BigDecimal getLastordervalue() {
		return lastordervalue;
	}
	public void setLastordervalue(BigDecimal lastordervalue) {
		this.lastordervalue = lastordervalue;
	}
	/**
	 * Returns the stored list as is, which is null until setBills is called.
	 */
	public List<ActivityBill> getBills() {
		return bills;
	}
	public void setBills(List<ActivityBill> bills) {
		this.bills = bills;
	}
	public List<DeliverySKU> getSkus() {
		return skus;
	}
	public void setSkus(List<DeliverySKU> skus) {
		this.skus = skus;
	}

}
