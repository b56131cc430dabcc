/*
 * Wraps an Activity together with its stored forms: two XML strings, a date-time string, a saved
 * flag, a row key and the outlet code. It is a plain bean. Nothing here builds the XML from the
 * Activity or keeps actid and outletCode equal to the wrapped Activity's own values.
 */
package com.obbevo.impact.huluser.dataobjects;

public class ActivityDO {
	
	private int actid;
	private String activityxml;
	private String localxml;
	private String actdatetime;
	private int savedflag;
	private Activity act;
	private String outletCode;
	/**
	 * An Integer rather than an int, so it stays null until set, while actid defaults to 0.
	 */
	private Integer pkey;

	public Integer getPkey() {
		return pkey;
	}
	public void setPkey(Integer pkey) {
		this.pkey = pkey;
	}
	public int getActid() {
		return actid;
	}
	public void setActid(int actid) {
		this.actid = actid;
	}
	public String getActivityxml() {
		return activityxml;
	}
	public void setActivityxml(String activityxml) {
		this.activityxml = activityxml;
	}
	public String getLocalxml() {
		return localxml;
	}
	public void setLocalxml(String localxml) {
		this.localxml = localxml;
	}
	public String getActdatetime() {
		return actdatetime;
	}
	public void setActdatetime(String actdatetime) {
		this.actdatetime = actdatetime;
	}
	public int getSavedflag() {
		return savedflag;
	}
	public void setSavedflag(int savedflag) {
		this.savedflag = savedflag;
	}
	public Activity getAct() {
		return act;
	}
	public void setAct(Activity act) {
		this.act = act;
	}
	public String getOutletCode() {
		return outletCode;
	}
	public void setOutletCode(String outletCode) {
		this.outletCode = outletCode;
	}
	
	
	

}
