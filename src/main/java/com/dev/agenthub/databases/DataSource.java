/*
 * Keeps one shared handle to the local SQLite file "agenthub.db" and runs inserts, queries,
 * transactions and single-column updates against it. getInstance creates the instance lazily,
 * openDatabase must run before any query, and closeDatabase clears the shared instance so the next
 * getInstance builds a new one. insertRow binds values through a PrepStatement implementation,
 * while the update helpers write one column of SPOutlet, Activity or SavedPicture and report
 * whether any row changed. The inner helper creates the eight tables on first open and rebuilds
 * them all when the schema version rises.
 */
package com.dev.agenthub.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.dev.agenthub.network.PrepStatement;

public class DataSource {
	/**
	 * Schema version handed to the helper; raising it makes onUpgrade drop and recreate every
	 * table, which erases all stored rows.
	 */
	private static int DATABASE_VERSION = 7;
	
	private SQLiteDatabase sqlDatabase;
	private DatabaseHelper databaseHelper;
	/**
	 * Shared instance returned by getInstance; closeDatabase sets it back to null.
	 */
	private static DataSource qds = null;


	private static final String KEY_LAST_SENT_DATE = "lastSentDate";

	private static final String KEY_CUST_MOBILE = "outletMobile";
	private static final String KEY_CUST_ADDRESS = "outletLocation";

	private static final String TABLE_SPOUTLET ="SPOutlet";
	private static final String KEY_OUTLETCODE = "outletCode";


	/**
	 * Synchronized so two threads cannot both see null and build two helpers; ctx is used only on
	 * the call that creates the instance.
	 */
	public static synchronized DataSource getInstance(Context ctx) {
		if (qds == null) {
			qds = new DataSource(ctx);
		}
		return qds;
	}

	/**
	 * 
	 * @param ctx This context to which this instance is associated.
	 */
	public DataSource(Context ctx) {
		databaseHelper = new DatabaseHelper(ctx, "agenthub.db", null, DATABASE_VERSION);
	}

	/**
	 * Open the SQLite Database file.
	 */
	public void openDatabase() {
		// getWritableDatabase creates the file and runs onCreate or onUpgrade on the first open,
		// and returns the already open handle after that.
		if (databaseHelper == null) return;
		sqlDatabase = databaseHelper.getWritableDatabase();
	}

	public void closeDatabase() {
		if (sqlDatabase != null) {
			sqlDatabase.close();
			databaseHelper.close();
			// Clearing the singleton makes the next getInstance build a fresh helper instead of
			// handing back the closed one.
			qds = null;
		}
	}

	/**
	 * 
	 * @param prepStmt The Prepared Statement object implementation.
	 * @param table The table to insert into.
	 * @param strValues The column list and values clause of the insert.
	 * 
	 * @return Row ID of the inserted row, or -1 if an error occurred
	 */
	public long insertRow(PrepStatement prepStmt, String table, String strValues) {
		// strValues must carry the column list and the values clause with ? placeholders, as the
		// Activity snippet does; the table name is joined in as text, not bound.
		String query = "INSERT INTO " + table + " " + strValues;
		long sqlRetVal = -1;
		SQLiteStatement statement = null;
		try {
			statement = sqlDatabase.compileStatement(query);
			// Binding starts at index 1 because SQLite placeholders are 1-based.
			prepStmt.bindStatement(statement, 1);
			// Any failure here, including sqlDatabase still null because openDatabase was never
			// called, is logged and the method returns -1.
			sqlRetVal = statement.executeInsert();
		} catch(Exception exp) {
			Log.e(getClass().getName(), "Insert row exception:" + exp.getMessage());
		} finally {
			// The compiled statement is released whether or not the insert worked.
			if (statement != null) {
				try {
					statement.close();
				} catch(Exception exp) {
					//do nothing
				}
			}
		}
		return sqlRetVal;
	}

	/**
	 * This method is used to execute a SQL query. This is useful when the query
	 * does not return any value.
	 * 
	 * @param sqlQuery The SQL query to be executed.
	 */
	public void executeSqlQuery(String sqlQuery) {
		// A handle that was never opened throws, while one that was opened and later closed is
		// reopened through the helper.
		if (sqlDatabase == null) throw new NullPointerException("SQLite Database is not opened.");
		if (!sqlDatabase.isOpen()) openDatabase();
		sqlDatabase.execSQL(sqlQuery);
	}

	/**
	 * 
	 * @param sqlQuery The SQL query to be executed.
	 * 
	 * @return Returns a cursor to all the selected columns.
	 */
	public Cursor fetchData(String sqlQuery) {
		Cursor retVal = null;
		if (sqlDatabase == null) throw new NullPointerException("SQLite Database is not opened.");
		if (!sqlDatabase.isOpen()) openDatabase();
		retVal = sqlDatabase.rawQuery(sqlQuery, null);
		return retVal;
	}
	
	/**
	 * 
	 * @param sqlQuery The SQL query to be executed.
	 * 
	 * @return Returns a cursor to all the selected columns.
	 */
	public Cursor fetchData(String sqlQuery, String stringSelectionValues[]) {
		Cursor retVal = null;
		if (sqlDatabase == null) throw new NullPointerException("SQLite Database is not opened.");
		if (!sqlDatabase.isOpen()) openDatabase();
		retVal = sqlDatabase.rawQuery(sqlQuery, stringSelectionValues);
		return retVal;
	}
	
	
	/**
	 * Values in stringSelectionValues are bound to the ? markers in sqlQuery.
	 */
	public void deleteQuery( String sqlQuery, String stringSelectionValues[]) {
		sqlDatabase.execSQL(sqlQuery, stringSelectionValues);
	}
	
	/**
	 * Query a table of the SQLite Database.
	 * 
	 * @return Returns a cursor to the selected columns.
	 */
	public Cursor fetchData( 
			String tableName,
			String[] selectColumns, 
			String whereClause,
			String[] whereValues,
			String groupByColumns,
			String having,
			String orderBy	) {

		Cursor retVal = null;
		if (sqlDatabase == null) throw new NullPointerException("SQLite Database is not opened.");
		if (!sqlDatabase.isOpen()) openDatabase();
		retVal = sqlDatabase.query(tableName, selectColumns, whereClause, whereValues, groupByColumns, having, orderBy);
		return retVal;
	}

	/**
	 * 
	 * @throws NullPointerException If Database is not initialized.
	 */
	public void beginTransaction() throws NullPointerException {
		// Pair each call with closeTransaction on the same thread.
		if (sqlDatabase == null) throw new NullPointerException("Database should be instantiated.");
		sqlDatabase.beginTransaction();
	}

	/**
	 * This function will commit the code and then end the transaction.
	 * 
	 * @throws NullPointerException If Database is not initialized.
	 * @throws Exception If the function cannot complete.
	 */
	public void closeTransaction() throws NullPointerException, Exception {
		if (sqlDatabase == null) throw new NullPointerException("Database should be instantiated.");
		try {
			// Marks the transaction to commit; under Android rules this throws if no transaction
			// is open, and that error is wrapped in a plain Exception.
			sqlDatabase.setTransactionSuccessful();
		} catch(Exception exp) {
			throw new Exception(exp);
		} finally {
			// Runs even after a failure, so the transaction always ends, committing only when
			// setTransactionSuccessful succeeded.
			sqlDatabase.endTransaction();
		}
	}

	/**
	 * This method initiates a compileStatement object.
	 * 
	 * @param sqlQuery The SQL Query to be compiled.
	 * 
	 * @throws SQLException
	 * 
	 * @return A compiled statement object.
	 */
	public SQLiteStatement compileStatement(String sqlQuery) throws SQLException {
		try {
			return sqlDatabase.compileStatement(sqlQuery);
		} catch(Exception exp) {
			// Wraps any failure, such as a null handle or bad SQL, in SQLException carrying the
			// cause text.
			throw new SQLException("Failed to compile the query. " + exp.toString());
		}
	}

	public boolean updateLastSentDateByOutletCode(String outletCode, String lastSent_date) {
		boolean success = false;
		ContentValues values = new ContentValues();
		values.put(KEY_LAST_SENT_DATE, lastSent_date);
		// Matches rows by outletCode as a bound value and returns true when at least one row
		// changed; an unknown code yields false.
		int rows = sqlDatabase.update(TABLE_SPOUTLET, values, KEY_OUTLETCODE + "=?", new String[]{String.valueOf(outletCode)});
		if(rows > 0) success = true;
		return success;
	}
	public boolean updateLastSentDate(int delSp_Id, String lastupdatedate) {
		boolean success = false;
		ContentValues values = new ContentValues();
		values.put(KEY_LAST_SENT_DATE, lastupdatedate);
		// The id is concatenated into the where text; SQLite column names ignore case, so "spoid"
		// matches the spOId column.
		int rows = sqlDatabase.update(TABLE_SPOUTLET, values, "spoid="+delSp_Id, null);
		if(rows > 0) success = true;
		return success;
	}
	public boolean updateCustMobile(String outletCode, String phone) {
		boolean success = false;
		ContentValues values = new ContentValues();
		values.put(KEY_CUST_MOBILE, phone);
		int rows = sqlDatabase.update(TABLE_SPOUTLET, values, KEY_OUTLETCODE + "=?", new String[]{String.valueOf(outletCode)});
		if(rows > 0) success = true;
		return success;
	}
	public boolean updateCustAddress(String outletCode, String address) {
		boolean success = false;
		ContentValues values = new ContentValues();
		values.put(KEY_CUST_ADDRESS, address);
		int rows = sqlDatabase.update(TABLE_SPOUTLET, values, KEY_OUTLETCODE + "=?", new String[]{String.valueOf(outletCode)});
		if(rows > 0) success = true;
		return success;
	}
	
	/**
	 * Writes Activity.savedflag for the row whose pkey equals pKey; true only if such a row
	 * exists.
	 */
	public boolean updateActivitySavedFlag(long pKey, int savedflag) {
		boolean success = false;
		ContentValues values = new ContentValues();
		values.put("savedflag", savedflag);
		int rows = sqlDatabase.update("Activity", values, "pkey=" +pKey, null);
		if(rows > 0) success = true;
		return success;
	}
	
	
	/**
	 * Copies the server activity id onto every SavedPicture row linked to the local activity id,
	 * so several rows may change at once.
	 */
	public boolean updatePictureActivityId(long localactid, long serveractid) {
	    boolean success = false;
	    ContentValues values = new ContentValues();
	    values.put("serveractid", serveractid);
	    int rows = sqlDatabase.update("SavedPicture", values, "localactid=" +localactid, null);
	    if(rows > 0) success = true;
	    return success;
	}
	
	public boolean updatePictureSavedFlag(long pKey, int savedflag) {
	    boolean success = false;
	    ContentValues values = new ContentValues();
	    values.put("picsavedflag", savedflag);
	    // Writes SavedPicture.picsavedflag for the picture row with this pkey.
	    int rows = sqlDatabase.update("SavedPicture", values, "pkey=" +pKey, null);
	    if(rows > 0) success = true;
	    return success;
	}
	
	/**
	 * onCreate runs only when the database file does not exist yet; onUpgrade runs when the stored
	 * version is lower than DATABASE_VERSION.
	 */
	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(ctx, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Under SQLite type affinity rules, columns declared String get NUMERIC affinity, so
			// text that looks like a number may be stored as a number.
			db.execSQL("CREATE TABLE SPOutlet(" +
					"lastUpdBy String, " +
					"outletCode TEXT, " +
					"outletLocation String, " + 
					"lastUpdOn String, " +
					"outletMobile TEXT, " + 
					"outletName String," +
					"daysOfWeek String, " +
					"spId int, " +
					"spOId int, " +
					"distId int," +
					"beatname String," +
					"lastSentDate String ," +
					"landmark String , " + 
					"pincode String ," +
					"latitude String , " + 
					"longitude String , " +
					"additionalbeatflag int ," +
					"startdate String , " + 
					"enddate String ," +
					"deliveryvalue String , " +
					"lastordervalue String  , " +
					"locality String , " + 
					"seqno int ,"+
					"mtFlag int)"
			);
                 

			db.execSQL(
					"CREATE TABLE PaymentType(" + 
                          "distId int, " +
							"outcomeSequence int, " +
							"outcomeId int, " +
							"outcomeName String, " +
							"lastUpdBy String, " +
							"lastUpdOn String)"
			);
			
			db.execSQL(
                "CREATE TABLE Dropdownvalue(" +
                        "dropdowntype String, " +
                        "dropdownvalue String, " +
                        "dropdownlabel String , " +
                        "sequence int , " + 
                        "isdefault int)"
			 );

			  
			db.execSQL(
                "CREATE TABLE OutletBills(" +
                        "outletid int, " +
                        "outletCode TEXT, " +
                        "billno TEXT , "
                        + "billdate String , " +
                        "billamt String , " +
                        "ageing int)"
			 );
			  
			db.execSQL(
                "CREATE TABLE Activity(" +
                        "pkey INTEGER PRIMARY KEY, " +
                        "actid int, " +
                        "activityxml String , " +
                        "localxml String ,  " +
                        "actdatetime String ," +
                        "savedflag INTEGER , " +
                        "picturefilename String , " +
                        "picsavedflag Integer , " + 
                        "outletCode TEXT," +
                        "distid int )"
			 );
			  
			db.execSQL(
			        "CREATE TABLE SavedPicture(" +
			                "pkey INTEGER PRIMARY KEY, " +
			                "localactid int, " +
			                "serveractid int,  " +
			                "picturefilename String , " +
			                "picsavedflag Integer )"
			         );
			  
			db.execSQL(
	                "CREATE TABLE Notification( " +
	                        "nottype String collate nocase , " +
	                        "shortcode String , " +
	                        "notificationtxt String , " +
	                        "fromdt String, " +
	                        "todate String)"
	        );
			 
			// The index uses the same nocase collation as the column, so case-insensitive lookups
			// on nottype can use it.
			db.execSQL("CREATE INDEX notification_notype_idx ON Notification (nottype collate nocase)");
			
			
			db.execSQL(
                "CREATE TABLE OutletSkus(" +
                        "deliverydate String, " +
                        "outletCode TEXT, " +
                        "billno TEXT , "
                        + "billdate String , " +
                        "skucode String , " +
                        "skuname String , " +
                        "mrp String , " +
                        "tur String , " + 
                        "net_qty String, " +
                        "net_cases Stirng , "+
                        "net_kgs String , " +
                        "net_value String , "+ 
                        "billvalue String , "+ 
                        "drskuid int, " +
                        "actflg int," +
                        "distId int)"
			 );
			  
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + "SPOutlet" + " ");
			db.execSQL("DROP TABLE IF EXISTS " + "PaymentType" + " ");
			db.execSQL("DROP TABLE IF EXISTS " + "Dropdownvalue" + " ");
			db.execSQL("DROP TABLE IF EXISTS " + "OutletBills" + " ");
			db.execSQL("DROP TABLE IF EXISTS " + "Activity" + " ");
			db.execSQL("DROP TABLE IF EXISTS " + "SavedPicture" + " ");
			db.execSQL("DROP TABLE IF EXISTS " + "Notification" + " ");
			db.execSQL("DROP TABLE IF EXISTS " + "OutletSkus" + " ");
			// Every table is dropped first, so onCreate never meets an existing table.
			onCreate(db);
		}
	}// End of class DatabaseHelper
}
