/*
 * Handles an incoming link that carries app request ids. It fetches the latest request through the
 * Graph API, takes the sender's id and name, the creation time and any whitelisted keys from the
 * request's JSON data, and gives them to native code as parallel key and value arrays. It then
 * deletes every listed request for the recipient. AddAllowedKey fills the whitelist, which must be
 * complete before links arrive because the arrays are sized from it. Nothing is fetched without an
 * active session and an activity.
 */
package com.taltatia.bricknet;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.taltatia.mortar.NativeGameLib;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class FacebookDeepLinkService
{
	private static String TAG = "com.halbrick.bricknet.FacebookDeepLinkService";
	/**
	 * Whitelist of keys copied out of the request data; the result arrays hold 3 plus this list's
	 * size entries.
	 */
	private static ArrayList<String> s_allowedKeys = new ArrayList<String>();
	
	public static void AddAllowedKey(String key)
	{
		s_allowedKeys.add(key);
	}
	
	public static void ProcessURLRequest(final String url)
	{
		if (url == null)
			return;
		
		Uri parsedURL = Uri.parse(url);
		if (parsedURL == null)
			return;
		
		// For example, "?request_ids=11,22,33" yields ["11","22","33"]: only "33" is fetched, but
		// all three are deleted afterwards.
		String requestIds = parsedURL.getQueryParameter("request_ids");
		if (requestIds == null)
			return;
		
		String[] split = requestIds.split(",");
		String latestRequestId = split[split.length - 1];
		
		LoadRequestData(latestRequestId, split);
		return;
	}

	private static void LoadRequestData(final String requestID, final String[] requestIDs)
	{	
		Bundle params = new Bundle();
		params.putString("request_id", requestID);
		Session session = Session.getActiveSession();
				
		if (session != null)
		{
			// A GET on the request id used as the Graph path.
			final Request getDataForLatestRequest = new Request(
					session, 
					requestID,
					params,
					HttpMethod.GET,
					new Request.Callback()
					{
						@Override
						public void onCompleted(Response response)
						{
							if (response == null)
								return;
							
							FacebookRequestError error = response.getError();
							if (error != null)
							{
								Log.e(TAG, error.toString());
								return;
							}
							
							GraphObject graphObject = response.getGraphObject();
							JSONObject from = null;
							JSONObject to = null;
							String sendFromId = "";
							String sendFromName = "";
							String requestCreatedTime = "";
							String dataDictionary = "";
							String sendToId = "";
							
							if (graphObject != null)
							{
								from = (JSONObject)graphObject.getProperty("from");
								to = (JSONObject)graphObject.getProperty("to");
							}
							else
							{
								// With no graph object nothing reaches native code, but the
								// requests are still deleted with an empty user id, giving paths
								// such as "33_".
								DeleteRequests(requestIDs, sendToId);
								return;
							}
							
							String[] stringsList;
							String[] valuesList;
							int arraySize;
							// Three fixed slots plus one per allowed key; for example, 2 allowed
							// keys gives arrays of 5.
							arraySize = 3 + s_allowedKeys.size();
							stringsList = new String[arraySize];
							valuesList = new String[arraySize];
							
							int criticalDataIndex = 0;
							int extraParamsIndex = 0;
							String key = "";
							String value = "";
							try
							{
				
								sendFromId = from.getString("id");
								sendFromName = from.getString("name");
								requestCreatedTime = (String)graphObject.getProperty("created_time");
								stringsList[criticalDataIndex] = "sentFromFacebookId";
								valuesList[criticalDataIndex++] = sendFromId;
								stringsList[criticalDataIndex] = "sentFromFacebookName";
								valuesList[criticalDataIndex++] = sendFromName;
								stringsList[criticalDataIndex] = "createdTime";
								valuesList[criticalDataIndex++] = requestCreatedTime;
								dataDictionary = (String)graphObject.getProperty("data");
								if (dataDictionary != null)
								{
									// add required data based on filter from the JSON object
									JSONObject jsonData = new JSONObject(dataDictionary);
									Iterator<?> keys = jsonData.keys();	
									
									while (keys.hasNext())
									{									
										key = (String) keys.next();
										
										int allowedKeysCount = s_allowedKeys.size();
										for (int i = 0; i < allowedKeysCount; i++)
										{
											if (s_allowedKeys.get(i).equals(key))
											{
												// Each data key appears once, so only a repeated
												// whitelist entry could run past capacity; this
												// check drops such extras.
												if (criticalDataIndex + extraParamsIndex < arraySize)
												{
													// A non-string value for an allowed key makes this
													// cast throw, which abandons the whole request.
													value = (String) jsonData.get(key);
													stringsList[criticalDataIndex + extraParamsIndex] = key;
													valuesList[criticalDataIndex+ extraParamsIndex++] = value;
												}
											}
										}
									}
								}
								if (to != null)
								{
									// The recipient id forms the second half of each deletion
									// path.
									sendToId = to.getString("id");
								}
							}
							catch (Exception e)
							{
								// an unreadable request is left in place, unprocessed
								Log.e(TAG, e.toString());
								return;
							}
							// The count covers the filled slots only, for example 3 plus two
							// matched keys gives 5; any unused trailing slots stay null.
							ProcessedRequest(stringsList, valuesList, criticalDataIndex + extraParamsIndex);
							
							DeleteRequests(requestIDs, sendToId);
						}	
					});
			
			Activity activity = FacebookAndroid.GetActivity();
			if (activity != null)
			{
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						getDataForLatestRequest.executeAsync();
					}
				});
			}
		}
	}
	
	/**
	 * Deletes each id as "<requestId>_<userId>" in one asynchronous batch; failures are only
	 * logged.
	 */
	private static void DeleteRequests(final String[] requestIDs, final String userId)
	{	
		if (Session.getActiveSession() == null)
			return;
		
		RequestBatch requestBatch = new RequestBatch();
		int length = requestIDs.length;
		if (length == 0)
			return;
		
		for (int i = 0; i < length; i++)
		{
			final String specificRequestId = requestIDs[i] + "_" + userId;
			requestBatch.add(new Request(
					Session.getActiveSession(), 
					specificRequestId,
					new Bundle(),
					HttpMethod.DELETE,
					new Request.Callback()
					{
						@Override
						public void onCompleted(Response response)
						{
							FacebookRequestError error = response.getError();
							if (error != null)
							{
								Log.e(TAG, "Deleting consumed request failed: " + error.getErrorMessage());
							}
							else
							{	
								Log.i(TAG, "Consumed request deleted");
							}
						}	
					}
			));	
		}
		Activity activity = FacebookAndroid.GetActivity();
		if (activity != null)
		{
			final RequestBatch batch = new RequestBatch(requestBatch);
			activity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					Request.executeBatchAsync(batch);
				}
			});
		}
	}
	private native static void ProcessedRequestNative(String[] from, String[] data, int arraySize);
	
	/**
	 * The shared lock serializes this native call with the other native entry points.
	 */
	public static void ProcessedRequest(String[] from, String[] data, int arraySize)
	{
		synchronized (NativeGameLib.GetSyncObj())
		{
			ProcessedRequestNative(from, data, arraySize);
		}
	}
}
