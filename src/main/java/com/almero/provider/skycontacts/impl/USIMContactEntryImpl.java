/*
 * Collects one USIM contact: a fixed id, a changeable name and e-mail, and growing lists of phone
 * numbers and group ids that callers append to one at a time.
 */
package com.almero.provider.skycontacts.impl;

import com.almero.provider.skycontacts.USIMContactEntry;

import java.util.ArrayList;

public class USIMContactEntryImpl implements USIMContactEntry {
    private final int mId;
    private String mName;
    /**
     * Stays null until setEmail is called.
     */
    private String mEmail;
    /**
     * Both lists are created once and never replaced, and the getters hand out these same lists,
     * so a caller's changes to them show here; adds keep insertion order and duplicates.
     */
    private final ArrayList<String> mPhoneList = new ArrayList<String>();
    private final ArrayList<String> mGroupList = new ArrayList<String>();

    public USIMContactEntryImpl(int id, String name) {
        mId = id;
        mName = name;
    }

    @Override
    public int getId() {
        return mId;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    @Override
    public ArrayList<String> getPhoneList() {
        return mPhoneList;
    }

    @Override
    public void addPhoneNumber(String number) {
        mPhoneList.add(number);
    }

    @Override
    public ArrayList<String> getGroupList() {
        return mGroupList;
    }

    @Override
    public void addGroupID(String groupId) {
        mGroupList.add(groupId);
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public void setEmail(String email) {
        mEmail = email;
    }
}
