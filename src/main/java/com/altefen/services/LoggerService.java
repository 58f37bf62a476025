/*
 * LogError and LogMessage differ only in the endpoint appended to the configured API URL. Each
 * reads the session ID and URL on the calling thread, then starts an Invoker whose background step
 * frames the text with a header line and posts it through RestServiceClient.postBinaryToken. The
 * outcome is only logged; failures are swallowed after logging and nothing is returned to the
 * caller.
 */
package com.altefen.services;

import android.os.AsyncTask;
import android.util.Log;

import com.altefen.fragment.AltefenPref;
import com.altefen.rest.RestServiceClient;
import com.altefen.tools.Common;
import com.altefen.tools.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Posts error and message logs to the server in the background, with "Altefen:" plus the session ID
 * as the Authorization value.
 */
public final class LoggerService {

	private AltefenPref altefenPref;
	private RestServiceClient restClient;
	
	public LoggerService(AltefenPref altefenPref,RestServiceClient restClient) {
		this.restClient = restClient;
		this.altefenPref = altefenPref;
	}
	
	/**Compose Message for logging **/
	private String composeMessage(String message, String methodName)
	{
		String strCombined;
		strCombined =  Utils.repeatString("/",1) + Utils.repeatString("-",8);
		// Puts the method name and the current time, formatted dd-MM-yyyy HH:mm:ss, between the
		// repeated dash and slash runs; CRLF then separates this banner from the message.
		strCombined += String.format(" %1$s =>  %2$s  ", methodName, new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date()));
		strCombined += Utils.repeatString("-",10);
		strCombined += Utils.repeatString("/",1);
		strCombined +=  "\r\n"+ message;
		
		return strCombined;
	}
	
	/** Log Error **/
	public void LogError(String errorMessage, String methodName){
		
		String sessionID = "Altefen:" + altefenPref.getSessionID();
		String url = this.altefenPref.getClientSetting().getApiURL() + Common.urlMobileErrorLog;
		
		// A new task is created for each call because an AsyncTask instance can be executed only
		// once.
		Invoker invoker = new Invoker(errorMessage,methodName, url, sessionID);
		invoker.execute();
	}
	
	/** Log Message **/
	public void LogMessage(String strMessage, String methodName){
		
		String sessionID = "Altefen:" + altefenPref.getSessionID();
		String url = this.altefenPref.getClientSetting().getApiURL() + Common.urlMobileMessageLog;
		
		Invoker invoker = new Invoker(strMessage,methodName, url, sessionID);
		invoker.execute();
	}
	
	/**
	 * Holds the values captured on the caller's thread; execute is called with no parameters, so
	 * doInBackground reads these fields instead.
	 */
	private class Invoker extends AsyncTask<String, Void, Boolean> {

		String _message;
		String _actionName;
		String _url;
		String _sessionID;
		
		public Invoker(String msg,String methodName,String url,String sessionID){
			_message = msg;
			_actionName = methodName;
			_url = url;
			_sessionID = sessionID;
		}
		
		 @Override
		    protected void onPreExecute() {
		      
		    }
		    
		    @Override
		    protected Boolean doInBackground(String... params) {
		    	
		    	try 
		    	{
		    		String msg = composeMessage(_message, _actionName);
					// The network call blocks this background thread; the response is read into a
					// string only to be logged.
					String response = Utils.convertStreamToString(restClient.postBinaryToken(_url,msg, _sessionID));
					Log.i("LogError_Result " ,response);
				}
		    	catch (Exception e) 
				{
		    		// String.valueOf turns a null message into "null", so Log.e always receives a
		    		// message.
		    		Log.e("LogError: ",String.valueOf(e.getMessage()));
					return false;
				}
				return true;
			}
		    
		    @Override
		    protected void onPostExecute(final Boolean success) 
		    {
		    }
	}
}
