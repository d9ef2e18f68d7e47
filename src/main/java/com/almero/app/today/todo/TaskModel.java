package com.almero.app.today.todo;

import com.google.api.services.tasks.model.Task;

import java.util.ArrayList;

/**
 * One to-do entry. The first group of fields follows the Google Tasks task resource, and the
 * second group holds values used only inside the app.
 */
public class TaskModel {

    // To Do 데이터 관련
    //// google tasks api 
    private String mDbId = null;
    private String mKind = null;
    private String mId = null;
    private String mEtag = null;
    private String mTitle = null;
    /**
     * Zero until a value is set.
     */
    private long mUpdated = 0;
    private String mSelfLink = null;
    private String mParent = null;
    private String mPosition = null;
    private String mNotes = null;
    /**
     * Defaults to not done. The adapter treats a task as completed only when this equals
     * "completed" exactly.
     */
    private String mStatus = "needsAction";
    /**
     * -1 means no due date. The adapter then hides the D-day tag and works out its day count from
     * the completion time instead.
     */
    private long mDue = -1;
    /**
     * Completion time in milliseconds, or 0 when not completed. The adapter writes
     * currentTimeMillis when checked and 0 when unchecked.
     */
    private long mCompleted = 0;
    private boolean mDeleted = false;
    private boolean mHidden = false;

    // 앱 자체처리용 컬럼
    private String mListId = null;
    /**
     * Any value other than 0 makes the adapter show an unfinished task in the important color.
     * Completed tasks look the same at every priority.
     */
    private int mPriority = 0;
    private int mAlarmState = 2;
    private long mAlarmMinutes = -1;
    private String mAccountType;
    private String mAccountName;
    /**
     * Starts as an empty list rather than null. setLinks replaces it with whatever reference is
     * passed, including null.
     */
    private ArrayList<Task.Links> links = new ArrayList<Task.Links>();

    
    /**
     * @return the mDbId
     */
    public String getDbId() {
        return mDbId;
    }

    /**
     * @param mDbId the mDbId to set
     */
    public void setDbId(String mDbId) {
        this.mDbId = mDbId;
    }

    /**
     * @return the mKind
     */
    public String getKind() {
        return mKind;
    }

    /**
     * @param mKind the mKind to set
     */
    public void setKind(String mKind) {
        this.mKind = mKind;
    }

    /**
     * @return the mId
     */
    public String getId() {
        return mId;
    }

    /**
     * @param mId the mId to set
     */
    public void setId(String mId) {
        this.mId = mId;
    }

    /**
     * @return the mEtag
     */
    public String getEtag() {
        return mEtag;
    }

    /**
     * @param mEtag the mEtag to set
     */
    public void setEtag(String mEtag) {
        this.mEtag = mEtag;
    }

    /**
     * @return the mTitle
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @param mTitle the mTitle to set
     */
    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    /**
     * @return the mUpdated
     */
    public long getUpdated() {
        return mUpdated;
    }

    /**
     * @param mUpdated the mUpdated to set
     */
    public void setUpdated(long mUpdated) {
        this.mUpdated = mUpdated;
    }

    /**
     * @return the mSelfLink
     */
    public String getSelfLink() {
        return mSelfLink;
    }

    /**
     * @param mSelfLink the mSelfLink to set
     */
    public void setSelfLink(String mSelfLink) {
        this.mSelfLink = mSelfLink;
    }

    /**
     * @return the mParent
     */
    public String getParent() {
        return mParent;
    }

    /**
     * @param mParent the mParent to set
     */
    public void setParent(String mParent) {
        this.mParent = mParent;
    }

    /**
     * @return the mPosition
     */
    public String getPosition() {
        return mPosition;
    }

    /**
     * @param mPosition the mPosition to set
     */
    public void setPosition(String mPosition) {
        this.mPosition = mPosition;
    }

    /**
     * @return the mNotes
     */
    public String getNotes() {
        return mNotes;
    }

    /**
     * @param mNotes the mNotes to set
     */
    public void setNotes(String mNotes) {
        this.mNotes = mNotes;
    }

    /**
     * @return the mStatus
     */
    public String getStatus() {
        return mStatus;
    }

    /**
     * @param mStatus the mStatus to set
     */
    public void setStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * @return the mDue
     */
    public long getDue() {
        return mDue;
    }

    /**
     * @param mDue the mDue to set
     */
    public void setDue(long mDue) {
        this.mDue = mDue;
    }

    /**
     * @return the mCompleted
     */
    public long getCompleted() {
        return mCompleted;
    }

    /**
     * @param mCompleted the mCompleted to set
     */
    public void setCompleted(long mCompleted) {
        this.mCompleted = mCompleted;
    }

    /**
     * @return the mDeleted
     */
    public boolean isDeleted() {
        return mDeleted;
    }

    /**
     * @param mDeleted the mDeleted to set
     */
    public void setDeleted(boolean mDeleted) {
        this.mDeleted = mDeleted;
    }

    /**
     * @return the mHidden
     */
    public boolean isHidden() {
        return mHidden;
    }

    /**
     * @param mHidden the mHidden to set
     */
    public void setHidden(boolean mHidden) {
        this.mHidden = mHidden;
    }

    /**
     * @return the mListId
     */
    public String getListId() {
        return mListId;
    }

    /**
     * @param mListId the mListId to set
     */
    public void setListId(String mListId) {
        this.mListId = mListId;
    }

    /**
     * @return the mPriority
     */
    public int getPriority() {
        return mPriority;
    }

    /**
     * @param mPriority the mPriority to set
     */
    public void setPriority(int mPriority) {
        this.mPriority = mPriority;
    }

    /**
     * @return the mAlarmState
     */
    public int getAlarmState() {
        return mAlarmState;
    }

    /**
     * @param mAlarmState the mAlarmState to set
     */
    public void setAlarmState(int mAlarmState) {
        this.mAlarmState = mAlarmState;
    }

    /**
     * @return the mAlarmMinutes
     */
    public long getAlarmMinutes() {
        return mAlarmMinutes;
    }

    /**
     * @param mAlarmMinutes the mAlarmMinutes to set
     */
    public void setAlarmMinutes(long mAlarmMinutes) {
        this.mAlarmMinutes = mAlarmMinutes;
    }

    /**
     * @return the mAccountType
     */
    public String getAccountType() {
        return mAccountType;
    }

    /**
     * @param mAccountType the mAccountType to set
     */
    public void setAccountType(String mAccountType) {
        this.mAccountType = mAccountType;
    }

    /**
     * @return the mAccountName
     */
    public String getAccountName() {
        return mAccountName;
    }

    /**
     * @param mAccountName the mAccountName to set
     */
    public void setAccountName(String mAccountName) {
        this.mAccountName = mAccountName;
    }

    /**
     * @return the links
     */
    public ArrayList<Task.Links> getLinks() {
        // Returns the stored list itself, so changes made by the caller change this model.
        return links;
    }

    /**
     * @param links the links to set
     */
    public void setLinks(ArrayList<Task.Links> links) {
        // Stores the caller's list without copying it, so later changes to that list show up here.
        this.links = links;
    }    
}
