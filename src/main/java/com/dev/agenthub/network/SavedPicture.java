/*
 * Holds one saved picture's file name, a saved flag, and the local and server activity ids it
 * belongs to, and inserts it into the SavedPicture table. insertRow passes the object and a
 * four-column snippet to DataSource and returns whatever DataSource gives back. bindStatement
 * fills the four placeholders in snippet order.
 */
package com.dev.agenthub.network;

import android.content.Context;
import android.database.sqlite.SQLiteStatement;

import com.dev.agenthub.databases.DataSource;

import java.io.Serializable;

public class SavedPicture extends BaseObject implements PrepStatement,Serializable
{

	/**
	 * Not among the inserted columns; it is only set through setPkey.
	 */
	private Integer pkey;
	private String picturefilename;
	private int picsavedflag;
	private long localactid;
	private long serveractid;
	private final String insertSQLSnippet = "(  localactid , serveractid ,  picturefilename , picsavedflag   ) " +
			"values(?,?,?,? )";
	public String toString()
	{
		return this.picturefilename;
	}
	
	public Integer getPkey() {
		return pkey;
	}
	public void setPkey(Integer pkey) {
		this.pkey = pkey;
	}
	public String getPicturefilename() {
		return picturefilename;
	}
	public void setPicturefilename(String picturefilename) {
		this.picturefilename = picturefilename;
	}
	public int getPicsavedflag() {
		return picsavedflag;
	}
	public void setPicsavedflag(int picsavedflag) {
		this.picsavedflag = picsavedflag;
	}
	
	/**
	 * Returns DataSource.insertRow's result unchanged; the initial 0 is always overwritten.
	 */
	public long insertRow(Context c)
	{
		long pkey = 0;
		pkey = DataSource.getInstance(c).insertRow(this, "SavedPicture", insertSQLSnippet);
		return pkey;
	}
	@Override
	public void bindStatement(SQLiteStatement s, int a) {
		super.bindID(a++, s, this.getLocalactid());
		super.bindID(a++, s, this.getServeractid());
		super.bindString(a++, s, this.getPicturefilename());
		super.bindID(a++, s, this.getPicsavedflag());
		
	}
	
	public long getLocalactid() {
		return localactid;
	}
	public void setLocalactid(long localactid) {
		this.localactid = localactid;
	}
	public long getServeractid() {
		return serveractid;
	}
	public void setServeractid(long serveractid) {
		this.serveractid = serveractid;
	}
	
}
