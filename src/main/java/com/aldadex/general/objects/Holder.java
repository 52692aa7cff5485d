/*
 * Serializable record of an event id, a time, an added flag and an optional PdfObject. Gson
 * configured to exclude fields without @Expose serializes only the first three, leaving pdfObject
 * out.
 */
package com.aldadex.general.objects;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Holder implements Serializable{
	private static final long serialVersionUID = 1L;
	@Expose
	private int eventId;
	@Expose
	private long time;
	@Expose
	private boolean added;
	private PdfObject pdfObject;
	
	public Holder(int eventId, long time, boolean added, PdfObject pdfObject){
		this.eventId = eventId;
		this.time = time;
		this.added = added;
		this.pdfObject = pdfObject;
	}
	
	public int getEventId() {
		return eventId;
	}
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
	public boolean isAdded() {
		return added;
	}
	public void setAdded(boolean added) {
		this.added = added;
	}

	public PdfObject getPdfObject() {
		return pdfObject;
	}

	public void setPdfObject(PdfObject pdfObject) {
		this.pdfObject = pdfObject;
	}
	
	@Override
	public boolean equals(Object o){
		System.out.println("Holder equals()");
		if(o instanceof PdfObject){
			PdfObject pdfIn = (PdfObject) o;
			if(eventId == -1 && pdfIn.getId() == -1)
				return false;
			return eventId == pdfIn.getId();
		} else if(o instanceof Holder){
			Holder holder = (Holder) o;
			return eventId == holder.eventId;
		}else
			return false;
	}
}
