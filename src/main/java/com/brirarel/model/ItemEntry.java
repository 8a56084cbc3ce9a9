package com.brirarel.model;

/**
 * A locally cached state of one story, keyed by its cm_id. ItemStore writes the like count to
 * value, the comment count to max, the view count to loop, the liked flag to canDecrement and the
 * viewed flag to activeOnly; the getters read them back under the story names.
 */
public class ItemEntry {

    private String key;
    private Integer value;
    private Integer max;
    private Integer loop;
    private Boolean canDecrement;
    private Boolean activeOnly;

    public ItemEntry(String key, Integer value, Integer max, Integer loop, Boolean canDecrement, Boolean activeOnly) {
        this.key = key;
        this.value = value;
        this.max = max;
        this.loop = loop;
        this.canDecrement = canDecrement;
        this.activeOnly = activeOnly;
    }

    public String getKey() {
        return key;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public void setMax(Integer max) {
        this.max = max;
    }

    public void setLoop(Integer loop) {
        this.loop = loop;
    }

    public void setCanDecrement(Boolean canDecrement) {
        this.canDecrement = canDecrement;
    }

    public void setActiveOnly(Boolean activeOnly) {
        this.activeOnly = activeOnly;
    }

    public Integer getLikeCount() {
        return value;
    }

    public Integer getCommentCount() {
        return max;
    }

    public Integer getViewCount() {
        return loop;
    }

    public Boolean isLiked() {
        return canDecrement;
    }

    public Boolean isViewed() {
        return activeOnly;
    }
}
