/*
 * Holds the details of one bill attached to an activity: bill number and amount, outcome and
 * delivery-outcome ids with sequence numbers and names, delivery and return values, and payment
 * type. It is a plain mutable bean with no logic; each getter returns what its setter last stored,
 * and unset fields are 0 for ints and null otherwise.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.math.BigDecimal;

public class ActivityBill {

	private int outcomeId;
	private int outcomeSeqId;
	private String billno;
	/**
	 * The bill amount is kept twice, as text here and as a BigDecimal in billValue. Each has its
	 * own setter, and nothing in this class converts or compares one to the other, so callers must
	 * set whichever form they later read.
	 */
	private String billamt;
	private BigDecimal billValue;
	private int deliveryoutcomeId;
	private int deliveryoutcomeSeqId;
	private BigDecimal deliveryValue;
	private String paymenttype;
	private String outcomeName;
	private String deliveryoutcomeName;
	/**
	 * Null until set, like the other BigDecimal amounts on the bill.
	 */
	private BigDecimal returnAmt;
	
	public String getPaymenttype() {
		return paymenttype;
	}
	public void setPaymenttype(String paymenttype) {
		this.paymenttype = paymenttype;
	}
	public String getBillno() {
		return billno;
	}
	public void setBillno(String billno) {
		this.billno = billno;
	}
	public String getBillamt() {
		return billamt;
	}
	public void setBillamt(String billamt) {
		this.billamt = billamt;
	}
	public int getOutcomeId() {
		return outcomeId;
	}
	public void setOutcomeId(int outcomeId) {
		this.outcomeId = outcomeId;
	}
	public int getOutcomeSeqId() {
		return outcomeSeqId;
	}
	public void setOutcomeSeqId(int outcomeSeqId) {
		this.outcomeSeqId = outcomeSeqId;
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
	public BigDecimal getDeliveryValue() {
		return deliveryValue;
	}
	public void setDeliveryValue(BigDecimal deliveryValue) {
		this.deliveryValue = deliveryValue;
	}
	public String getOutcomeName() {
		return outcomeName;
	}
	public void setOutcomeName(String outcomeName) {
		this.outcomeName = outcomeName;
	}
	public String getDeliveryoutcomeName() {
		return deliveryoutcomeName;
	}
	public void setDeliveryoutcomeName(String deliveryoutcomeName) {
		this.deliveryoutcomeName = deliveryoutcomeName;
	}
	public BigDecimal getReturnAmt() {
		return returnAmt;
	}
	public void setReturnAmt(BigDecimal returnAmt) {
		this.returnAmt = returnAmt;
	}
	public BigDecimal getBillValue() {
		return billValue;
	}
	public void setBillValue(BigDecimal billValue) {
		this.billValue = billValue;
	}
	
}
