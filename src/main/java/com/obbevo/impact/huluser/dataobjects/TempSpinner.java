/*
 * Holds a single name string, set by the constructor and replaceable through setTempName.
 */
package com.obbevo.impact.huluser.dataobjects;

public class TempSpinner 
{
	private String TempName;

	public TempSpinner(String tempName) {
		super();
		TempName = tempName;
	}

	public String getTempName() {
		return TempName;
	}

	public void setTempName(String tempName) {
		TempName = tempName;
	}
	
	
}
