/*
 * Holds one USIM group as an unchangeable pair of id and name, both set once by the constructor
 * and only read afterward.
 */
package com.almero.provider.skycontacts.impl;

import com.almero.provider.skycontacts.USIMGroupEntry;

public class USIMGroupEntryImpl implements USIMGroupEntry {
    private final int mId;
    private final String mName;

    public USIMGroupEntryImpl(int id, String name) {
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
}
