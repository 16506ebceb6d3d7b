/*
 * Thin wrappers over org.json that turn failures into null: DecodeJson returns null for invalid
 * text, and GetStringFromJsonObject returns null when the name is missing.
 */
package com.taltatia.mortar;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonWrapper
{
	public static String EncodeJson(JSONObject jobject){
		return jobject.toString();
	}
	
	public static JSONObject DecodeJson(String json){
		JSONObject returnObj = null;
		
		try{
			returnObj = new JSONObject(json);
		}
		catch (JSONException e){
		}

		return returnObj;
	}
	
	public static String GetStringFromJsonObject(JSONObject obj, String name)
	{		
		String str = null;
		
		try
		{
			str = obj.getString(name);
		}
		catch (JSONException e){
		}
		return str;		
	} 
}
