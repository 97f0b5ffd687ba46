package kz.obrirex.locust;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DBGUITable
{	
	/**
	 * Bound components; index i pairs with the column name at the same index in m_listN, so both
	 * lists grow together only through add.
	 */
	private List<Object> m_listO;
	private List<String> m_listN;
	/**
	 * Table name, placed directly into each SQL string rather than bound as a parameter.
	 */
	private String m_table;
	private Context m_context;
	
	public DBGUITable(Context context, String table)
	{
		m_context = context;
		m_table = table;
		m_listO = new ArrayList<Object>();
		m_listN = new ArrayList<String>();
	}
	
	public String getType(String field)
	{
		String r = null;
		Cursor cursor = null;
		DbOpenHelper dbHelper = null;
		SQLiteDatabase db =  null;
		
		dbHelper = new DbOpenHelper(m_context);
		try 
		{
			db = dbHelper.getReadableDatabase();
			String sql = "PRAGMA table_info('"+m_table+"');";
			cursor = db.rawQuery(sql, null);
			if (cursor.moveToFirst()) 
			{
				do 
				{
					String name = Tools.getStringFromCursor(cursor, "name");
					
					if (name.equals(field.toLowerCase())) 
					{					
						r = Tools.getStringFromCursor(cursor, "type");						
						break;
					}
				} 
				while (cursor.moveToNext());
			}
	
			
		}
		catch(Exception e)
		{
		  e.printStackTrace();
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}		
		
			if(db != null)
			{
				db.close();
				db = null;
			}	
		}
		
		dbHelper.close();
		dbHelper = null;
		
		if(r != null)
			return r.toLowerCase().trim();
		else
			return null;			
	}
	
	/**
	 * For every table column it logs whether cv has a key of exactly that name and, if so, the
	 * value and its Java class beside the declared column type. It changes nothing and returns
	 * true in every case, including after an exception.
	 */
	public boolean validateField(ContentValues cv)
	{
		Cursor cursor = null;
		DbOpenHelper dbHelper = null;
		SQLiteDatabase db =  null;
		
		dbHelper = new DbOpenHelper(m_context);
		try 
		{			
			db = dbHelper.getReadableDatabase();
			String sql = "PRAGMA table_info('"+m_table+"');";
			cursor = db.rawQuery(sql, null);
			
			if (cursor.moveToFirst()) 
			{
				do 
				{
					String name = Tools.getStringFromCursor(cursor, "name");
					boolean ok = false;
					String val = "";
					for(Map.Entry<String,Object> entry : cv.valueSet()) 
					{
						if(entry.getKey().equals(name) == true)
						{
							ok = true;
							Object obj = entry.getValue();
							
							if(obj != null)
							{
								String class_type = obj.getClass().toString(); 
								val = obj.toString() + " " + class_type + " = " + Tools.getStringFromCursor(cursor, "type"); 
								
							}
							else
								val = "null";
							
							break;
						}
					}
					
					if(!ok)
					{
						
						Log.e("CCALM","Validate field = "+name+" not find in CV");
					}
					else
					{
						Log.e("CCALM","Validate field = "+name+" find in CV value = "+val);
					}
					
				} 
				while (cursor.moveToNext());
			} 
		}
		catch(Exception e)
		{
		  e.printStackTrace();
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}		
		
			if(db != null)
			{
				db.close();
				db = null;
			}	
		}
		
		dbHelper.close();
		dbHelper = null;
		return true;
	}
	
	/**
	 * The same name may be bound twice, and findComponent then returns the first component bound
	 * under it.
	 */
	public void add(Object component , String fieldName)
	{
		m_listO.add(component);
		m_listN.add(fieldName);
	}
	
	/**
	 * Linear search by exact, case-sensitive name; returns null when nothing is bound under it.
	 */
	public Object findComponent(String name)
	{
		for(int i=0;i<m_listN.size();i++)
		{
			if(m_listN.get(i).equals(name))
				return m_listO.get(i);
		}
		return null;
	}
	
	/**
	 * Saves the bound components into one row and returns its uid. An existing uid whose row is
	 * found is updated. In every other case a row is inserted under a fresh random UUID; when that
	 * insert fails, null is returned.
	 */
	public String write()
	{	
	
		ContentValues cv = new ContentValues();
		// A bound field that is not a table column is only logged and left out of cv, so it is
		// neither written nor cleared.
		for(int i=0;i<m_listO.size();i++)
		{
			String field = m_listN.get(i);
			String sval = getValue(m_listO.get(i));
			
			// getType opens and closes the database once per bound field.
			String stype = getType(field);
			if(stype == null)
			{
				 Log.e("CCALM","NOT FIND field = "+m_listN.get(i)+" value = "+sval);
			}
			else
			{
				Log.e("CCALM","field = "+m_listN.get(i)+" value = "+sval+" type = "+stype);
				if(stype.equals("text"))
					cv.put(field, sval);
				else if(stype.equals("integer")  || stype.equals("boolean"))
				{
					Integer ival = null;
					try
					{
						// Text that does not parse, e.g. "1.5" for an integer column, stores null
						// instead of failing the write; a CheckBox arrives here as "1" or "0".
						if(sval != null)ival = Integer.parseInt(sval);
					}
					catch(NumberFormatException e)
					{
						ival  = null;
					}
					cv.put(field, ival);
				}
				else if(stype.equals("double") || stype.equals("float"))
				{
					Double dval = null;
					try
					{
						if(sval != null)dval = Double.parseDouble(sval);
					}
					catch(NumberFormatException e)
					{
						dval  = null;
					}
					cv.put(field, dval);
				}
				else
				{
					// Any other declared type, such as real, is only logged and left out of cv.
					Log.e("CCALM","type= "+stype+" = "+sval);
				}
			}
		}
		
		// The send column is reset to 0 on every insert and on every update.
		cv.put("send", 0);
		
		
		DbOpenHelper dbHelper = new DbOpenHelper(m_context);	
		Cursor cursor = null;
		String uid = null;
		boolean exists = false;
		SQLiteDatabase db;

		// Only a bound uid field with a non-empty value can lead to an update, since getValue
		// turns "" into null; the lookup binds uid as a parameter.
		if (cv.getAsString("uid") != null) 
		{
			uid = cv.getAsString("uid");

			String sql = "select 1 from " + m_table + " where uid = ?";
			db = null;
			try 
			{
				db = dbHelper.getReadableDatabase();
				cursor = db.rawQuery(sql, new String[]{uid});
				exists = cursor.moveToFirst();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			} 
			finally 
			{
				if(cursor != null) 
				{
					cursor.close();
					cursor = null;
				}			
				if(db != null) 
				{
					db.close();
					db = null;
				}	
			}	
		}
		
		SQLiteDatabase db_write = null;
		
		// insert
		if (!exists) 
		{
			// The fresh uid overwrites any uid already in cv.
			uid = UUID.randomUUID().toString(); 
			cv.put("uid", uid);			
			validateField(cv);
			try 
			{
				db_write = dbHelper.getWritableDatabase();
				// insertOrThrow turns a constraint failure into an exception, so the catch can
				// clear uid; endTransaction in finally rolls back unless setTransactionSuccessful
				// was reached.
				db_write.beginTransaction();
				
				db_write.insertOrThrow(m_table, null, cv);
				db_write.setTransactionSuccessful();				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				// Nothing was stored, so no uid is handed back.
				uid = null;
			} 
			finally 
			{
				if(db_write != null) db_write.endTransaction();
				if(db_write != null) db_write.close(); 
			}
		}
		else
		{
			validateField(cv);
			try 
			{
				db_write = dbHelper.getWritableDatabase();
				db_write.beginTransaction();
				
				uid = cv.getAsString("uid");
				// A failed update is only printed, and this same uid is still returned.
				db_write.update(m_table, cv, "uid = ?", new String[]{uid});
				db_write.setTransactionSuccessful();
				
				
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			} 
			finally 
			{
				if(db_write != null) db_write.endTransaction();
				if(db_write != null) db_write.close(); 
			}			
		}
		
		dbHelper.close();
		dbHelper = null;

		return uid;
	}
	
	/**
	 * Fills the bound components from the row with this uid; with a null uid or no such row,
	 * nothing is touched. Columns are matched to bindings by exact name, so columns with no
	 * binding are ignored.
	 */
	public void read(String uid)
	{
		if(uid == null) return;
		DbOpenHelper m_DbOpenHelper = new DbOpenHelper(m_context);
		Cursor cursor = null;				
		SQLiteDatabase db = null;		
	    String sql = "select * from " + m_table + " where uid=?";	    
	    try
	    {
		    db = m_DbOpenHelper.getReadableDatabase();
		    cursor = db.rawQuery(sql , new String[]{uid});
	
		    if (cursor.moveToFirst()) 
		    {
				for (int i = 0; i < cursor.getColumnCount(); i++) 
				{
					Object obj = findComponent(cursor.getColumnName(i)); 
					if(obj != null)
					{
						// Float columns go through getDouble and string concatenation, e.g. 2.5
						// becomes "2.5"; every other storage class, integers included, is read
						// with getString, which gives null for SQL NULL.
						if(cursor.getType(i) == Cursor.FIELD_TYPE_FLOAT)
							setValue(obj, ""+cursor.getDouble(i));
						else
							setValue(obj, cursor.getString(i));
					}
				}
		    }
	    }
	    catch (Exception e)
	    {	    	
	      e.printStackTrace();
	    } 
	    finally
	    {
	    	if(cursor != null)
	    	{
	    		cursor.close();
	    		cursor = null;
	    	}		    	
	    	if(db != null)
	    	{
	    		db.close();
	    		db = null;
	    	}	    	
	    }
	    
	    m_DbOpenHelper.close();
	    m_DbOpenHelper = null;
	}
	
	/**
	 * Picks the accessor by searching the runtime class name for a known substring; the tests run
	 * in order, the first hit wins, and an unmatched type gives null.
	 */
	public String getValue(Object obj)
	{
		String r = null;
		if(obj != null)
		{
			String classn = obj.getClass().toString();
			if(classn.indexOf("android.widget.EditText") != -1)
				r = ((android.widget.EditText)obj).getText().toString();
			else if(classn.indexOf("android.material.textfield.TextInputEditText") != -1)
				r = ((TextInputEditText)obj).getText().toString();
			else if(classn.indexOf("android.widget.Spinner") != -1)
				r = java.util.Objects.toString(((android.widget.Spinner)obj).getSelectedItem(), null);
			else if(classn.indexOf("android.widget.CheckBox") != -1)
			{
				// Mapped to "1" or "0" so the value parses for an integer or boolean column.
				if(((android.widget.CheckBox)obj).isChecked())
					r = "1";
				else
					r = "0";	
			}
			else if(classn.indexOf("java.lang.Integer") != -1)
				r = ((Integer)obj).toString();
			else if(classn.indexOf("java.lang.String") != -1)
				r = ((String)obj).toString();
			else if(classn.indexOf("dbfields.SpinnerDB") != -1)
				r = ((dbfields.SpinnerDB)obj).getValue();
			else if(classn.indexOf("dbfields.AutoCompleteTextViewDB") != -1)
				r = ((dbfields.AutoCompleteTextViewDB)obj).getValue();
			else if(classn.indexOf("dbfields.StringDB") != -1)
				r = ((dbfields.StringDB)obj).getValue();
			else if(classn.indexOf("dbfields.DateTimeTM") != -1)
				r = ((dbfields.DateTimeTM)obj).getValue();
			else if(classn.indexOf("dbfields.DateTimeText") != -1)
				r = ((dbfields.DateTimeText)obj).getValue();
			else if(classn.indexOf("dbfields.DateInput") != -1)
			{				
				// Null when no date is set, otherwise the toString of the date.
				r = null;
				if(((dbfields.DateInput)obj).getDate() != null)
					r = ((dbfields.DateInput)obj).getDate().toString();					
			}
		}
		
		// An empty result becomes null, so write stores NULL rather than an empty string.
		if(r != null)
			if(r.equals(""))
				r = null;
		
		return r;
	}
	
	/**
	 * Mirrors getValue, except that each check is a separate if, so every matching substring is
	 * applied. A null obj is ignored.
	 */
	public void  setValue(Object obj, String val)
	{
		if(obj == null) return;
		
		String classn = obj.getClass().toString();
		if(classn.indexOf("android.widget.EditText") != -1)
			((android.widget.EditText)obj).setText(  val);
		if(classn.indexOf("android.material.textfield.TextInputEditText") != -1)
			((TextInputEditText)obj).setText(  val);
		if(classn.indexOf("android.widget.Spinner") != -1)
			Tools.selSpinnerIC(((android.widget.Spinner)obj) , val);
		if(classn.indexOf("android.widget.CheckBox") != -1)
		{
			// Checked only for exactly "1"; null, "0" or "true" leave the box unchecked.
			boolean checked = false;
			if(val != null)
				if(val.equals("1"))
					checked = true;
			((android.widget.CheckBox)obj).setChecked(checked);	
		}		
		if(classn.indexOf("dbfields.SpinnerDB") != -1)
			((dbfields.SpinnerDB)obj).setValue(val);
		if(classn.indexOf("dbfields.AutoCompleteTextViewDB") != -1)
			((dbfields.AutoCompleteTextViewDB)obj).setValue(val);
		if(classn.indexOf("dbfields.StringDB") != -1)
			((dbfields.StringDB)obj).setValue(val);
		
		if(classn.indexOf("dbfields.DateTimeTM") != -1)
			((dbfields.DateTimeTM)obj).setValue(val);
		if(classn.indexOf("dbfields.DateTimeText") != -1)
			((dbfields.DateTimeText)obj).setValue(val);
		// A non-null value must parse as a long or Long.parseLong throws NumberFormatException to
		// the caller; null clears the date.
		if(classn.indexOf("dbfields.DateInput") != -1)
			if(val == null)
				((dbfields.DateInput)obj).setDate((Date) null);
			else
				((dbfields.DateInput)obj).setDate(Long.parseLong(val));
	}			
	
}
