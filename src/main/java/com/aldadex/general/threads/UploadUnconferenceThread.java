/*
 * Sends one unconference register or unregister request for an event to the server, on its own
 * thread, tagged with the device's click-counter id. HTTP 200 removes the event from Global's
 * pending uploads. Any other status, a missing status line or an exception re-records it with
 * addUploadToUnconference. BackgroundThread starts one of these for each pending entry at launch,
 * so failed requests are tried again then.
 */
package com.aldadex.general.threads;

import com.aldadex.general.constant.Constant;
import com.aldadex.general.R;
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

public class UploadUnconferenceThread extends Thread{

	private String eventId;
	private Global appState;
	private String register;
	private boolean registerBool;
	private String id;

	public UploadUnconferenceThread(String eventId, Global appState, boolean register){
		this.eventId = eventId;
		this.appState = appState;

		// The string form is sent as the form field; the boolean is kept to re-record the request
		// on failure.
		if(register){
			this.register = "true";
		} else{
			this.register = "false";
		}
		
		this.registerBool = register;
		// The phone id is read when the thread is built, on the caller's thread, not when it runs.
		this.id = appState.getClickCounter().getId();
	}

	@Override
	public void run() {
		super.run();

		try {
			HttpClient httpclient = new DefaultHttpClient();

			httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

			//Create post object
			HttpPost httppost = new HttpPost(Constant.baseUrl + "kas/unconference");

			//Add parameters
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("project", appState.getString(R.string.project_name)));
			nameValuePairs.add(new BasicNameValuePair("id", eventId + ""));
			nameValuePairs.add(new BasicNameValuePair("register", register));
			nameValuePairs.add(new BasicNameValuePair("phoneId", id));


			// Url Encoding the POST parameters
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			//Execute post
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			if(response.getStatusLine() != null){
				if(response.getStatusLine().getStatusCode() == 200){
					// Only an exact 200 counts as done; every other path keeps the request
					// pending.
					appState.removeUploadToUnconference(eventId + "");
				} else{
					appState.addUploadToUnconference(eventId + "", registerBool);
				}
			} else{
				appState.addUploadToUnconference(eventId + "", registerBool);
			}

			if (resEntity != null) {    
				resEntity.consumeContent();
			}

			// Reached only after a response; when an exception is thrown, the client is not shut
			// down here.
			httpclient.getConnectionManager().shutdown();
		} catch (UnsupportedEncodingException e) {
			appState.addUploadToUnconference(eventId + "", registerBool);
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			appState.addUploadToUnconference(eventId + "", registerBool);
			e.printStackTrace();
		} catch (IOException e) {
			appState.addUploadToUnconference(eventId + "", registerBool);
			e.printStackTrace();
		}
	}		

}
