package com.almero.provider.skycontacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Every String and int field in this file is a compile-time constant, so javac copies its value
 * into each caller at build time. Changing one of them means rebuilding every caller. The Uri
 * fields are read at run time instead.
 */
public interface SkyContacts {
    public static final int KIND_SKY_BASE = 1000;

    public static final String AUTHORITY = "skycontacts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Deprecated methods are still part of the contract. An interface method without a body is
     * abstract, so every implementation must still provide it.
     */
    @Deprecated
    public String getGroupName(ContentResolver resolver, long id);
    public String getSpeedDialNumber(ContentResolver resolver, long id);
    public String getSpeedDialNumber(ContentResolver resolver, long id, boolean bAll);
    @Deprecated
    public String getGroupNameFromRawContact(ContentResolver resolver, long rawContactId);
    @Deprecated
    public ArrayList<String> getGroupNameFromContact(ContentResolver resolver, long id);
    @Deprecated
    public int getGroupIdForRawContact(ContentResolver resolver, long rawContactId);
    @Deprecated
    public ArrayList<Long> getGroupIdForContact(ContentResolver resolver, long id);
    @Deprecated
    public Uri getGroupRingtoneForPerson(ContentResolver resolver, long id, boolean bCall);
    public Uri getGroupRingtone(ContentResolver resolver, long id, boolean bCall);
    @Deprecated
    public boolean isCallRejectedGroup(ContentResolver resolver, long id);
    @Deprecated
    public boolean isCallAllowedGroup(ContentResolver resolver, long id);
    public String getGroupLedColor(ContentResolver resolver, long id);
    public int getGrowingImageLevel(ContentResolver resolver, long groupId);
    public long getDefaultSpeedDial(ContentResolver resolver, long id);
    public boolean saveGroupRingtone(ContentResolver resolver, long groupId, Uri uri);

    @Deprecated
    public Uri addToGroup(ContentResolver resolver, long contactId, long groupId);
    @Deprecated
    public Uri addToGroup(ContentResolver resolver, long contactId, String groupName);
    @Deprecated
    public int updateGroupMembership(ContentResolver resolver, long contactId, long groupId);
    @Deprecated
    public int updateGroupMembership(ContentResolver resolver, long contactId, String groupName);

    /**
     * Declaring decodeOptions final here has no effect on implementations. A parameter modifier on
     * an abstract method is not part of its signature.
     */
    @Deprecated
    public Bitmap loadGroupPhoto(Context context, Uri uri, int prefSize, final BitmapFactory.Options decodeOptions);
    @Deprecated
    public InputStream openGroupPhotoInputStream(ContentResolver cr, Uri uri);
    @Deprecated
    public Cursor queryGroupMember(ContentResolver cr, long groupId);
    @Deprecated
    public int getGroupMemberCount(Context context, long groupId);

    public static final class PhonesAndEmails {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.Data.CONTENT_URI,
                "phones_and_emails");
        public static final Uri CONTENT_FILTER_URI = Uri.withAppendedPath(CONTENT_URI, "filter");

    }

    public static interface BaseColumns {
        /**
         * Keep the exact name "_id", because Android's CursorAdapter requires a column with that
         * name. Both strings match android.provider.BaseColumns.
         */
        public static final String _ID = "_id";
        public static final String _COUNT = "_count";
    }

    /**
     * SkyGroups takes its columns from SkyGroupsColumns2, not from the deprecated
     * SkyGroupsColumns. Both define CUSTOM_RINGTONE as the same string, "custom_ringtone".
     */
    public static final class SkyGroups implements BaseColumns, SkyGroupsColumns2 {
        public static final String CONTENT_TYPE = "vnd.almero.cursor.dir/skygroup";
        public static final String CONTENT_ITEM_TYPE = "vnd.almero.cursor.item/skygroup";
        public static final String CONTENT_DIRECTORY = "skygroups";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CONTENT_DIRECTORY);
    }

    public static interface SkyGroupsColumns2 {
        public static final String GROUP_ID = "group_id";
        public static final String CUSTOM_RINGTONE = "custom_ringtone";
    }
    
    public static final class SpeedDial implements BaseColumns, SpeedDialColumns {
        public static final String CONTENT_TYPE = "vnd.almero.cursor.dir/speeddial";
        public static final String CONTENT_ITEM_TYPE = "vnd.almero.cursor.item/speeddial";
        public static final String CONTENT_DIRECTORY = "speeddial";
        /**
         * This sorts on the VALUE column from SpeedDialColumns, lowest first. Renaming VALUE means
         * editing this string too.
         */
        public static final String DEFAULT_SORT_ORDER = "value ASC";
        /**
         * This URI is built from the literal "skycontacts" rather than from AUTHORITY, and the two
         * strings are equal. A change to AUTHORITY must also be made here and in the other URIs in
         * this file that are built from the literal.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + "skycontacts" + "/" + CONTENT_DIRECTORY);
        /**
         * The three speed-dial URIs differ only in their last path segment: speeddial,
         * speeddialvalue and speeddialrawcontact.
         */
        public static final Uri VALUE_URI = Uri.parse("content://" + "skycontacts" + "/" + "speeddialvalue");
        public static final Uri RAW_CONTACT_URI = Uri.parse("content://" + "skycontacts" + "/" + "speeddialrawcontact");
    }
    
    public static interface SpeedDialColumns {
        public static final String VALUE = "value";
        public static final String DATA_ID = "data_id";
        /**
         * This is "rawcontact_id", with no underscore between raw and contact, unlike
         * DataColumns.RAW_CONTACT_ID, which is "raw_contact_id". The two are different column
         * names and cannot be used in place of each other.
         */
        public static final String RAW_CONTACT_ID = "rawcontact_id";
        public static final String PHONE_NUMBER = "number";
    }
    
    /**
     * The whole class is deprecated. It inherits the group columns of SkyGroupsColumns and
     * declares its own GROUP_ID and RAW_CONTACT_ID.
     */
    @Deprecated
    public static final class SkyGroupMembership implements BaseColumns, SkyGroupsColumns {
        @Deprecated
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/skycontactsgroupmembership";
        @Deprecated
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/skycontactsgroupmembership";

        @Deprecated
        public static final String CONTENT_DIRECTORY = "skygroupmembership";
        @Deprecated
        public static final Uri CONTENT_URI = Uri.parse("content://" + "skycontacts" + "/" + CONTENT_DIRECTORY);
        @Deprecated
        public static final Uri RAW_CONTENT_URI = Uri.parse("content://" + "skycontacts" + "/" + "skygroupmembershipraw");

        @Deprecated
        public static final String GROUP_ID = "skygroup_id";
        @Deprecated
        public static final String RAW_CONTACT_ID = "rawcontact_id";

        @Deprecated
        public static final String DEFAULT_SORT_ORDER = GROUP_ID + " ASC";
    }

    @Deprecated
    public static interface SkyGroupsColumns {
        // ALMERO_ADDITIONS_START
		public static final String SORT_ORDER = "sort_order";
        public static final String NAME = "name";
		public static final String PHOTO_DATA = "photo_data";
		// ALMERO_ADDITIONS_END
        public static final String ALLOWED_GROUP = "allowed";
        public static final String REJECTED_GROUP = "rejected";
        public static final String CUSTOM_RINGTONE = "custom_ringtone";
        public static final String CUSTOM_RINGTONE_VOLUME = "custom_ringtone_volume";
        public static final String CUSTOM_MSG_RINGTONE = "custom_msg_ringtone";
        public static final String MODE = "mode";
        public static final int MODE_NORMAL = 0;
        public static final int MODE_FRIENDS = 1;
        public static final int MODE_BUSINESS = 2;
    }
   
    // ALMERO_ADDITIONS_START
    public static final class SkyContactsBase implements BaseColumns, SkyContactsBaseColumns {
        public static final String CONTENT_DIRECTORY = "skycontactsbase";
        /**
         * This expands to "_id ASC".
         */
        public static final String DEFAULT_SORT_ORDER = _ID + " ASC";
        public static final Uri CONTENT_URI = Uri.parse("content://" + "skycontacts" + "/" + CONTENT_DIRECTORY);
    }

    public static interface SkyContactsBaseColumns {
        public static final String NICKNAME = "nickname";
        public static final String GOOGLE_PEOPLE_ID = "google_people_id";
    }
    // ALMERO_ADDITIONS_END

    public static interface SkyEvent {
        public static final String CONTENT_ITEM_TYPE = "vnd.almero.cursor.item/lunar_event";
        /**
         * The type code lives in the generic data14 column, the same name as DataColumns.DATA14.
         * SOLAR_TYPE, LUNAR_TYPE and LEAP_TYPE are the three codes defined for it.
         */
        public static final String TYPE = "data14";

        public static final int SOLAR_TYPE = 0;
        public static final int LUNAR_TYPE = 1;
        public static final int LEAP_TYPE = 2;
    }

    /**
     * A class that implements this interface inherits DATA1 through DATA15. That is why
     * Facebook.DATA1 and Facebook.USER_ID name the same column.
     */
    public static interface DataColumns {
        public static final String DATA_VERSION = "data_version";
        public static final String RES_PACKAGE = "res_package";
        public static final String MIMETYPE = "mimetype";
        public static final String RAW_CONTACT_ID = "raw_contact_id";
        public static final String IS_PRIMARY = "is_primary";
        public static final String IS_SUPER_PRIMARY = "is_super_primary";
        public static final String DATA1 = "data1";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA2 = "data2";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA3 = "data3";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA4 = "data4";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA5 = "data5";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA6 = "data6";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA7 = "data7";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA8 = "data8";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA9 = "data9";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA10 = "data10";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA11 = "data11";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA12 = "data12";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA13 = "data13";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA14 = "data14";
        /**
         * Generic data column, the meaning is {@link #MIMETYPE} specific
         */
        public static final String DATA15 = "data15";
        /**
         * Generic column for use by sync adapters
         */
        public static final String SYNC1 = "data_sync1";
        /**
         * Generic column for use by sync adapters
         */
        public static final String SYNC2 = "data_sync2";
        /**
         * Generic column for use by sync adapters
         */
        public static final String SYNC3 = "data_sync3";
        /**
         * Generic column for use by sync adapters
         */
        public static final String SYNC4 = "data_sync4";
    }

    public static final class SkySearchHelper implements BaseColumns, SkySearchHelperColumns {
        public static final String CONTACT_ID = "contact_id";
        public static final String DISPLAY_NAME = "display_name";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "search_helper");
    }

    public static interface SkySearchHelperColumns {
        public static final String RAW_CONTACT_ID = "raw_contact_id";
        public static final String TIMES_SEARCHED = "times_searched";
        public static final String LAST_TIME_SEARCHED = "last_time_searched";
    }

    public static final class SkyContactsIntents {
        public static final String CATEGORY_CONTACTS = "almero.intent.category.CONTACTS";
        public static final String ACTION_PICK_AND_SELECT_SUBITEM = "com.almero.app.contacts.action.ACTION_PICK_AND_SELECT_SUBITEM";
        public static final String ACTION_VIEW_LIVE_CONTACT = "com.almero.app.contacts.action.ACTION_VIEW_LIVE_CONTACT";
        public static final String ACTION_VIEW_SECRET_CONTACT = "com.almero.app.contacts.action.ACTION_VIEW_SECRET_CONTACT";

        /**
         * Insert is an inner class, not a static one. Its fields can still be read as
         * SkyContactsIntents.Insert.PHOTO because each one is a compile-time String constant.
         * Before Java 16, adding a static field here that is not a constant would not compile.
         */
        public final class Insert {
            /**
             * The photo for the contact person.
             */
            public static final String PHOTO = "photo";
            /**
             * An account type in which to create a new contact.
             */
            public static final String ACCOUNT = "account";
            /*ALMERO_FACEBOOK_START*/
            public static final String FACEBOOK = "facebook";
            /*ALMERO_FACEBOOK_END*/
            /*TWITTER IS_START*/
            public static final String TWITTER = "twitter";
            /*TWITTER IS_END*/
            
            public static final String WEBSITE = "website";
            public static final String WEBSITE_TYPE = "website_type";
            /** me2DAY_START*/
            public static final String ME2DAY = "me2DAY";
            /** ME2DAY_END*/
            /** ALMERO_CONTACT_GROUPS_START **/
            public static final String GROUP_MEMBERSHIP = "group_membership";
            /** ALMERO_CONTACT_GROUPS_END **/
        }

        public static final class SkyUI {
            public static final String ADD_TO_EXISTING_CONTACT = "com.almero.app.contacts.action.ADD_TO_EXISTING_CONTACT";

            public static final String OVERWRITE_EXISTING_CONTACT = "com.almero.app.contacts.action.OVERWRITE_EXISTING_CONTACT";

            public static final String LIST_DEFAULT = "com.almero.app.contacts.action.LIST_DEFAULT";

            public static final String LIST_ACCOUNT_GROUP_ACTION = "com.almero.app.contacts.action.LIST_ACCOUNT_GROUP_ACTION";

            public static final String LIST_ACCOUNT_GROUP_MEMBER_ACTION = "com.almero.app.contacts.action.LIST_ACCOUNT_GROUP_MEMBER";

            public static final String SORT_GROUP_ACTION = "com.almero.app.contacts.action.SORT_GROUP";

            public static final String LIST_GROUP_ACTION = "com.almero.app.contacts.action.LIST_GROUP";

            public static final String LIST_CHECK_VIEW = "com.almero.app.contacts.action.LIST_CHECK_VIEW";


            public static final String LIST_GROUP_MEMBER_ACTION = "com.almero.app.contacts.action.LIST_GROUP_MEMBER";

            public static final String SPEED_DIAL_INSERT_ACTION = "com.almero.app.contacts.action.SPEED_DIAL_INSERT";
            
            public static final String SPEED_DIAL_INSERT_LISTTYPE_ACTION = "com.almero.app.contacts.action.SPEED_DIAL_INSERT_LISTTYPE";
           
            public static final String SPEED_DIAL_INSERT_TEMP_ACTION = "com.almero.app.contacts.action.SPEED_DIAL_INSERT_TEMP";

            public static final String SPEED_DIAL_ACTION = "com.almero.app.contacts.action.SPEED_DIAL";
            
            public static final String SPEED_DIAL_LISTTYPE_ACTION = "com.almero.app.contacts.action.SPEED_DIAL_LISTTYPE";

            public static final String SPEED_DIAL_INSERT_TEMP_LISTTYPE_ACTION = "com.almero.app.contacts.action.SPEED_DIAL_INSERT_TEMP_LISTTYPE";

            public static final String ACTION_SELECTION_PICKER_DELETE = "com.almero.app.contacts.action.SELECTION_PICKER_DELETE";

            public static final String ACTION_SELECTION_MULTI_PICKER = "com.almero.app.contacts.action.SELECTION_MULTI_PICKER";

            /**
             * String key for result of multi-pick
             */
            public static final String MULTI_PICK_RESULT_KEY = "pickedItems";

            /**
             * String key for result of multi-pick
             */
            public static final String SELECTION_MULTI_PICK_RESULT_KEY = "selectionpickedItems";

            /**
             * String key for multi-pick request mode. contact/group selection mode.
             */
            public static final String MULTI_PICK_REQ_MODE_KEY = "multicheck";

            /**
             * String key for multi-pick request. selection group name.
             */
            public static final String MULTI_PICK_REQ_SEARCH_GROUP_KEY = "searchByGroup";

            /**
             * String key for multi-pick request. check error max message.
             */
            public static final String MULTI_PICK_REQ_MAX_COUNT_KEY = "maxCount";

            /**
             * String key for multi-pick request. exclude group identity.
             */
            public static final String MULTI_PICK_REQ_EXCLUDE_GROUP_KEY = "excludeGroup";

            /**
             * String key for multi-pick result. contact identity.
             */
            public static final String MULTI_PICK_RES_CONTACT_ID_KEY = "contact_id";

            /**
             * String key for multi-pick result. email value.
             */
            public static final String MULTI_PICK_RES_EMAIL_VALUE_KEY = "email";

            /**
             * String key for multi-pick result. email identity.
             */
            public static final String MULTI_PICK_RES_EMAIL_ID_KEY = "email_id";

            /**
             * String key for multi-pick result. name identity.
             */
            public static final String MULTI_PICK_RES_NAME_KEY = "name";

            /**
             * String key for multi-pick result. phone value.
             */
            public static final String MULTI_PICK_RES_PHONE_VALUE_KEY = "phone";

            /**
             * String key for multi-pick result. phone identity.
             */
            public static final String MULTI_PICK_RES_PHONE_ID_KEY = "phone_id";

            /**
             * String key for multi-pick result. raw contact identity.
             */
            public static final String MULTI_PICK_RES_RAW_CONTACT_ID_KEY = "raw_contact_id";

            /**
             * String key for multi-pick result. type of data is email/phone.
             */
            public static final String MULTI_PICK_RES_IS_EMAIL_KEY = "isEmail";

            /**
             * String key for direct save request.
             */
            public static final String DIRECT_SAVE_REQ_KEY = "directSave";
            
            /**
             * String key for group id for detail view action
             */
            public static final String GROUP_ID_EXTRA_KEY = "com.almero.app.contacts.extra.GROUP_ID";
            
            /**
             * String key for account group id for detail view action
             */
            public static final String ACCOUNT_GROUP_ID_EXTRA_KEY = "com.almero.app.contacts.extra.ACCOUNT_GROUP_ID";
            
            /**
             * String key for account name for detail view action
             */
            public static final String ACCOUNT_NAME_EXTRA_KEY = "com.almero.app.contacts.extra.ACCOUNT_NAME";
            
            /**
             * String key for account type for detail view action
             */
            public static final String ACCOUNT_TYPE_EXTRA_KEY = "com.almero.app.contacts.extra.ACCOUNT_TYPE";
            
            public static final String GROUP_PICK_MODE_KEY = "com.almero.app.contacts.action.GROUP_PICK_MODE_KEY";

            /**
             * initially open to some tab
             */
            public static final String TAB_TO_OPEN = "tabToOpen";

            // Tab Status
            public static interface SkyTabState {
                /**
                 * Interface fields are implicitly public static final, so these bare declarations
                 * are constants like the rest.
                 */
                int DIAL = 0;
                int ALL = 1;
                int GROUPS = 2;
                int FAVORITES = 3;
            }

            /**
             * Action for selecting recipients.
             */
            public static final String SELECT_RECIPIENT_ACTION = "com.almero.app.contacts.action.SELECT_RECIPIENT";

            /**
             * MIME type for phone and email items.
             */
            public static final String PHONE_AND_EMAIL_TYPE = "vnd.almero.cursor.dir/phone_and_email";
        }
    }

    public final static class SkyQueryParams {
        /**
         * Indicates that the query should include results with some of the values missing.
         */
        public static final String INCLUDE_EMPTY_ITEM = "com.almero.app.contacts.action.INCLUDE_EMPTY_ITEM";

        /**
         * Indicates that the query should exclude results with keypad mapping.
         */
        public static final String EXCLUDE_KEYPAD_MAPPING_RESULT = "com.almero.app.contacts.action.EXCLUDE_KEYPAD_MAPPING_RESULT";

        // SECRET_ACCOUNT_CHECK_START
        /**
         * Indicates if secret account is included.
         *
         * This is just a query parameter.
         */
        public static final String SECRET_QUERY_MODE = "secret_account";
        /**
         * These are the values for the SECRET_QUERY_MODE query parameter, as in secret_account=2.
         * They are Strings because URI query parameters carry only text.
         */
        public static final String ONLY_SECRET = "1"; // "1" - secret only
        public static final String NORMAL_AND_SECRET = "2"; // "2" - include secret
        // SECRET_ACCOUNT_CHECK_END

        /**
         * Indicates that account selection should be applied to the query
         *
         * This is just a query parameter.
         */
        public static final String EXCLUDE_ACCOUNT = "com.almero.app.contacts.action.EXCLUDE_ACCOUNT";

        /**
         * Indicates that phone lookup additional actions
         *
         * This is just a query parameter.
         */
        public static final String INCLUDE_PHONE_LOOKUP = "com.almero.app.contacts.action.INCLUDE_PHONE_LOOKUP";

        /**
         * Indicates if Korean first order
         *
         * This is just a query parameter.
         */
        public static final String KOREAN_SORT = "com.almero.app.contacts.action.KOREAN_FIRST_ORDER";
    }

    public interface SkyImportantContacts extends BaseColumns {
        public static final Uri CONTENT_URI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "important_contacts");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/important-contact";
        
        public static final String CONTACT_ID = "contact_id";
        public static final String LOOKUP_KEY = "lookup";
        public static final String DATA_ID = "data_id";
        public static final String RAW_CONTACT_ID = "raw_contact_id";        
        public static final String DISPLAY_NAME = "display_name";
        public static final String PHOTO_ID = "photo_id";
        public static final String PHOTO_URI = "photo_uri";
        public static final String CONTACT_PRESENCE = "contact_presence";
        public static final String CONTACT_STATUS = "contact_status";
        public static final String PHONE_NUMBER = "phone_number";
        /**
         * These are the generic data columns. ContactsContract keeps a phone row's label in data3
         * and its type in data2, and these two names follow that layout.
         */
        public static final String PHONE_NUMBER_LABEL = "data3";
        public static final String PHONE_NUMBER_TYPE = "data2";
        public static final String SPEED_DIAL = "speed_dial";
        public static final String IMPORTANTS_COUNT = "importants_count";        
    }    

     /**
      * Facebook, Twitter and Me2Day share one layout: the user id sits in the generic data1
      * column. Only rows whose mimetype equals the class's CONTENT_ITEM_TYPE belong to each one.
      */
     public static final class Facebook implements BaseColumns, DataColumns {
         public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/facebook";
         public static final String USER_ID = "data1";
     }

     public static final class Twitter implements BaseColumns, DataColumns {
         public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/twitter";
         public static final String USER_ID = "data1";
     }

     public static final class Me2Day implements BaseColumns, DataColumns {
         public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/me2day";
         public static final String USER_ID = "data1";
     }
}
