package com.aldadex.general.constant;

public class Constant {
	/**
	 * Must end with exactly one '/': the two fields below append to it or drop its last character.
	 * The system property conference.baseUrl points every server call elsewhere (a local server in runs and tests).
	 */
	public static final String baseUrl = System.getProperty("conference.baseUrl", "http://www.conference-host.example/");
	public static final String baseUrlServers = baseUrl + "servers/";
	
	// no ending slash
	public static final String baseUrlWithoutEndingSlash = baseUrl.substring(0, baseUrl.length()-1);	
	
	public static final String attendersName = "deltagare.plist";
	public static final String exhibitorName = "exhibitors.plist";
	public static final String mapName = "map_config.plist";
	public static final String homeName = "home_config.plist";
	public static final String aboutName = "about.plist";
	public static final String settingsName = "settings.plist";
	public static final String myEventName = "my_event_config.plist";
	public static final String splashName = "splash.plist";
	public static final String formName = "form.plist";
	public static final String unconferenceName = "unconference.plist";
	public static final String mapRoomName = "map_info.plist";
	public static final String exhibitorQuizCompanyIdsName = "exhibitor_quiz_company_ids.plist";
	public static final String schemeName = "scheme.plist";
}
