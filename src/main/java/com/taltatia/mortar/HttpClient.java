/*
 * Runs one HTTP GET or POST on a background thread and leaves the outcome in public fields for a
 * caller that polls them. HttpRequest starts the thread. Once IsFinished turns true, Result holds
 * the body (empty on any caught failure), ResponseCode holds the status if one was received, and
 * ReturnedHeaders holds the response headers. getExceptionString formats a throwable and its
 * causes for the log.
 */
package com.taltatia.mortar;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

public class HttpClient
{
	/**
	 * Holds the requestPointer passed to HttpRequest, set when the thread starts, so the caller
	 * can match the result to its own request.
	 */
	public int RequestPointer;
    
    public byte[] Result;
    public String ReturnedHeaders;
    public int ResponseCode;
    public boolean IsFinished;
	
	private Thread requestThread; 
	
	private boolean MarkForDelete;
	
	public HttpClient(){
		IsFinished = false;
		MarkForDelete = false;
	} 

	/**
	 * Called once the caller has copied the results; it only sets MarkForDelete.
	 */
	public void FinishedCopyingDataJNI()
	{
		MarkForDelete = true;
	}
	
	 /**
	  * headers is one string of "key:value" lines separated by newlines. timeout is in seconds and
	  * applies to both connecting and reading.
	  */
	 public void HttpRequest(final String requestType, final String url, final String headers, final byte[] buffer, final int requestPointer, final int timeout){	  
		 requestThread = new Thread() {
			 public void run() {
				HttpURLConnection connection = null;
				 try {
					RequestPointer = requestPointer;
					
					String[] headersSplitNewLine = null;
					if (headers != null)
					{
						// Removing \r lets CRLF and LF line endings split the same way.
						final String headersNoSlashR = headers.replaceAll("\r", "");
						headersSplitNewLine = headersNoSlashR.split("\n");
					}
					
					// Checked before any connection is made; any other method ends in the generic
					// catch with an empty Result.
					if (!requestType.equals("GET") && !requestType.equals("POST"))
					{
						throw new Exception("Supplied requestType was neither 'GET' or 'POST', but was " + requestType);
					}
					
					URL requestURL = new URL(url);   
					connection = (HttpURLConnection)requestURL.openConnection();
					// This is a static setting, so it applies to every HttpURLConnection in the
					// process.
					HttpURLConnection.setFollowRedirects(true);
					connection.setConnectTimeout(timeout * 1000);
					connection.setReadTimeout(timeout * 1000);
				
					connection.setRequestMethod(requestType);
					if (headersSplitNewLine != null)
					{
						for (String header : headersSplitNewLine)
						{
							if (header == null || header.equals(""))
							{
								//skip
								continue;
							}
							// Splits on the first colon only, so "X-Id: 7" gives key "X-Id" and
							// value " 7", with the leading space kept.
							final String[] headerSplit = header.split(":", 2);
							if (headerSplit.length != 2)
							{
								throw new Exception("Supplied header was not in correct format 'key:value', but was '" + header + "'");
							}
							// A header such as "Accept:" with nothing after the colon fails here
							// and ends the whole request.
							if (headerSplit[0].length() == 0 || headerSplit[1].length() == 0)
							{
								throw new Exception("Supplied header resulted in a null key and/or value. Supplied header was '" + header + "'");
							}
							connection.addRequestProperty(headerSplit[0], headerSplit[1]);
						}
					}	
					if (requestType.equals("POST"))
					{	
						connection.setDoOutput(true);
						OutputStream os = null;
						try
						{
							os = connection.getOutputStream();  
							os.write(buffer); 
						}
						catch (Exception e)
						{
							// If the body write fails, the request ends with an empty Result and
							// ResponseCode left unset; the outer finally still disconnects.
							Result = new byte[0];
							IsFinished = true;
							return;
						}
						finally 
						{
							if (os != null) {
								try {
									os.close();
								} catch (Exception e) {
								}
							}
						}
					}
					
					if (connection instanceof HttpURLConnection) {
						ResponseCode = connection.getResponseCode();
					} else {
						Log.e("HTTP request", "error - not a http request!");
					}
					
					// For error statuses (400 and above) getInputStream throws, so the generic
					// catch leaves Result empty while ResponseCode keeps the status.
					InputStream is = connection.getInputStream();
					// Read the bytes in and write
					BufferedInputStream reader = new BufferedInputStream(is);
					ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(50);
					int current = 0; 
					// Reads one byte at a time until end of stream; the buffer starts at 50 bytes
					// and grows as needed.
					while((current = reader.read()) != -1){ 
						byteArrayBuffer.append((byte)current);   
					}		  
					Result = byteArrayBuffer.toByteArray();
					//headers
					ReturnedHeaders = new String();
					// Index 0 is the status line, whose key is null, so the text begins like
					// "null: HTTP/1.1 200 OK". Lines are joined with "\n", and the loop stops at
					// the first index where both key and value are null.
					for (int i = 0; ; i++) {
						String key = connection.getHeaderFieldKey(i);
						String field = connection.getHeaderField(i);
						//key will be null for the return line
						if (key == null && field == null)
						{
							break;
						}
						if (i > 0)
						{
							ReturnedHeaders += "\n";
						}
						ReturnedHeaders += key + ": " + field;
					}
	
					// Finished, with or without a body
					IsFinished = true;
				} catch (SocketTimeoutException e) {
					Log.w("taltatia.Mortar.Exception", "Timeout when doing " + requestType + " with url: " + url);
					Log.w("taltatia.Mortar.Exception", getExceptionString(e, true));

					// Timeouts are logged with a stack trace and other failures without one; both
					// leave an empty Result and set IsFinished.
					Result = new byte[0];
					IsFinished = true;
				} catch (Exception e) {
					Log.w("taltatia.Mortar.Exception", "Failed " + requestType + " with url: " + url + "\n" + getExceptionString(e, false));
					Result = new byte[0];
					IsFinished = true;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
		   }
		} ;
		requestThread.start(); 
	 }
	

	/**
	 * The output has the class name, then "message: ...", then an optional "stack trace:" section
	 * with one "at" line per frame, then "caused by: " followed by the cause in the same form, one
	 * tab deeper.
	 */
	public static String getExceptionString(final Throwable e, final boolean stackTrace) {
		final StringBuffer sb = new StringBuffer();
		final String indent = "";
		final String indentStep = "\t";
		
		getExceptionString_Internal(e, stackTrace, indent, indentStep, sb);
		
		return sb.toString();
	}
	
	protected static void getExceptionString_Internal(final Throwable e, final boolean stackTrace, final String indent, final String indentStep, final StringBuffer sb) 
	{
		// The class name gets no indent, so a cause's name follows "caused by: " on the same line.
		sb.append(e.getClass().getName()).append("\n");
		
		sb.append(indent);
		sb.append("message: " + e.getMessage()).append("\n");

		if (stackTrace) {
			sb.append(indent);
			sb.append("stack trace:").append("\n");
			
			final StackTraceElement[] stackTraceElements = e.getStackTrace();
			for (int i = 0; i < stackTraceElements.length; ++i) {
				sb.append(indent);
				sb.append(indentStep);
				sb.append("at ");
				sb.append(stackTraceElements[i].toString());
				sb.append("\n");
			}
		}
		
		final Throwable cause = e.getCause();
		if (cause != null)
		{
			sb.append(indent);
			sb.append("caused by: ");
			
			// Recursion follows getCause until it returns null, adding one tab at each level.
			getExceptionString_Internal(cause, stackTrace, indent + indentStep, indentStep, sb);
			sb.append("\n");
		}
	}
}
