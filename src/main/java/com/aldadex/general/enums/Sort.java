/*
 * Names sort orders; the exhibitor adapter forms sections only for TITLE and ROOM.
 */
package com.aldadex.general.enums;

public enum Sort {
	AUTHOR,
	TITLE,
	CATEGORY,
	INSTITUTION, 
	TIME,
	ROOM,
	ROOM_MAP_EXHIBITOR,
	AUTHOR_TYPE,
	AUTHOR_SCHEME,
	TYPE
}
