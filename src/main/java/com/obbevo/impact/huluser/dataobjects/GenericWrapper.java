/*
 * Serializable holder that pairs any object with a position and a title.
 */
package com.obbevo.impact.huluser.dataobjects;

import java.io.Serializable;

public class GenericWrapper implements Serializable
{

	private static final long serialVersionUID = 3313256184091681294L;
	public Integer position;
	public Object obj;
	public String title;
}
