/*
 * Maps sticker tags such as "(sports)" to drawable resources, and parses description strings that
 * embed those tags. The names and drawableids tables line up by index. The constructor turns them
 * into two lookups: map from tag to resource id, and indexmap from tag to a slot in the static
 * drawable cache. getDrawable fills that cache from a Context on first use, and release recycles
 * and drops it, so a later getDrawable loads it again. getDescriptionInfo uses map to recognise
 * tags when it splits a string into sticker, anniversary flag and remaining text.
 */
package com.almero.app.today;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StickerInfo {
	private static final boolean DEBUG = false;
	private static final String TAG = "StickerIcon";

	public static final int STICKER_ADD = 0;
	/**
	 * This is an index into names, so getName(17) returns "(cake)".
	 */
	public static final int STICKER_ANNIVERSARY_DEFAULT = 17;

	/**
	 * Mutable and shared by all callers; getInstance resets it to ANNIVERSARY_VIEWALL only when it
	 * first creates the singleton.
	 */
	public static int ANNIVERSARY_VIEWTYPE = 0;
	public static final int ANNIVERSARY_VIEWALL = 0;
	public static final int ANNIVERSARY_VIEWANNI = 1;

	/**
	 * Lines up row for row with drawableids, 31 entries each. The constructor reads drawableids[i]
	 * for names[i], so adding a name without a matching row throws ArrayIndexOutOfBoundsException.
	 */
	private static final String[] names = { 
            "none", 
            "sports", "music", "painting", "umbrella",
            "book", "movie", "picnic", "study", 
            "lipstic", "air balloon", "check", "O", 
            "star", "airplane", "car", "subway", 
            "cake", "wedding", "balloon", "love", "d-day", 
            "present", "beer", "food", "coffee", 
            "bank", "hospital", "building", "bag", "school" };
	
	/**
	 * Each row is {large, small} resource id; row 0 uses the add icon for both sizes.
	 */
	private static final int drawableids[][] = {
                {
                    R.drawable.icon_sticker_add, 
                    R.drawable.icon_sticker_add },
			
			/* activity */
                {
                    R.drawable.icon_sticker_activity_01,
                    R.drawable.icon_sticker_activity_small_01 },
	              {
                    R.drawable.icon_sticker_activity_02, 
                    R.drawable.icon_sticker_activity_small_02 },
	              {
                    R.drawable.icon_sticker_activity_03, 
                    R.drawable.icon_sticker_activity_small_03 },
	              {
                    R.drawable.icon_sticker_activity_04, 
                    R.drawable.icon_sticker_activity_small_04 },
	              {
                    R.drawable.icon_sticker_activity_05, 
                    R.drawable.icon_sticker_activity_small_05 },
	              {
                    R.drawable.icon_sticker_activity_06, 
                    R.drawable.icon_sticker_activity_small_06 },
	              {
                    R.drawable.icon_sticker_activity_07, 
                    R.drawable.icon_sticker_activity_small_07 },
                {
                    R.drawable.icon_sticker_activity_08, 
                    R.drawable.icon_sticker_activity_small_08 },
	              {
                    R.drawable.icon_sticker_activity_09, 
                    R.drawable.icon_sticker_activity_small_09 },
	              {
                    R.drawable.icon_sticker_activity_10, 
                    R.drawable.icon_sticker_activity_small_10 },
			
			/* emphasis */
                {
                    R.drawable.icon_sticker_emphasis_01, 
                    R.drawable.icon_sticker_emphasis_small_01 },
	              {
                    R.drawable.icon_sticker_emphasis_02, 
                    R.drawable.icon_sticker_emphasis_small_02 },
	              {
                    R.drawable.icon_sticker_emphasis_03, 
                    R.drawable.icon_sticker_emphasis_small_03 },
			
			/* etc */
                {
                    R.drawable.icon_sticker_etc_01, 
                    R.drawable.icon_sticker_etc_small_01 },
	              {
                    R.drawable.icon_sticker_etc_02, 
                    R.drawable.icon_sticker_etc_small_02 },
	              {
                    R.drawable.icon_sticker_etc_03, 
                    R.drawable.icon_sticker_etc_small_03 },
			
			/* event */
                {
                    R.drawable.icon_sticker_event_01, 
                    R.drawable.icon_sticker_event_small_01 },
	              {
                    R.drawable.icon_sticker_event_02, 
                    R.drawable.icon_sticker_event_small_02 },
	              {
                    R.drawable.icon_sticker_event_03, 
                    R.drawable.icon_sticker_event_small_03 },
	              {
                    R.drawable.icon_sticker_event_04, 
                    R.drawable.icon_sticker_event_small_04 },
	              {
                    R.drawable.icon_sticker_event_05, 
                    R.drawable.icon_sticker_event_small_05 },
	              {
                    R.drawable.icon_sticker_event_06, 
                    R.drawable.icon_sticker_event_small_06 },
			
			/* food */
                {
                    R.drawable.icon_sticker_food_01,
                    R.drawable.icon_sticker_food_small_01 },
	              {
                    R.drawable.icon_sticker_food_02, 
                    R.drawable.icon_sticker_food_small_02 },
	              {
                    R.drawable.icon_sticker_food_03, 
                    R.drawable.icon_sticker_food_small_03 },
			
			/* place */
                { 
                    R.drawable.icon_sticker_to_do_01, 
                    R.drawable.icon_sticker_to_do_small_01 },
	              {
                    R.drawable.icon_sticker_to_do_02, 
                    R.drawable.icon_sticker_to_do_small_02 },
	              {
                    R.drawable.icon_sticker_to_do_03, 
                    R.drawable.icon_sticker_to_do_small_03 },
	              {
                    R.drawable.icon_sticker_to_do_04, 
                    R.drawable.icon_sticker_to_do_small_04 },
	              {
                    R.drawable.icon_sticker_to_do_05, 
                    R.drawable.icon_sticker_to_do_small_05 } };
	
	/**
	 * Static cache of 2*names.length drawables, large at i and small at names.length + i, shared
	 * by every instance and emptied by release.
	 */
	private static Drawable[] drawable = null;

	public static StickerInfo mInstance = null;
	private HashMap<String, Integer> map = new HashMap<String, Integer>();
	private HashMap<String, Integer> indexmap = new HashMap<String, Integer>();
	
	/**
	 * Wraps each name in parentheses to build its keys. For "music" at index 2, map gets "(music)"
	 * → drawableids[2][0] and "(music)_small" → drawableids[2][1], and indexmap gets 2 and 33.
	 */
	StickerInfo() {
		int i = 0;

		for (String tmp : names) {
			map.put("(" + tmp + ")", drawableids[i][0]);
			map.put("(" + tmp + ")_small", drawableids[i][1]);
			
			indexmap.put("(" + tmp + ")", i);
			indexmap.put("(" + tmp + ")_small", names.length + i);
			i++;
		}
	}

	public static StickerInfo getInstance() {
		if (mInstance == null) {
			mInstance = new StickerInfo();
			ANNIVERSARY_VIEWTYPE = ANNIVERSARY_VIEWALL;
		}
		return mInstance;
	}

	int getCount() {
		return names.length;
	}

	/**
	 * name must be a full tag such as "(star)". For an unknown tag map.get returns null, and
	 * unboxing it throws NullPointerException.
	 */
	public int getResID(String name, boolean small) {
		return small ? map.get(name + "_small") : map.get(name);
	}

	/**
	 * Turns an index into a tag: 1 gives "(sports)", and anything outside 0..names.length-1 gives
	 * null.
	 */
	public String getName(int selected) {
		return (selected >= 0 && selected < names.length) ? new StringBuffer()
                .append("(")
                .append(names[selected])
                .append(")").toString() : null;
	}
	
	public Drawable getDrawable(Context context, String sticker, boolean small) {
		int i = 0;
		// The first call loads every large and small drawable at once with the given Context;
		// later calls ignore context and read the cache.
		if (drawable == null) {
			drawable = new Drawable[2*names.length];
			for (String tmp : names) {
				drawable[i] = loadOwned(context, map.get("(" + tmp + ")"));
				drawable[names.length + i] = loadOwned(context, map.get("(" + tmp + ")_small"));
				i++;
			}			
		}
		// An unknown sticker tag throws NullPointerException when its missing index is unboxed.
		return small? drawable[indexmap.get(sticker+"_small")] : drawable[indexmap.get(sticker)];
	}

	/**
	 * Copies the bitmap, so release can recycle the cached copy without recycling the bitmap
	 * behind the loaded resource drawable. A null bitmap config falls back to ARGB_8888, and
	 * non-bitmap drawables are returned as they are.
	 */
	private static Drawable loadOwned(Context context, int id) {
		Drawable d = context.getResources().getDrawable(id);
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			Bitmap.Config config = b.getConfig() != null ? b.getConfig() : Bitmap.Config.ARGB_8888;
			return new BitmapDrawable(context.getResources(), b.copy(config, false));
		}
		return d;
	}

	/**
	 * Drawables that getDrawable returned before this call hold recycled bitmaps and must not be
	 * drawn; the next getDrawable rebuilds the cache.
	 */
	public void release() {
		if (drawable != null) {
			for (int i = 0; i < drawable.length; i++) {
				if (drawable[i] instanceof BitmapDrawable) {
					BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable[i];
					Bitmap bitmap = bitmapDrawable.getBitmap();
					bitmap.recycle();
				}
			}
			drawable = null;
		}
	}
	
	public static final String start = "(";
	public static final String end = ")";
	public static final String ANNIVERSARY_TAG = "(anniv)";
	
	public static boolean hasAnniversary = false;
	//source 를 parsing해서 descInfo 에 넣음
	//anniv - boolean
	//sticker - string
	//description - string
		
	public void getDescriptionInfo(String source, DescriptionInfo descInfo){
	
		// A null source leaves descInfo untouched.
		if(source != null){
			List<String> values = new ArrayList<String>();
			// The match is non-greedy, so "(cake)x(love)" yields two matches, "(cake)" and
			// "(love)", rather than one spanning both.
			String regex = "\\((.*?)\\)";
			Pattern p = Pattern.compile(regex);
			Matcher m = p.matcher(source);  
	
		
			while(m.find()) {
				// The anniversary flag is only ever switched on here, never off.
				if(TextUtils.equals(m.group(), ANNIVERSARY_TAG)){			
					descInfo.setAnniversary(true);							
				}				
				// map holds only bare tags and "_small" keys, and every match ends with ")", so
				// only bare known tags are collected; "(anniv)" is not among them.
				if(map.containsKey(m.group())) {					
                    values.add(m.group());
				}
                
			}
			
			
			// Only the first recognised tag becomes the sticker; any later ones stay in the
			// description text.
			for(int i = 0; i < values.size(); i++){
				if(i == 0){
                    descInfo.setSticker(values.get(0));
                    
                }
				
			}
			
            String noAnniString = null;
            
            if(descInfo.getAnniversary()){  //Anniv 있는 경우
                // replace removes every occurrence of "(anniv)".
                noAnniString = source.replace(ANNIVERSARY_TAG, "");
                descInfo.setDescription(noAnniString);
            }
            
            // Example: "(anniv)(cake)Birthday(love)" gives anniversary true, sticker "(cake)" and
            // description "Birthday(love)". With no tags at all, the description is the source
            // unchanged.
            if(descInfo.getSticker() != null){
                if(noAnniString != null){   //Anniv 있는 경우
                    noAnniString = noAnniString.replace(descInfo.getSticker(), "");
                    descInfo.setDescription(noAnniString);
                }else{  //Anniv 없는 경우
                    noAnniString = source.replace(descInfo.getSticker(), "");
                    descInfo.setDescription(noAnniString);
                }
            }else{  //sticker tag 없는 경우
                
                if(noAnniString != null){   //Anniv 있는 경우
                    descInfo.setDescription(noAnniString);
                    
                }else{  //Anniv 없는 경우
                    descInfo.setDescription(source);
                    
                }
                
            }
			
			
		
		}
		return;
	}
}
