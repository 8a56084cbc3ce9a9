/*
 * A mutable holder for one story. The constructor sets the text fields, the image size and the
 * starting counts. Later, only the like, comment and view counts and the liked and viewed flags
 * can change, through setters. No value is checked, so negative counts or null strings are kept as
 * passed.
 */
package com.brirarel.model;

/**
 * One story of the feed, as read from the API. The counts and flags can be updated locally.
 */
public class Story {

    private String cmId;
    private String cmTypeId;
    private String title;
    private String link;
    private String slug;
    private String postedAt;
    private String updatedAt;
    private String description;
    private String image;
    private int width;
    private int height;
    private int likeCount;
    private int commentCount;
    private int viewCount;
    private boolean liked;
    private boolean viewed;

    /**
     * Parameter names differ from the fields they fill: name goes to title and createdAt goes to
     * postedAt. Callers must pass arguments by position as listed here.
     */
    public Story(String cmId, String cmTypeId, String name, String link, String slug, String createdAt,
                 String updatedAt, String description, String image, int width, int height,
                 int likeCount, int commentCount, int viewCount, boolean liked, boolean viewed) {
        this.cmId = cmId;
        this.cmTypeId = cmTypeId;
        this.title = name;
        this.link = link;
        this.slug = slug;
        this.postedAt = createdAt;
        this.updatedAt = updatedAt;
        this.description = description;
        this.image = image;
        this.width = width;
        this.height = height;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.viewCount = viewCount;
        this.liked = liked;
        this.viewed = viewed;
    }

    public String getCmId() {
        return cmId;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getSlug() {
        return slug;
    }

    public String getPostedAt() {
        return postedAt;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * The setters only overwrite their own value and derive nothing from another, so liking a
     * story must set both liked and likeCount.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public boolean isViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
