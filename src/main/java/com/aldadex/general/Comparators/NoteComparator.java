package com.aldadex.general.Comparators;

import com.aldadex.general.objects.Note;

import java.util.Comparator;

/**
 * Keeps the notes of one source together, since the list's sections are runs: the general note
 * first, then schedule, author and exhibitor notes, each ordered by title in lowercase.
 */
public class NoteComparator implements Comparator<Note> {

	@Override
	public int compare(Note arg0, Note arg1) {
		int order = getRank(arg0) - getRank(arg1);
		if(order == 0){
			order = StringComparatorHelper.compare(arg0.getTypeName().toLowerCase(), arg1.getTypeName().toLowerCase());
		}
		return order;
	}
	
	private int getRank(Note note){
		if(note.getNoteId().startsWith("scheme_")) return 1;
		if(note.getNoteId().startsWith("author_")) return 2;
		if(note.getNoteId().startsWith("exhibitor_")) return 3;
		return 0;
	}
}
