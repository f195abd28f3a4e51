/*
 * Shared constant values: database name and version, the package whose last segment names the
 * backup folder, preference keys, the four settings row labels that CustomAdapter matches by
 * value, and capture interval choices.
 */
package fr.drarinor.context.utilities;

public class Constants {
	
	//--------------------------------------Constants for database
	public static final String DATABASE_NAME = "info_context";
	public static final int DATABASE_VERSION = 1;
		
	//--------------------------------------Constants to save backup database into Sdcard
	public static final String MAIN_PACKAGE = "fr.drarinor.context.process";
	public static final String BACKUP_DATABASE_NAME = "db_context";
	
	//--------------------------------------Constants for preference
	public static final String KEY_TIME_SLEEP = "time";
	/**
	 * Keys into the "TIME" preferences file; Preferences falls back to 15 and false when they are
	 * absent.
	 */
	public static final String KEY_FLAG_DIALOG = "flag_dialog";
		
	//-------------------------------------- Constants for ListActivity
	public static final String[] LIST_OPTIONS = {"Running Service", 
		"Modify frequency capture", "Apagar banco de dados", "Enable dialog"};
	
	public static final int[] TIME_CAPTURE_FREQUENCY = {1, 2, 5, 10, 15, 20, 25, 30};
}
