/*
 * Stores, reads and clears integer values in a named SharedPreferences file. Each method wraps the
 * given Context and opens the file by name with mode 0, which is private mode.
 */
package com.cyranor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

public class XMLManager extends Activity{
	
	public static final void write_xml(String path, String xmltag,int data,	Context con) {
		
		ContextWrapper w = new ContextWrapper(con);
		SharedPreferences pref = w.getSharedPreferences(path, 0);
		SharedPreferences.Editor edit = pref.edit();
		
		edit.putInt(xmltag, data);
		
		edit.commit();
	
	}

	public static final int read_xml(String path, String xmltag,	Context con) {
		
		Context w = new ContextWrapper(con);
		SharedPreferences pref = w.getSharedPreferences(path, 0);
		// A key that was never written returns 0, the same as a stored 0, so callers cannot tell
		// the two apart.
		int tstr = pref.getInt(xmltag, 0);
		
		return tstr;
	}

	public static final void reset_xml(String path,	Context con) {
		
		Context w = new ContextWrapper(con);
		SharedPreferences pref = w.getSharedPreferences( path, 0);
		pref.edit().clear().commit();
		
		
	}
	
}
