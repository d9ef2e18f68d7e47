/*
 * Shows a preference screen built from the today_item_setting_preference XML, and closes it from
 * the action bar's home button.
 */
package com.almero.app.today;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

/** 
 * 
 * Activity of item setting
 */
public class TodayItemSettingActivity extends PreferenceActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.today_item_setting_preference);
        ActionBar actionBar = getActionBar();
        // The mask limits the change to the home-as-up bit and leaves the other display options as
        // they were.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setDisplayUseLogoEnabled(true);
    }
    
    /**
     * Do on home key of actionBar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
  
      boolean onActionBarEvent = false;
      
      switch (item.getItemId()) {
          case android.R.id.home:
  
              // Home finishes this activity and reports the event as handled; other items go to
              // the superclass.
              finish();
  
              onActionBarEvent = true;
  
              break;
              
          default:
              onActionBarEvent = super.onOptionsItemSelected(item);
              break;
      }
      
      return onActionBarEvent;
    }
    
}
