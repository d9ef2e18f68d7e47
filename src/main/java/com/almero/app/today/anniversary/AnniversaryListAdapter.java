/*
 * Supplies rows for a list of anniversary entries, held in an internal list that setItemList
 * replaces wholesale before it asks the attached view to redraw. Each getView call builds a row
 * with the entry's title and, if its description names one, a sticker. When the entry has a phone
 * number, the row also gets voice call, video call and message buttons. The call button's drawable
 * is chosen from airplane mode, the fixed operator constant, an HD voice setting, the telephony
 * service state and roaming. Each button starts an activity addressed to that number.
 */
package com.almero.app.today.anniversary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.today.DescriptionInfo;
import com.almero.app.today.R;
import com.almero.app.today.StickerInfo;
import com.almero.app.today.Utils;
import com.almero.providers.skysettings.SKYCallmode;

import java.util.ArrayList;

public class AnniversaryListAdapter extends BaseAdapter {
    final private static String TAG = "AnniversaryListAdapter";
    final private static boolean DEBUG = false;

    /**
     * The list is cleared and refilled in place rather than reassigned, so it is only ever empty
     * or filled by setItemList.
     */
    private ArrayList<Anniversary> mItems = new ArrayList<Anniversary>();
    private Context mContext;

    public AnniversaryListAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public int getCount() {
        return (mItems == null) ? 0 : mItems.size();
    }

    @Override
    public Object getItem(int position) {
        Object item;
        // Any exception from the lookup, such as a position outside 0..size-1, is swallowed and
        // null is returned instead.
        try {
            item = (Object) mItems.get(position);
        } catch (Exception e) {
            item = null;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot, not a particular anniversary, and
        // can point to a different entry after setItemList.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // A new row is inflated on every call and convertView is ignored, so visibility and
        // listeners always start from the layout's defaults.
        ViewGroup itemLayout = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.anniversary_item, parent, false);

        final TextView titleText = (TextView) itemLayout.findViewById(R.id.title);

        final TextView phoneNoText = (TextView) itemLayout.findViewById(R.id.phone_number);
        final View contactsButtonView = itemLayout.findViewById(R.id.anniversary_contacts_button_layout);

        final ImageView voiceCallButton = (ImageView)itemLayout.findViewById(R.id.voice_call_button);
        final ImageView videoCallButton = (ImageView)itemLayout.findViewById(R.id.video_call_button);
        final ImageView messageButton = (ImageView)itemLayout.findViewById(R.id.message_button);

        ImageView sticker = (ImageView) itemLayout.findViewById(R.id.anniversary_sticker);

        String title = mItems.get(position).getTitle();
        // A null or zero-length title falls back to the localized placeholder string.
        titleText.setText((title != null && title.length() > 0) ? title : mContext.getString(R.string.anniversary_no_title));

        int _ID =  mItems.get(position).getId();
        int type = mItems.get(position).getType();
        long startMillis = mItems.get(position).getStartMillis();
        long endMillis = mItems.get(position).getEndMillis();
        boolean allDay = mItems.get(position).isAllDay();

        String description = mItems.get(position).getDescription();
        DescriptionInfo descriptionInfo = new DescriptionInfo();

        // StickerInfo parses the raw description into descriptionInfo. A null sticker name hides
        // the sticker with GONE, so it takes no space in the row.
        StickerInfo.getInstance().getDescriptionInfo(description, descriptionInfo);

        String stickerResourceId = descriptionInfo.getSticker();
        if (stickerResourceId != null) {
            sticker.setBackgroundResource(StickerInfo.getInstance().getResID(stickerResourceId, false));
            sticker.setVisibility(View.VISIBLE);
        } else {
            sticker.setVisibility(View.GONE);
        }


        itemLayout.findViewById(R.id.contents_area);

        final String phoneNo = mItems.get(position).getPhoneNumber();
        // The contact buttons are wired and made visible only inside this branch. Without a
        // number, contactsButtonView keeps the visibility set in the layout.
        if (phoneNo != null) {
            phoneNoText.setText(phoneNo);
            phoneNoText.setVisibility(View.VISIBLE);

            final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            final ServiceStateListener serviceStateLinstener = new ServiceStateListener();
            // The listener is registered here and unregistered once both button drawables are
            // chosen. isInService below reads whatever state the listener holds at that moment.
            tm.listen(serviceStateLinstener, PhoneStateListener.LISTEN_SERVICE_STATE);

            final String operator = Utils.TARGET_OPERATOR;
            boolean isKtHdVoiceOn = false;
            // A missing HD voice setting is logged and treated as off; any nonzero value counts as
            // on.
            try {
                int ktHdVoiceOn = SKYCallmode.getInt(mContext.getContentResolver(), "kt_hd_voice_onoff");
                isKtHdVoiceOn = (ktHdVoiceOn != 0) ? true : false;
            } catch (Settings.SettingNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
            // Airplane mode comes first and selects the plain call drawable, whatever the operator
            // or HD voice setting.
            if (isAirPlaneMode(mContext)) {
                voiceCallButton.setBackgroundResource(R.drawable.contacts_anniversary_call_button_selector);
            } else if (operator.equals("SKT")) {
                if (isKtHdVoiceOn) {
                    voiceCallButton.setBackgroundResource(R.drawable.contacts_anniversary_skt_call_button_selector);
                } else {
                    voiceCallButton.setBackgroundResource(R.drawable.contacts_anniversary_call_button_selector);
                }
            } else if (operator.equals("KT")) {
                // The KT icon needs all three conditions: HD voice on, the listener reporting
                // in-service, and no roaming.
                if (isKtHdVoiceOn && serviceStateLinstener.isInService() && !tm.isNetworkRoaming()) {
                    voiceCallButton.setBackgroundResource(R.drawable.contacts_anniversary_kt_call_button_selector);
                } else {
                    voiceCallButton.setBackgroundResource(R.drawable.contacts_anniversary_call_button_selector);
                }
            } else {
                // Any other operator gets its own icon unless roaming, in which case the plain
                // icon is used.
                if (tm.isNetworkRoaming()) {
                    voiceCallButton.setBackgroundResource(R.drawable.contacts_anniversary_call_button_selector);
                } else {
                    voiceCallButton.setBackgroundResource(R.drawable.contacts_anniversary_lgu_call_button_selector);
                }
            }

            // The video drawable depends only on the operator. Any name other than SKT, KT or LGU+
            // falls back to the SKT drawable.
            if (operator.equals("SKT")) {
                videoCallButton.setBackgroundResource(R.drawable.contacts_anniversary_skt_video_call_button_selector);
            } else if (operator.equals("KT")) {
                videoCallButton.setBackgroundResource(R.drawable.contacts_anniversary_kt_video_call_button_selector);
            } else if (operator.equals("LGU+")) {
                videoCallButton.setBackgroundResource(R.drawable.contacts_anniversary_lgu_video_call_button_selector);
            } else {
                videoCallButton.setBackgroundResource(R.drawable.contacts_anniversary_skt_video_call_button_selector);
            }

            tm.listen(serviceStateLinstener, PhoneStateListener.LISTEN_NONE);

            voiceCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uri.fromParts puts the number into the scheme-specific part and encodes it.
                    // Characters such as '#' therefore stay part of the number instead of starting
                    // a fragment.
                    final Intent voiceCallIntent = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.fromParts("tel", phoneNo, null));
                    mContext.startActivity(voiceCallIntent);
                }
            });

            videoCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Intent videoCallIntent = new Intent("com.almero.action.VT_CALL", Uri.fromParts("tel", phoneNo, null));
                    mContext.startActivity(videoCallIntent);
                }
            });

            messageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // phoneNo is final and captured per row, so each row's buttons address that
                    // row's own number.
                    final Intent smsIntent = new Intent (Intent.ACTION_SENDTO, Uri.fromParts("smsto", phoneNo, null));
                    mContext.startActivity(smsIntent);
                }
            });

            contactsButtonView.setVisibility(View.VISIBLE);
        }

        return itemLayout;
    }

    /**
     * The caller's elements are copied into mItems, so later changes to the caller's list don't
     * reach the adapter. A null argument makes addAll throw.
     */
    public void setItemList(ArrayList<Anniversary> anniversaryList) {
        mItems.clear();
        mItems.addAll(anniversaryList);
        notifyDataSetChanged();
    }

    /**
     * Reads the global airplane-mode flag, where any nonzero value means on. A missing setting is
     * logged and treated as off.
     */
    private boolean isAirPlaneMode(Context context) {
        boolean bAirPlaneMode = false;
        try {
            int airplaneModeOn = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON);
            bAirPlaneMode = (airplaneModeOn != 0) ? true : false;
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }

        return bAirPlaneMode;
    }
}
