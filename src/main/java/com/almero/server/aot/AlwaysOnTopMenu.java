/*
 * Chooses which always-on-top component ids apply to the current handset and records which of them
 * are shown in the menu. getAlwaysOnTopList checks Build.DEVICE against five device-name lists in
 * a fixed order and returns the matching id array, or a default array. setShowOnList takes that
 * array and builds an id-to-position map in which one id is either hidden or kept. If AotListFile
 * reports a stored list, the map is rebuilt from the stored tags instead, and the map is then
 * saved through AotListFile.
 */
package com.almero.server.aot;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.almero.server.aot.menu.AotListFile;

import java.util.ArrayList;
import java.util.HashMap;

public class AlwaysOnTopMenu extends Dialog {
	public static final String TAG = "AlwaysOnTopMenu";
	
	/**
	 * These lists are searched with ArrayList.contains, which compares with equals, so the upper
	 * and lower case forms of each name are listed separately.
	 */
	public static final ArrayList<String> EF52DeviceList =
			new ArrayList<String>() {{
                add("EF52S");
                add("EF52K");
                add("EF52L");
                add("EF52W");
                
                add("ef52s");
                add("ef52k");
                add("ef52l");
                add("ef52w");
			}};
	
	public static final ArrayList<String> EF56DeviceList =
			new ArrayList<String>() {{
                add("EF56S");
                add("EF57K");
                add("EF58L");
                
                add("ef56s");
                add("ef57k");
                add("ef58l");
                
                add("IM-A880S");
                add("IM-A880K");
                add("IM-A880L");
			}};
			
	public static final ArrayList<String> EF59DeviceList =
			new ArrayList<String>() {{
                add("EF59S");
                add("ef59s");

                add("EF59K");
				add("ef59k");

                add("EF59L");
                add("ef59l");
                
                add("IM-A890S");
                add("IM-A890K");
                add("IM-A890L");			}};
				
	public static final ArrayList<String> EF60DeviceList =
			new ArrayList<String>() {{
                add("EF60S");
                add("ef60s");

                add("EF61K");
				add("ef61k");

                add("EF62L");
                add("ef62l");
				
                add("IM-A900S");
                add("IM-A900K");
                add("IM-A900L");			}};
				
	public static final ArrayList<String> EF63DeviceList =
			new ArrayList<String>() {{
                add("EF63S");
                add("ef63s");

                add("EF63K");
				add("ef63k");				

                add("EF63L");
				add("ef63l");
				
                add("IM-A910S");
                add("IM-A910K");
                add("IM-A910L");			}};				
	
	public static final String[] AlwaysOnTopIdList = {
		"com.almero.app.minisketch/.main.miniSketch",
		"com.almero.app.alwaysonMusic/.AlwaysOnTopMusic",
		"com.almero.app.movie/com.almero.app.video.aot.AOTVideoService",
		"com.almero.app.vegacamera/.aot.AOTCameraService",
		"com.almero.app.aotdialer/.PCUAOTDialer",
		"com.almero.app.aotcalculator/.AOTCalculator",
		"com.almero.app.aotdictionary/.AOTDictionary",
		"com.almero.app.aotnotepad/.AOTSkyNotepad",
		"com.almero.app.tdmb/.DmbAotPlayer",
		"com.almero.app.aotfolder/.AOTFolder"
	};
	
	/**
	 * Holds the same ids as the default array in a different order; in setShowOnList the array
	 * order sets each id's starting position.
	 */
	public static final String[] AlwaysOnTopIdList_EF52 = {
		"com.almero.app.minisketch/.main.miniSketch",
		"com.almero.app.alwaysonMusic/.AlwaysOnTopMusic",
		"com.almero.app.movie/com.almero.app.video.aot.AOTVideoService",
		"com.almero.app.tdmb/.DmbAotPlayer",
		"com.almero.app.vegacamera/.aot.AOTCameraService",
		"com.almero.app.aotcalculator/.AOTCalculator",
		"com.almero.app.aotdictionary/.AOTDictionary",
		"com.almero.app.aotnotepad/.AOTSkyNotepad",
		"com.almero.app.aotdialer/.PCUAOTDialer",
		"com.almero.app.aotfolder/.AOTFolder"
	};
	
	/**
	 * Adds the browser and calendar entries, which neither the default array nor the EF52 array
	 * has.
	 */
	public static final String[] AlwaysOnTopIdList_EF56 = {
		"com.almero.app.alwaysonMusic/.AlwaysOnTopMusic",
		"com.almero.app.movie/com.almero.app.video.aot.AOTVideoService",
		"com.almero.app.tdmb/.DmbAotPlayer",
		"com.android.browser/.aot.AOTBrowser",
		"com.almero.app.vegacamera/.aot.AOTCameraService",
		"com.almero.app.aotcalculator/.AOTCalculator",
		"com.almero.app.aotdictionary/.AOTDictionary",
		"com.almero.app.aotnotepad/.AOTSkyNotepad",
		"com.almero.app.minisketch/.main.miniSketch",
		"com.almero.app.aotcalendar/.AOTCalendar",
		"com.almero.app.aotdialer/.PCUAOTDialer",
		"com.almero.app.aotfolder/.AOTFolder"
	};
	
		public static final String[] AlwaysOnTopIdList_EF59 = {
		"com.almero.app.minisketch/.main.miniSketch",
		"com.almero.app.alwaysonMusic/.AlwaysOnTopMusic",
		"com.almero.app.movie/com.almero.app.video.aot.AOTVideoService",
		"com.almero.app.tdmb/.DmbAotPlayer",
		"com.android.browser/.aot.AOTBrowser",
		"com.almero.app.vegacamera/.aot.AOTCameraService",
		"com.almero.app.aotcalculator/.AOTCalculator",
		"com.almero.app.aotdictionary/.AOTDictionary",
		"com.almero.app.aotnotepad/.AOTSkyNotepad",
		"com.almero.app.aotcalendar/.AOTCalendar",
		"com.almero.app.aotdialer/.PCUAOTDialer",
		"com.almero.app.aotfolder/.AOTFolder"
	};
	
	public static final String[] AlwaysOnTopIdList_EF60 = {
		"com.almero.app.minisketch/.main.miniSketch",
		"com.almero.app.alwaysonMusic/.AlwaysOnTopMusic",
		"com.almero.app.movie/com.almero.app.video.aot.AOTVideoService",
		"com.almero.app.tdmb/.DmbAotPlayer",
		"com.android.browser/.aot.AOTBrowser",
		"com.almero.app.vegacamera/.aot.AOTCameraService",
		"com.almero.app.aotcalculator/.AOTCalculator",
		"com.almero.app.aotdictionary/.AOTDictionary",
		"com.almero.app.aotnotepad/.AOTSkyNotepad",
		"com.almero.app.aotcalendar/.AOTCalendar",
		"com.almero.app.aotdialer/.PCUAOTDialer",
		"com.almero.app.aotfolder/.AOTFolder"
	};
		/**
		 * Holds the EF60 entries without the minisketch entry.
		 */
		public static final String[] AlwaysOnTopIdList_EF63 = {
		"com.almero.app.alwaysonMusic/.AlwaysOnTopMusic",
		"com.almero.app.movie/com.almero.app.video.aot.AOTVideoService",
		"com.almero.app.tdmb/.DmbAotPlayer",
		"com.android.browser/.aot.AOTBrowser",
		"com.almero.app.vegacamera/.aot.AOTCameraService",
		"com.almero.app.aotcalculator/.AOTCalculator",
		"com.almero.app.aotdictionary/.AOTDictionary",
		"com.almero.app.aotnotepad/.AOTSkyNotepad",
		"com.almero.app.aotcalendar/.AOTCalendar",
		"com.almero.app.aotdialer/.PCUAOTDialer",
		"com.almero.app.aotfolder/.AOTFolder"
	};
	/**
	 * Returns the array for the first list, in the order EF52, EF56, EF59, EF60, EF63, that
	 * contains Build.DEVICE; a device in none of them gets AlwaysOnTopIdList. The returned value
	 * is the shared static array itself, so writes to it are seen by every later caller.
	 */
	public static final String[] getAlwaysOnTopList() {
		if(EF52DeviceList.contains(Build.DEVICE)) {
			return AlwaysOnTopIdList_EF52;
		}
		else if(EF56DeviceList.contains(Build.DEVICE)) {
			return AlwaysOnTopIdList_EF56;
		}
		else if(EF59DeviceList.contains(Build.DEVICE)) {
			return AlwaysOnTopIdList_EF59;
		}
		else if(EF60DeviceList.contains(Build.DEVICE)) {
			return AlwaysOnTopIdList_EF60;
		}	
		else	if(EF63DeviceList.contains(Build.DEVICE)) {
			return AlwaysOnTopIdList_EF63;
		}	
		return AlwaysOnTopIdList;
	}	
	
	public AlwaysOnTopMenu(Context context, int theme) {
		super(context, theme);
	}	

	public void setWindowService(AlwaysOnTopManagerService aotmService) {	}
	public void setWindowCallback(Window.Callback callback) { }
	public boolean showAotMenuWindow() { return true; }
	public void hideAotMenuWindow() { 	}
	public void initWindow() { }
	public boolean startDrag(View aoticon) { return false; }
	public boolean endDrag() { return false; }
	public void endAnimation() {}	
	
	/**
	 * Returns false only when context is null; otherwise it saves a map and returns true. id must
	 * not be null, since id.equals runs on each entry of the chosen array, and every array here is
	 * non-empty.
	 */
	public static boolean setShowOnList(Context context, String id, boolean isOn) {
		HashMap<String, Integer> hashMap = new HashMap<String, Integer>();
		
		String[] defaultList = getAlwaysOnTopList();
		int defaultListSize = defaultList.length;
		// Sized to the chosen array; it is passed to loadListIndex and read back afterwards, with
		// null slots skipped.
		String[] viewTag = new String[defaultListSize];
		
	int size = 0;
	
	if (context == null) {
		   android.util.Log.e(TAG, "setShowOnList fail. context is null");
		   return false;
	}
	
	// Example with the default array, the calculator id and isOn false: minisketch through dialer
	// get 0 to 4, the calculator is skipped, then dictionary 5, notepad 6, tdmb 7, folder 8. With
	// isOn true, every id keeps its array index.
	for (int i = 0; i < defaultListSize; i ++) {
	    boolean onList = id.equals(defaultList[i]);
	    // Equivalent to !onList || isOn: the entry equal to id is dropped only when hiding it, and
	    // size counts only kept entries, so positions stay consecutive.
	    if (!onList || (onList && isOn)) { 
	        hashMap.put(defaultList[i], size);
	        size ++;
	    }
	}
	
	// Opens the list stored under the name AotMenu; the default map is passed to the load call.
	AotListFile aotListFile = new AotListFile(context, "AotMenu");
	// When the load reports true, the tags in viewTag replace the default map, so positions follow
	// the stored order rather than the array order.
	if (aotListFile.loadListIndex(viewTag, viewTag.length, hashMap)) {
	    // Tag data is found.
	    hashMap.clear();
	    size = 0;
	    for (int i = 0; i < defaultListSize; i ++) {
	        // Slots left null are skipped without using up a position.
	        if (viewTag[i] == null) {continue;}
	        boolean onList = id.equals(viewTag[i]);
	            if (!onList || (onList && isOn)) {
	            // Empty tags also take no position.
	            if (!viewTag[i].equals("")) {
	                hashMap.put(viewTag[i], size);
	                size ++;
	            }
	        }
	    }
	    // When showing, an id absent from the stored tags is appended at the next free position.
	    // Example: stored tags music, empty, dictionary, with isOn true for the calculator, give
	    // music 0, dictionary 1, calculator 2.
	    if (isOn == true) {
	        if (hashMap.get(id) == null) {
	            hashMap.put(id, size);
	        }
	    }
	    
	    aotListFile.saveListIndex(hashMap);
	}
	else {
	    // With no stored list, the default map is saved as built, so it holds only ids from the
	    // device's array.
	    aotListFile.saveListIndex(hashMap);
	}
	return true;
	}	
	
}
