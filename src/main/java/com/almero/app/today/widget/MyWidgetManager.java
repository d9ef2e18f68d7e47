/*
 * Resolves the colours, outline width and theme a widget should be drawn with, bundled into a
 * WidgetColor. getWidgetValues takes them either straight from a preview Intent's extras, keyed by
 * the extra_* names, or from one row of the content provider at CONTENT_URI, selected by _id and
 * read through the column-name constants. When neither source yields a value, it falls back to the
 * DEFAULT_* constants, so whenever the method returns, the result is non-null.
 */
package com.almero.app.today.widget;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

public class MyWidgetManager {
	private static String TAG = MyWidgetManager.class.getSimpleName();
	


	/**
	 * The keys from extra_text1 through extra_theme are read on the preview path of
	 * getWidgetValues: the int extras carry packed colour ints and the outline width, and
	 * extra_theme carries a string.
	 */
	public static final String extra_text1 = "text1";
	public static final String extra_text2 = "text2";
	public static final String extra_text3 = "text3";
	public static final String extra_bg1 = "bg1";
	public static final String extra_outline_color = "outline_color";
	public static final String extra_outline_width = "outline_width";
	public static final String extra_theme = "theme";
	public static final String extra_id = "widget_id";
	public static final String extra_ispreview = "is_preview";
	public static final String extra_applyall = "applyall";
	public static final String extra_scale = "scale";
	public static final String extra_update_target = "update_target";
	
	
	//constants for updating target
	public static final int CHANGE_BG = 0;
	public static final int CHANGE_TEXT = 1;
	public static final int CHANGE_OUTLINE = 2;
	public static final int CHANGE_ALL = 3;
	
	/**
	 * Fallback values used when neither a preview Intent nor a single provider row supplies a
	 * result. Color.parseColor accepts #AARRGGBB or #RRGGBB, and the six-digit entries come out
	 * fully opaque.
	 */
	public static final int DEFAULT_BG1_COLOR = Color.parseColor("#B3000000");
	public static final int DEFAULT_TEXT1_COLOR = Color.parseColor("#FFFFFF");
	public static final int DEFAULT_TEXT2_COLOR = Color.parseColor("#9F9F9F");
	public static final int DEFAULT_TEXT3_COLOR = Color.parseColor("#ffffff");
	public static final int DEFAULT_OUTLINE1_COLOR = Color.parseColor("#B3FFFFFF");
	public static final int DEFAULT_OUTLINE_WIDTH = 3;
	public static final String DEFAULT_THEME = "white";	
	
	public static String ACTION_MYWIDGET_UPDATE = "com.almero.launcher3.action.UPDATE_WIDGET_THEME";
	public static String ACTION_MYWIDGET_START = "com.almero.launcher3.action.START_WIDGET_THEME";
	
	
	/**
	 * Provider URI queried on the non-preview path, where rows are matched on the ID column.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + "com.almero.app.provider.mywidget" + "/mywidget");
	
	public static final String ID="_id";
	public static final String THEME="theme";
	
	/**
	 * Column names expected in the provider row. A missing column makes getColumnIndexOrThrow
	 * throw, which getWidgetValues catches and answers with the defaults.
	 */
	public static final String BG1_COLOR="bg1_color";
	public static final String TEXT1_COLOR="text1_color";
	public static final String TEXT2_COLOR="text2_color";
	public static final String TEXT3_COLOR="text3_color";
	public static final String OUTLINE1_COLOR="outline1_color";
	public static final String OUTLINE_WIDTH="outline_width";

	/**
	 * Mutable holder for one widget's appearance. getWidgetValues builds it with the no-arg
	 * constructor and then overwrites every field through setColors, so the placeholder values set
	 * in that constructor never reach callers of that method.
	 */
	public static class WidgetColor {
		private int bg1Color;
		private int text1Color;
		private int text2Color;
		private int text3Color;
		private int outline1Color;
		private int outlineWidth;
		private String theme;
		
		public WidgetColor() {
			this.bg1Color=Color.WHITE;
			this.text1Color=Color.WHITE;
			this.text2Color=Color.WHITE;
			this.text3Color=Color.WHITE;
			this.outline1Color=Color.WHITE;
			this.outlineWidth=1;
			this.theme="black";
		}
		
		public WidgetColor(int bg1, int text1, int text2, int text3, int outline1, int outline_width, String theme) {
			this.bg1Color=bg1;
			this.text1Color=text1;
			this.text2Color=text2;
			this.text3Color=text3;
			this.outline1Color=outline1;
			this.outlineWidth=outline_width;
			this.theme=theme;
		}
		
		public void setColors(int bg1, int text1, int text2, int text3, int outline1, int outline_width, String theme) {
			this.bg1Color=bg1;
			this.text1Color=text1;
			this.text2Color=text2;
			this.text3Color=text3;
			this.outline1Color=outline1;
			this.outlineWidth=outline_width;
			this.theme=theme;
		}
		
		public int getBg1() {
			return bg1Color; 
		}
		public int getText1() {
			return text1Color;
		}
		public int getText2() {
			return text2Color;
		}
		public int getText3() {
			return text3Color;
		}
		public int getOutline1() {
			return outline1Color;
		}
		
		public int getOutlineWidth() {
			return outlineWidth;
		}
		public String getTheme() {
			return theme;
		}
	}	

	/**
	 * get WidgetColor class with given data
	 * @param context
	 * @param id if intent is null or intent's extra_ispreview is false, query from the widget provider using id value.
	 * @param intent if intent is not null & extra_ispreview is true, then it gets colors from given intent
	 * @return WidgetColor, with default values if nothing could be read
	 */
	public static WidgetColor getWidgetValues(Context context, int id, Intent intent) {
		boolean isPreview=false;
		
		if (intent != null) {
			isPreview=intent.getBooleanExtra(extra_ispreview, false);
		}
		WidgetColor widget_color=null;
		
		// On the preview path the values come only from the Intent, and the provider is not
		// touched. An absent int extra reads as -1 and an absent theme as null; neither is
		// replaced by a default, because widget_color is already non-null by the final check.
		if (isPreview) {
			int bg1_color=intent.getIntExtra(extra_bg1, -1);
			int text1_color=intent.getIntExtra(extra_text1, -1);
			int text2_color=intent.getIntExtra(extra_text2, -1);
			int text3_color=intent.getIntExtra(extra_text3, -1);
			int outline1_color=intent.getIntExtra(extra_outline_color, -1);
			int outline_width=intent.getIntExtra(extra_outline_width, -1);
			String theme=intent.getStringExtra(extra_theme);
			
			widget_color=new WidgetColor();
			widget_color.setColors(bg1_color, text1_color, text2_color, text3_color, outline1_color, outline_width, theme);
			
		} else {
			ContentResolver cr=context.getContentResolver();
			Cursor cursor=null;
	
			try {
				// The selection is built by concatenation, so id 7 gives "_id = 7".
				cursor=cr.query(MyWidgetManager.CONTENT_URI, null, ID + " = "+ id, null, null);
				if (cursor != null) {
					int count=cursor.getCount();
					// Zero rows and more than one row are treated alike: the case is logged,
					// widget_color stays null, and the defaults are returned.
					if (count != 1) {
						Log.e(TAG, "getWidgetColor error. cursor count not 1, size: "+count + " , id: " + id);
					} else {
						cursor.moveToFirst();
						// All indices are resolved before any value is read, so a missing column
						// aborts the read before a WidgetColor is built.
						int bg1Color_index=cursor.getColumnIndexOrThrow(BG1_COLOR);
						int text1Color_index=cursor.getColumnIndexOrThrow(TEXT1_COLOR);
						int text2Color_index=cursor.getColumnIndexOrThrow(TEXT2_COLOR);
						int text3Color_index=cursor.getColumnIndexOrThrow(TEXT3_COLOR);
						int outline1Color_index=cursor.getColumnIndexOrThrow(OUTLINE1_COLOR);
						int outlineWidth_index=cursor.getColumnIndexOrThrow(OUTLINE_WIDTH);
						int theme_index=cursor.getColumnIndexOrThrow(THEME);
						
						int bg1_color=cursor.getInt(bg1Color_index);
						int text1_color=cursor.getInt(text1Color_index);
						int text2_color=cursor.getInt(text2Color_index);
						int text3_color=cursor.getInt(text3Color_index);
						int outline1_color=cursor.getInt(outline1Color_index);
						int outline_width=cursor.getInt(outlineWidth_index);				
						String theme=cursor.getString(theme_index);
						
						widget_color=new WidgetColor();
						widget_color.setColors(bg1_color, text1_color, text2_color, text3_color, outline1_color, outline_width, theme);
					}
				}
			}  catch (Exception e) {
				// Any failure during the query or the column reads is logged here and leaves
				// widget_color null, so the defaults below apply.
				Log.e(TAG, "getWidgetColor error. :"+id+" , "+e);
			} finally {
				// Closing the cursor in finally releases it on both the success path and the
				// exception path.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		if (widget_color == null) {
			widget_color=new WidgetColor();
			widget_color.setColors(DEFAULT_BG1_COLOR, DEFAULT_TEXT1_COLOR, DEFAULT_TEXT2_COLOR, DEFAULT_TEXT3_COLOR, DEFAULT_OUTLINE1_COLOR, DEFAULT_OUTLINE_WIDTH, DEFAULT_THEME);			
		}
		
		return widget_color;
		
	}
	

}
