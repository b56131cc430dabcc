/*
 * Carries the result of submitting an activity: the activity id in int and string form, a response
 * code and status message, verification details with a timer, and a list of SKU products. It is a
 * Serializable bean with no logic beyond getters, setters and a toString that prints every field.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class ActivitySubmitObject implements Serializable{
	
	private int actId;
	private int respCode;
	/**
	 * Stored on its own, unlike Activity.getActId_str, which derives the text from the int;
	 * setting actId leaves this field unchanged.
	 */
	private String actId_str;
	private String statusMessage;
	private String verifyType;
	private int timer;
	private String verificationId;
	/**
	 * Java serialization of an instance with a non-null list also writes each element, so it
	 * succeeds only if the SkuProductObject entries are serializable.
	 */
	private ArrayList<SkuProductObject> skuproducts;

	public ArrayList<SkuProductObject> getSkuproducts() {
		return skuproducts;
	}

	public void setSkuproducts(ArrayList<SkuProductObject> skuproducts) {
		this.skuproducts = skuproducts;
	}

	public String getVerificationId() {
		return verificationId;
	}

	public void setVerificationId(String verificationId) {
		this.verificationId = verificationId;
	}

	public String getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(String verifyType) {
		this.verifyType = verifyType;
	}

	public int getTimer() {
		return timer;
	}

	public void setTimer(int timer) {
		this.timer = timer;
	}
	
	public int getRespCode() {
		return respCode;
	}
	public void setRespCode(int respCode) {
		this.respCode = respCode;
	}
	public int getActId() {
		return actId;
	}
	public void setActId(int actId) {
		this.actId = actId;
	}
	public String getActId_str() {
		return actId_str;
	}
	public void setActId_str(String actId_str) {
		this.actId_str = actId_str;
	}
	public String getStatusMessage() {
		return statusMessage;
	}
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	@Override
	public String toString() {
		return "ActivitySubmitObject{" +
				"actId=" + actId +
				", respCode=" + respCode +
				", actId_str='" + actId_str + '\'' +
				", statusMessage='" + statusMessage + '\'' +
				", verifyType='" + verifyType + '\'' +
				", timer=" + timer +
				", verificationId='" + verificationId + '\'' +
				", skuproducts=" + skuproducts +
				'}';
	}
}
