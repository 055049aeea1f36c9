/*
 * Wraps one shared SharedPreferences store behind a singleton created on first call, reading
 * settings with fixed defaults and writing login data through the shared editor. The public
 * preferences and editor fields must be assigned before any getter or save method is called. Each
 * save method commits at once, so the value is written when it returns.
 */
package ixlevo.punter;

import android.content.SharedPreferences;

public final class AppPreferences {

	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	private static AppPreferences instance;

	private AppPreferences() {

	}

	public static AppPreferences getInstance() {
		if (instance == null) {
			instance = new AppPreferences();
		}
		return instance;
	}

	public final int getSortMode() {
		return preferences.getInt("sortm", 2);
	}



	public final boolean isStoreMusicHistory() {
		return preferences.getBoolean("storemusichistory", true);
	}
	
/**
 * Token and user id go into one commit, so both keys change together. Passing nulls clears both,
 * since a null value removes a key.
 */
public final void saveAccessToken(String accessToken, String user_id){
	editor.putString("accesstoken", accessToken);
	 editor.putString("user_id", user_id);
	 editor.commit();
}
public final String getAccessToken(){
	return preferences.getString("accesstoken",null);
}

public final void saveAvatar(String avatarPath){
    editor.putString("useravatar", avatarPath);
    editor.commit();
}
public final String getAvatar(){
    return preferences.getString("useravatar",null);
}
    public final void saveUsername(String username){
        editor.putString("username",username);
        editor.commit();
    }public final String getUsername() {
        return preferences.getString("username", null);
    }


public final String getMusicFolder(){
	return preferences.getString("musicfolder",null);

}public final String getUserId() {
    return preferences.getString("user_id", null);
}
}
