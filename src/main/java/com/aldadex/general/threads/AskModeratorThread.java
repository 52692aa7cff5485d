/*
 * Posts a user's question for one event to the server's askmoderatorupload endpoint on its own
 * thread. The result goes back as a single boolean through the Callback: true only for HTTP 200,
 * false for any other status, a missing status line or a thrown encoding, protocol or I/O error.
 * The callback runs on this background thread, not on the UI thread.
 */
package com.aldadex.general.threads;

import com.aldadex.general.constant.Constant;
import com.aldadex.general.R;
import com.aldadex.general.callBack.Callback;
import com.aldadex.general.global.Global;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

public class AskModeratorThread extends Thread{

	/**
	 * Receives exactly one onUpdate call per run, on this background thread.
	 */
	private Callback callback;
	private String username;
	private String question;
	private String eventId;
	private Global appState;
	
	public AskModeratorThread(String username, String question, String eventId, Callback callback, Global appState){
		this.eventId = eventId;
		this.username = username;
		this.question = question;
		this.callback = callback;
		this.appState = appState;
	}

	@Override
	public void run() {
		// Thread.run only calls a Runnable passed to the Thread constructor; none is passed here,
		// so this call does nothing.
		super.run();
		
		try {
			System.out.println("Starting to send AskModerator()... Id: " + eventId + ", username: " + username + ", " + question);
			HttpClient httpclient = new DefaultHttpClient();
			
		    httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		    
		    //Create post object
		    HttpPost httppost = new HttpPost(Constant.baseUrl + "kas/askmoderatorupload");
		        
		    //Add parameters
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    // The project name comes from the app's string resources, so one build posts for one
		    // project only.
		    nameValuePairs.add(new BasicNameValuePair("project", appState.getString(R.string.project_name)));
		    nameValuePairs.add(new BasicNameValuePair("id", eventId));
		    nameValuePairs.add(new BasicNameValuePair("username", username));
		    nameValuePairs.add(new BasicNameValuePair("question", question));
		    
		    // Url Encoding the POST parameters
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    
		    System.out.println("executing request " + httppost.getRequestLine());
			//Execute post
	        HttpResponse response = httpclient.execute(httppost);
	        HttpEntity resEntity = response.getEntity();
	        
	        System.out.println(response.getStatusLine());
	        // Any non-200 code, including other 2xx codes such as 204, is reported as a failure.
	        if(response.getStatusLine() != null){
	        	if(response.getStatusLine().getStatusCode() == 200){
	        		callback.onUpdate(true);	
	        	} else {
	        		callback.onUpdate(false);
	        	}
	        } else {
	        	callback.onUpdate(false);
	        }

	        // The response body is drained before shutdown so the connection is released.
	        if (resEntity != null) {    
	          resEntity.consumeContent();
	        }

	        // This is reached only on the success path; when an exception is thrown, the client is
	        // not shut down here.
	        httpclient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			// Each of the three catch blocks reports false before logging, so the caller always
			// hears back.
			callback.onUpdate(false);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			callback.onUpdate(false);
			e.printStackTrace();
		} catch (IOException e) {
			callback.onUpdate(false);
			e.printStackTrace();
		}
	}		
	
}
