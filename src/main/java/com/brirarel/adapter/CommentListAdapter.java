/*
 * Shows a list of comments in a RecyclerView, followed by one extra footer row that holds a
 * loading animation, a reload button or nothing. The footer sits at position comments.size(), so
 * getItemCount, getItemViewType and onCreateViewHolder all count one row more than the list holds.
 * Two flags set from outside, loadingHidden and loadMoreEnabled, are read only when the footer is
 * bound, so a change shows on the footer's next bind. Tapping reload asks the hosting
 * CommentListActivity to reload its comments.
 */
package com.brirarel.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brirarel.CommentListActivity;
import com.brirarel.model.Comment;
import com.brirarel.library.MyCircleImageView;
import com.brirarel.util.AppUtils;
import com.root.bloglinkmaster.R;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "CommentListAdapter";
    /**
     * When true, the footer hides its loading image. It is checked before loadMoreEnabled, so it
     * wins when both are set. It is set by setAllLoaded and read by isAllLoaded.
     */
    private boolean loadingHidden = false;
    /**
     * When false, and loadingHidden is false, the footer shows the reload image instead of the
     * loading animation.
     */
    private boolean loadMoreEnabled = true;
    private Context context;
    /**
     * Kept by reference, so the caller's later edits to this list change which comment each
     * position maps to.
     */
    private List<Comment> comments;

    public CommentListAdapter(Context context, List<Comment> comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        // The extra row is the footer. With an empty list the count is 1 and position 0 is the
        // footer.
        return comments.size() + 1;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof CommentViewHolder) {
            CommentViewHolder holder = (CommentViewHolder) viewHolder;
            // Comment rows use the adapter position directly as the list index, because the footer
            // is the only other row and it comes last.
            final Comment comment = comments.get(i);
            holder.userName.setText(comment.getUserName());
            holder.comment.setText(comment.getComment());
            holder.commentedOn.setText(AppUtils.timeAgo(context, comment.getCommentedOn()));
            // Any gender other than exactly "male" gets the female drawable.
            if (comment.getGender().equals("male")) {
                holder.userImage.setImageResource(R.drawable.user_male);
            } else {
                holder.userImage.setImageResource(R.drawable.user_female);
            }
        } else {
            // The footer has three states, checked in this order: hidden, reload, loading.
            CommentLoadingViewHolder holder = (CommentLoadingViewHolder) viewHolder;
            if (loadingHidden) {
                holder.loadingImage.setVisibility(View.GONE);
            } else if (!loadMoreEnabled) {
                holder.loadingImage.setVisibility(View.GONE);
                holder.reloadImage.setVisibility(View.VISIBLE);

                holder.reloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The exact class is compared, so a subclass of CommentListActivity used
                        // as the context would not reload.
                        if (context.getClass() == CommentListActivity.class) {
                            ((CommentListActivity) context).reloadComments();
                        }
                    }
                });
                // Returning here keeps reloadImage visible. The other two branches fall through
                // and hide it.
                return;
            } else {
                Glide.with(context).load(R.drawable.loading_ripple).into(holder.loadingImage);
                holder.loadingImage.setVisibility(View.VISIBLE);
            }
            holder.reloadImage.setVisibility(View.GONE);
        }
    }

    public void setAllLoaded(boolean loadingHidden) {
        this.loadingHidden = loadingHidden;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the footer and occurs only at position comments.size(). Every other position
        // is type 0, a comment.
        return (position == comments.size()) ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 1) {
            View itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.item_loading_more_view, viewGroup, false);

            return new CommentLoadingViewHolder(itemView);
        }

        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_comment_list_view, viewGroup, false);

        return new CommentViewHolder(itemView);
    }

    /**
     * Passing false switches the footer to the reload button on its next bind. isLoading returns
     * this same flag.
     */
    public void setLoading(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isAllLoaded() {
        return loadingHidden;
    }

    public boolean isLoading() {
        return loadMoreEnabled;
    }

    private class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView userName, comment, commentedOn;
        MyCircleImageView userImage;

        CommentViewHolder(View itemView) {
            super(itemView);

            userName = (TextView) itemView.findViewById(R.id.txt_user_name);
            comment = (TextView) itemView.findViewById(R.id.txt_comment);
            commentedOn = (TextView) itemView.findViewById(R.id.txt_commented_on);
            userImage = (MyCircleImageView) itemView.findViewById(R.id.img_user);
        }
    }

    private class CommentLoadingViewHolder extends RecyclerView.ViewHolder {
        ImageView loadingImage, reloadImage;

        CommentLoadingViewHolder(View itemView) {
            super(itemView);

            loadingImage = (ImageView) itemView.findViewById(R.id.img_loading);
            reloadImage = (ImageView) itemView.findViewById(R.id.img_reload);
        }
    }
}
