/*
 * Each counter is named by a key built from a prefix and the caller's argument; for example,
 * incExhibitorClicks("abc", 1) adds one to "exhibitor_1_abc". The counts live in a HashMap guarded
 * by the object's own lock. writeToDisk serializes the whole object through Global's file stream.
 * uploadData copies the map under that lock and POSTs it as form fields to the statistics
 * endpoint.
 */
package com.aldadex.general.clickCounter;

import android.app.Activity;
import android.content.Context;

import com.aldadex.general.constant.Constant;
import com.aldadex.general.global.Global;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Usage statistics: a count per key, saved as clickCounter.txt and uploaded with the project
 * and this install's id. The counts are totals since install, so each upload repeats them.
 * No Context is kept, since the object is serialized.
 */
public class ClickCounter implements Serializable{
	private static final long serialVersionUID = 1L;
	private String id;
	private HashMap<String, Integer> counts;
	
	public ClickCounter(Context c){
		// A random id per install, used as phoneId and in upload file names.
		id = UUID.randomUUID().toString();
		counts = new HashMap<String, Integer>();
	}
	
	public ClickCounter(Context c, Activity a){
		this(c);
	}
	
	public String getId() {
		return id;
	}
	
	/**
	 * A missing key starts at 1. This holds the same lock as writeToDisk and the copy loop in
	 * uploadData, so the map never changes while it is being serialized or read.
	 */
	private synchronized void inc(String key){
		Integer count = counts.get(key);
		counts.put(key, count == null ? 1 : count + 1);
	}
	
	public void incMainButtonClicks(String method){
		inc("main_" + method);
	}
	
	/**
	 * kind: 0 opened, 1 homepage, 2 e-mail.
	 */
	public void incExhibitorClicks(String key, int kind){
		inc("exhibitor_" + kind + "_" + key);
	}
	
	public void incInfoClicks(String title){
		inc("info_" + title);
	}
	
	public void incSchemeCellClicks(){
		inc("schemeCell");
	}
	
	public void incGraphCellClicks(){
		inc("graphCell");
	}
	
	public void incMyEventClick(String key){
		inc("myEvent_" + key);
	}
	
	public void incBecameActive(){
		inc("becameActive");
	}
	
	public void incSplashView(String sponsorKey){
		inc("splashView_" + sponsorKey);
	}
	
	public void incSkippedIntro(){
		inc("skippedIntro");
	}
	
	public synchronized void writeToDisk(Global appState){
		try {
			ObjectOutputStream out = new ObjectOutputStream(appState.getFileOutputStream("clickCounter.txt"));
			out.writeObject(this);
			out.flush();
			out.close();
		} catch (IOException e) {
			// An IOException is only printed, and the in-memory counts are left as they are.
			e.printStackTrace();
		}
	}
	
	/**
	 * POSTs project, id and every count (key=count) to the server.
	 */
	public void uploadData(Global appState) throws IOException{
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("project", appState.getProjectName()));
		nameValuePairs.add(new BasicNameValuePair("id", id));
		// Only the copy into the pair list is locked, so counting can go on during the slow
		// network call.
		synchronized (this) {
			for(Map.Entry<String, Integer> entry : counts.entrySet()){
				// Counts are sent as decimal strings, for example becameActive=3.
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue() + ""));
			}
		}
		
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		try {
			HttpPost httppost = new HttpPost(Constant.baseUrl + "kas/statistics");
			// The pairs are form-encoded in UTF-8, so keys built from non-ASCII titles keep their
			// characters.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();
			// The body is read only to release the connection; its content is ignored.
			if (resEntity != null) {
				resEntity.consumeContent();
			}
		} finally {
			// The client is shut down even when execute throws, and the IOException then reaches
			// the caller.
			httpclient.getConnectionManager().shutdown();
		}
	}
}
