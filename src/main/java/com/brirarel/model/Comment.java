/*
 * Holds seven strings fixed by the constructor, with no setters; getters exist for the user name,
 * the comment text, the posting time and the gender.
 */
package com.brirarel.model;

/**
 * One comment on a story, as read from the API.
 */
public class Comment {

    private String commentId;
    private String userId;
    private String userName;
    private String comment;
    private String commentedOn;
    private String profilePic;
    private String gender;

    /**
     * Arguments are stored as given, nulls included, in the order of the fields.
     */
    public Comment(String commentId, String userId, String userName, String comment, String commentedOn,
                   String profilePic, String gender) {
        this.commentId = commentId;
        this.userId = userId;
        this.userName = userName;
        this.comment = comment;
        this.commentedOn = commentedOn;
        this.profilePic = profilePic;
        this.gender = gender;
    }

    public String getUserName() {
        return userName;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentedOn() {
        return commentedOn;
    }

    public String getGender() {
        return gender;
    }
}
