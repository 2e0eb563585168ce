package unnamed;

/**
 * Kind of content a clean group holds.
 */
public enum CleanCategory

{
	APP_CACHE, DEEP_CACHE, RESIDUE, SYS_CACHE, TEMP, APK, BIG_FILE, BIG_FOLDER, AD ,MEMORY;
}
