package com.almero.provider.skycontacts;

import java.util.ArrayList;

/**
 * One contact of the USIM phone book as USIMContactManageHelper hands it in and out. The id is 0
 * for an entry that is not stored yet. Phones and groups keep the order they were added in.
 */
public interface USIMContactEntry {
    public int getId();

    public String getName();
    public void setName(String name);

    public ArrayList<String> getPhoneList();
    public void addPhoneNumber(String number);

    public ArrayList<String> getGroupList();
    public void addGroupID(String groupId);

    public String getEmail();
    public void setEmail(String email);
}
