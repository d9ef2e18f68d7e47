/*
 * Holds the three results that StickerInfo.getDescriptionInfo parses out of one description
 * string: the first sticker tag, the anniversary flag and the remaining text.
 */
package com.almero.app.today;

public class DescriptionInfo {
    
    private String sticker = null; //sticker (icon image tag)
    private boolean isAnniversary = false; //anniversary
    private String description = null; //description(icon tag 를 제외한 나머지)
    
    /**
     * Starts empty, with a null sticker and description and anniversary false. getDescriptionInfo
     * never resets these fields, so pass a fresh instance for each parse.
     */
    public DescriptionInfo(){
        sticker = null;
        isAnniversary = false;
        description = null;
    }
    
    public void setSticker(String sticker){
        this.sticker = sticker;
    }
    
    public String getSticker(){
        return this.sticker;
    }
    
    public void setAnniversary(boolean anni){
        this.isAnniversary = anni;
    }
    
    public boolean getAnniversary(){
        return this.isAnniversary;
    }
    
    public void setDescription(String description){
        this.description = description;
    }
    
    public String getDescription(){
        return this.description;
    }
    
}
