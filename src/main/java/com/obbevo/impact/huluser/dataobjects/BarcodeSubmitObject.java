/*
 * Pairs a verification id with a list of SKU products in a Serializable bean. Its toString prints
 * both, and serializing it with a non-null list needs the SkuProductObject elements to be
 * serializable as well.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class BarcodeSubmitObject implements Serializable{
	
	private String verificationId;
	private ArrayList<SkuProductObject> skuproducts;

	public String getVerificationId() {
		return verificationId;
	}

	public void setVerificationId(String verificationId) {
		this.verificationId = verificationId;
	}

	public ArrayList<SkuProductObject> getSkuproducts() {
		return skuproducts;
	}

	public void setSkuproducts(ArrayList<SkuProductObject> skuproducts) {
		this.skuproducts = skuproducts;
	}

	@Override
	public String toString() {
		return "BarcodeSubmitObject{" +
				"verificationId='" + verificationId + '\'' +
				", skuproducts=" + skuproducts +
				'}';
	}
}
