package com.almero.provider.skycontacts;

/**
 * One group of the USIM phone book. The id is 0 for a group that is not stored yet.
 */
public interface USIMGroupEntry {
    public int getId();
    public String getName();
}
