/*
 * Wraps one private SharedPreferences file named "chatBinPref" that holds flags, a region code, a
 * counter and a current-app package string. The constructor opens the file and creates one editor
 * that every setter reuses, and each setter commits at once.
 */
package app.changelog;

import android.content.Context;
import android.content.SharedPreferences;

public class ChatPrefs {
	public SharedPreferences prefs;
	public SharedPreferences.Editor editor;
	
	public ChatPrefs(Context context){
		
		prefs= context.getSharedPreferences("chatBinPref", Context.MODE_PRIVATE);
		
		editor=prefs.edit();
	}

public void setWorking(boolean bln){
	editor.putBoolean("IsWorking",bln);
	editor.commit();
}

public boolean isWorking(){
	return prefs.getBoolean("IsWorking",false);
}
public void setFromWhatsApp(boolean bln){
	editor.putBoolean("IsFromWhatsApp",bln);
	editor.commit();
}

public void setFromActivity(boolean bln){
	editor.putBoolean("FromActivity",bln);
	editor.commit();
}

public void setOpening(boolean bln){
	editor.putBoolean("IsOpening",bln);
	editor.commit();
}

public void setRegionCode(String ccode){
	editor.putString("RigionCode",ccode);
	editor.commit();
}

/**
 * This reads, adds and writes back, so a missing count starts at 0 and the first call stores 1.
 */
public void incrementCount(){
	int count=prefs.getInt("CountFromActivity", 0);
	editor.putInt("CountFromActivity",count+1);
	editor.commit();
	
}

public String getCurrentApp(){

	return prefs.getString("CurrentApp","com.whatsapp");
}




}
