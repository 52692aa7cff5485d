package com.aldadex.general.objects;

import com.aldadex.general.exhibitorView.ExhibitorObject;

import java.io.Serializable;

/**
 * A note on a schedule entry, an author or an exhibitor, or the general note (id "-1"). The id
 * is "scheme_", "author_" or "exhibitor_" plus the source's id; typeName is the source's title.
 */
public class Note implements Serializable{
	private static final long serialVersionUID = 1L;
	private String noteId, noteText, typeName;
	
	public Note(PdfObject pdf, String text){
		this("scheme_" + pdf.getId(), text, pdf.getTitle());
	}
	
	public Note(NameObject no, String text){
		this("author_" + no.getId(), text, no.getFirstLastName());
	}
	
	public Note(ExhibitorObject eo, String text){
		this("exhibitor_" + eo.getId(), text, eo.getTitle());
	}
	
	public Note(String noteId, String text, String typeName){
		this.noteId = noteId;
		this.noteText = text;
		this.typeName = typeName;
	}
	
	public String getNoteId() {
		return noteId;
	}
	public String getNoteText() {
		return noteText;
	}
	public void setNoteText(String noteText) {
		this.noteText = noteText;
	}
	public String getTypeName() {
		return typeName;
	}
	
	public boolean noteEqualsPdf(PdfObject pdf){
		return noteId.equals("scheme_" + pdf.getId());
	}
	
	public boolean noteEqualsNameObject(NameObject no){
		return noteId.equals("author_" + no.getId());
	}
	
	public boolean noteEqualsExhibitor(ExhibitorObject eo){
		return noteId.equals("exhibitor_" + eo.getId());
	}
	
	/**
	 * Equality is by id alone, never the text, so a probe with empty text finds the stored note.
	 */
	@Override
	public boolean equals(Object o){
		return o instanceof Note && noteId.equals(((Note) o).noteId);
	}
	
	@Override
	public int hashCode(){
		return noteId.hashCode();
	}
}
