/*
 * Builds the app's SQLite database, named new_bralavik at version 1, by running the text of each
 * statement element of an XML raw resource in document order. Any failure while reading, parsing
 * or running shows a toast and is rethrown as an SQLiteException. An upgrade runs the same script
 * on the existing database.
 */
package com.bralavik.aggarwalsupermarket;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class DatabaseHelper extends SQLiteOpenHelper {
	protected Context context;
    private static final String DATABASE_NAME = "new_bralavik";
	public DatabaseHelper(Context context)
	{
	         super(context, DATABASE_NAME, null, 1);
	         this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try{
			InputStream in = context.getResources().openRawResource(R.raw.sql_query);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db_parser = dbf.newDocumentBuilder();
			Document doc = db_parser.parse(in, null);
			in.close();
			NodeList sql = doc.getElementsByTagName("statement");
			 for(int i=0; i<sql.getLength(); i++){
				 // Only the first child node's value is run, so each statement must sit as a
				 // single text or CDATA node directly inside its element; an empty element fails
				 // here and lands in the catch.
				 String s = sql.item(i).getChildNodes().item(0).getNodeValue();
				 db.execSQL(s);
			 }
	         }catch(Throwable t){
	         Toast.makeText(context, t.toString(), Toast.LENGTH_LONG).show();
	         // rethrown, so the helper rolls back and does not mark the database as created
	         throw new SQLiteException("creating the database failed", t);
	         }
	     }
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	         onCreate(db);
	 }
}
