/*
 * Shows stories in a RecyclerView, with a native ad row mixed in at fixed spacing and one footer
 * row at the end. Positions are mapped by arithmetic: getItemViewType picks footer, ad or story,
 * and onBindViewHolder turns a story position back into a list index by subtracting the ad rows
 * before it, while ad positions index into nativeAds. Ads are on only after setAdsManager gets a
 * non-null manager, and their spacing comes from adInterval, so changing either reshapes every
 * position. Story rows start details, comments and likes through the hosting context, which must
 * be an Activity, and for some actions exactly MainActivity.
 */
package com.brirarel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.brirarel.CommentListActivity;
import com.brirarel.MainActivity;
import com.brirarel.MyApplication;
import com.brirarel.StoryDetailsActivity;
import com.brirarel.model.Story;
import com.brirarel.storage.ItemStore;
import com.brirarel.util.AppUtils;
import com.brirarel.util.NetworkUtils;
import com.root.bloglinkmaster.R;

import java.util.ArrayList;
import java.util.List;

public class StoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static String TAG = "StoryListAdapter";
    /**
     * The footer flags work as in the comment list. loadingHidden hides the animation and wins
     * over loadMoreEnabled, whose false value shows the reload button.
     */
    private boolean loadingHidden = false;
    private boolean loadMoreEnabled = true;
    /**
     * This must stay above one while ads are enabled, because positions are divided by it and
     * taken modulo it, and the story count by one less.
     */
    private int adInterval = 10;
    private boolean adsEnabled = false;
    private Context context;
    private LayoutInflater inflater;
    private List<Story> stories;
    /**
     * Ads in ad-row order: the ad row at position i uses index i / adInterval. Missing entries are
     * filled from adsManager during binding.
     */
    private List<NativeAd> nativeAds;
    /**
     * Only ever replaced by a non-null value. It is used only when nativeAds is too short for an
     * ad row.
     */
    private NativeAdsManager adsManager;

    public StoryListAdapter(Context context, List<Story> stories, List<NativeAd> nativeAds) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.stories = stories;
        this.nativeAds = nativeAds;
    }

    /**
     * Both the icon and the count are read from the Story, so this runs again after a like changes
     * it.
     */
    private void bindLikeState(StoryViewHolder holder, Story data) {
        holder.likeButton.setImageDrawable(ContextCompat.getDrawable(context,
                (data.isLiked()) ? R.drawable.ic_like_filled : R.drawable.ic_like));

        holder.likeCountText.setText(AppUtils.formatNumber(data.getLikeCount()));
    }

    private void bindCommentCount(StoryViewHolder holder, Story data) {
        holder.commentCountText.setText(AppUtils.formatNumber(data.getCommentCount()));
    }

    private void bindViewCount(StoryViewHolder holder, Story data) {
        holder.viewCountText.setText(AppUtils.formatNumber(data.getViewCount()));
    }

    /**
     * With 20 stories and adInterval 10, this gives 20 + 1 + 19 / 9 = 23 rows: stories at 0-8, an
     * ad at 9, stories at 10-18, an ad at 19, stories at 20-21 and the footer at 22.
     */
    @Override
    public int getItemCount() {
        // With no stories, only the footer is shown and there are no ad rows. Otherwise an ad row
        // follows every adInterval - 1 stories, except after the last story.
        return (stories != null && stories.size() != 0)
                ? (stories.size() + 1 + (adsEnabled ? (stories.size() - 1) / (adInterval - 1) : 0)) : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Type 0 is the footer. Its states are checked in order: hidden, then reload, then
        // loading.
        if (getItemViewType(i) == 0) {
            StoryLoadingViewHolder holder = (StoryLoadingViewHolder) viewHolder;
            if (loadingHidden) {
                holder.loadingImage.setVisibility(View.GONE);
            } else if (!loadMoreEnabled) {
                holder.loadingImage.setVisibility(View.GONE);
                holder.reloadImage.setVisibility(View.VISIBLE);

                holder.reloadImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a context whose class is exactly MainActivity gets refreshFragment.
                        // With any other context the tap does nothing.
                        if (context.getClass() == MainActivity.class) {
                            ((MainActivity) context).refreshFragment();
                        }
                    }
                });
                // Returning keeps the reload image visible. The other states fall through and hide
                // it.
                return;
            } else {
                Glide.with(context).load(R.drawable.loading_ripple).into(holder.loadingImage);
                holder.loadingImage.setVisibility(View.VISIBLE);
            }
            holder.reloadImage.setVisibility(View.GONE);
        } else if (getItemViewType(i) == 1) {
            final NativeAdViewHolder holder = (NativeAdViewHolder) viewHolder;
            // Clears the AdOptionsView added on an earlier bind of this recycled holder, so only
            // one is shown.
            holder.adChoicesContainer.removeAllViews();
            NativeAd ad;
            // With adInterval 10, the ad row at position 19 uses index 19 / 10 = 1. If the list
            // holds fewer than two ads, the manager's next ad is appended instead.
            if (nativeAds.size() > i / adInterval) {
                ad = nativeAds.get(i / adInterval);
            } else {
                ad = adsManager.nextNativeAd();
                nativeAds.add(ad);
            }

            // A null ad leaves the holder's text and button as they were; only the choices
            // container has been cleared.
            if (ad != null) {
                // Setting the Text
                holder.titleText.setText(ad.getAdvertiserName());
                holder.sponsoredText.setText(ad.getSponsoredTranslation());
                AdOptionsView adOptionsView = new AdOptionsView(context, ad, holder.adLayout);
                holder.adChoicesContainer.addView(adOptionsView, 0);
                holder.socialText.setText(ad.getAdSocialContext());
                holder.bodyText.setText(ad.getAdBodyText());
                holder.callToActionButton.setText(ad.getAdCallToAction());
                // INVISIBLE, not GONE, keeps the button's space in the layout.
                holder.callToActionButton.setVisibility(ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(holder.contentLayout);
                clickableViews.add(holder.iconView);
                clickableViews.add(holder.mediaView);
                clickableViews.add(holder.callToActionButton);

                // The content area, icon, media view and call-to-action button are passed as the
                // views that respond to clicks on the ad.
                ad.registerViewForInteraction(holder.itemView, holder.mediaView, holder.iconView, clickableViews);
            }
        } else {
            // Ad slots before this position shift the story index
            int position = (adsEnabled) ? (i - (i / adInterval)) : i;
            final StoryViewHolder holder = (StoryViewHolder) viewHolder;
            // With adInterval 10, position 12 has 12 / 10 = 1 ad row before it, so it maps to
            // story index 11.
            final Story data = stories.get(position);
            // Set on every bind, so a recycled row does not keep the colour of the story it showed
            // before.
            holder.itemLayout.setBackgroundColor(ContextCompat.getColor(context,
                    (!data.isViewed()) ? R.color.colorListUnread : R.color.colorListRead));
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StoryDetailsActivity.class)
                            .putExtra("cm_id", data.getCmId());

                    // Details open through MainActivity.launchWithAd with request code 777, the
                    // same code the comment screens use. From any other context class the tap does
                    // nothing.
                    if (context.getClass() == MainActivity.class) {
                        ((MainActivity) context).launchWithAd(intent, 777);
                    }
                }
            });

            holder.titleText.setText(data.getTitle());
            holder.postedOnText.setText(AppUtils.formatDate(data.getPostedAt()));
            holder.descriptionText.setText(data.getDescription());

            // An empty image name hides the picture. A non-empty name is appended to the upload
            // path and loaded with Glide.
            if (!data.getImage().equals("")) {
                // Clearing first stops a recycled row from showing the previous story's picture
                // until Glide finishes.
                holder.storyImage.setImageDrawable(null);
                holder.storyImage.setVisibility(View.VISIBLE);
                Glide.with(context).load("http://stories.example/upload/type_image/" + data.getImage()).into(holder.storyImage);
            } else {
                holder.storyImage.setVisibility(View.GONE);
            }

            holder.likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without connectivity the tap changes nothing, either locally or on the
                    // server call.
                    if (NetworkUtils.checkConnectivity(context)) {
                        // The value is worked out before the flag flips: "1" likes a story not yet
                        // liked, and "0" unlikes a liked one.
                        MyApplication.likeUnlikeComment(data.getCmId(), String.valueOf(!data.isLiked() ? 1 : 0));

                        if (!data.isLiked()) {
                            data.setLiked(true);
                            data.setLikeCount(data.getLikeCount() + 1);
                        } else {
                            data.setLiked(false);
                            data.setLikeCount(data.getLikeCount() - 1);
                        }
                        AppUtils.zoomImage(context, holder.likeButton);

                        // The new count and flag are saved in ItemStore under the story's cm_id.
                        // Then only the like views are rebound, not the whole row.
                        ItemStore.setValueAndFlag(data.getCmId(), data.getLikeCount(), data.isLiked());
                        bindLikeState(holder, data);
                    }
                }
            });

            // The comment button passes is_commenting as false, while tapping the count passes no
            // such extra. Both start CommentListActivity for a result with code 777, and both need
            // the context to be an Activity.
            holder.commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).startActivityForResult(new Intent(context, CommentListActivity.class)
                            .putExtra("cm_id", data.getCmId())
                            .putExtra("is_commenting", false), 777);
                }
            });

            holder.commentCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).startActivityForResult(new Intent(context, CommentListActivity.class)
                            .putExtra("cm_id", data.getCmId()), 777);
                }
            });

            bindLikeState(holder, data);
            bindCommentCount(holder, data);
            bindViewCount(holder, data);
        }
    }

    /**
     * A null manager turns ads off but keeps any earlier manager; a non-null one turns them on.
     * Either way, the item count and every position's type can change.
     */
    public void setAdsManager(NativeAdsManager adsManager) {
        if (adsManager != null) {
            this.adsManager = adsManager;
            adsEnabled = true;
        } else {
            adsEnabled = false;
        }
    }

    /**
     * Sets the flag that hides the footer animation. It is read on the footer's next bind.
     */
    public void setEndReached(boolean loadingHidden) {
        this.loadingHidden = loadingHidden;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer test comes first, so it wins when the last position also meets the ad rule.
        // With 18 stories and adInterval 10 the count is 20, and position 19 is the footer, not an
        // ad.
        if (position == getItemCount() - 1) {
            return 0;
        } else if (adsEnabled && ((position + 1) % adInterval) == 0) {
            return 1;
        }
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new StoryLoadingViewHolder(inflater.inflate(R.layout.item_loading_more_view, viewGroup, false));
        } else if (viewType == 1) {
            return new NativeAdViewHolder(inflater.inflate(R.layout.item_native_ad, viewGroup, false));
        }
        return new StoryViewHolder(inflater.inflate(R.layout.item_story_list_view, viewGroup, false));
    }

    /**
     * Passing false switches the footer to the reload button. isLoading returns this same flag.
     */
    public void setLoading(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public boolean isEndReached() {
        return loadingHidden;
    }

    /**
     * No range check is made here; the field's note gives the rule the value must keep. The new
     * value changes later counts and position lookups.
     */
    public void setAdInterval(int adInterval) {
        this.adInterval = adInterval;
    }

    public boolean isLoading() {
        return loadMoreEnabled;
    }

    /**
     * Looks up a story row's views once per holder, so binding does not search the layout again.
     */
    private class StoryViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        LinearLayout itemLayout;
        TextView titleText, postedOnText, descriptionText;
        ImageView storyImage;
        ImageButton likeButton, commentButton;
        TextView likeCountText, commentCountText, viewCountText;

        StoryViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.card_view);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.linear_main);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            postedOnText = (TextView) itemView.findViewById(R.id.txt_posted_on);
            descriptionText = (TextView) itemView.findViewById(R.id.txt_description);
            storyImage = (ImageView) itemView.findViewById(R.id.img_story);
            likeButton = (ImageButton) itemView.findViewById(R.id.btn_like);
            commentButton = (ImageButton) itemView.findViewById(R.id.btn_comment);
            likeCountText = (TextView) itemView.findViewById(R.id.txt_like_count);
            commentCountText = (TextView) itemView.findViewById(R.id.txt_comment_count);
            viewCountText = (TextView) itemView.findViewById(R.id.txt_view_count);
        }
    }

    private class StoryLoadingViewHolder extends RecyclerView.ViewHolder {
        ImageView loadingImage, reloadImage;

        StoryLoadingViewHolder(View itemView) {
            super(itemView);

            loadingImage = (ImageView) itemView.findViewById(R.id.img_loading);
            reloadImage = (ImageView) itemView.findViewById(R.id.img_reload);
        }
    }

    /**
     * adLayout is passed to the AdOptionsView, and contentLayout, the icon, the media view and the
     * button become the ad's clickable views.
     */
    private class NativeAdViewHolder extends RecyclerView.ViewHolder {
        private NativeAdLayout adLayout;
        private LinearLayout contentLayout;
        private TextView titleText;
        private TextView sponsoredText;
        private LinearLayout adChoicesContainer;
        private MediaView mediaView;
        private MediaView iconView;
        private TextView socialText;
        private TextView bodyText;
        private Button callToActionButton;

        NativeAdViewHolder(View itemView) {
            super(itemView);

            adLayout = (NativeAdLayout) itemView.findViewById(R.id.nativeAdLayout);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.linearMain);
            iconView = (MediaView) itemView.findViewById(R.id.native_ad_icon);
            titleText = (TextView) itemView.findViewById(R.id.native_ad_title);
            sponsoredText = (TextView) itemView.findViewById(R.id.native_ad_sponsored_label);
            adChoicesContainer = (LinearLayout) itemView.findViewById(R.id.ad_choices_container);
            mediaView = (MediaView) itemView.findViewById(R.id.native_ad_media);
            socialText = (TextView) itemView.findViewById(R.id.native_ad_social_context);
            bodyText = (TextView) itemView.findViewById(R.id.native_ad_body);
            callToActionButton = (Button) itemView.findViewById(R.id.native_ad_call_to_action);
        }
    }
}
