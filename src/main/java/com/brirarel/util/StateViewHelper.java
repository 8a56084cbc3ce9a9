/*
 * Replaces the contents of a LinearLayout with one of three inflated placeholder views: a loading
 * animation, a load-failed view with a retry button, or a no-data message. The container is then
 * made visible. The shorter overloads pass null for the retry listener and the message. The
 * context is cast to Activity to reach its layout inflater, so it must be an Activity.
 */
package com.brirarel.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.root.bloglinkmaster.R;

public class StateViewHelper {
	
	/**
	 * State codes checked by showState: 0 for loading, 1 for failed, -1 for no data. Any other
	 * value leaves the container empty but visible.
	 */
	public static int stateLoading = 0;
	public static int stateLoadingFailed = 1;
	public static int stateNoData = -1;
	
	public static void showState(Context mContext, LinearLayout containerLayout, int state) {
		showState( mContext, containerLayout, state, null, null );
	}
	
	public static void showState(Context mContext, LinearLayout containerLayout, int state, OnClickListener clickListener) {
		showState( mContext, containerLayout, state, clickListener, null );
	}
	
	public static void showState(Context mContext, LinearLayout containerLayout, int state, OnClickListener clickListener, String errorMessage) {
		
		// Clearing first keeps a single state view in the container across repeated calls.
		containerLayout.removeAllViews();
		
		View stateView = null;
		if ( state == stateLoading ) {
			
			// Inflated with the container as parent but not attached, so its layout params are
			// resolved for the container before addView.
			stateView = ((Activity) mContext).getLayoutInflater().inflate( R.layout.tips_loading, containerLayout, false );
			
			ImageView mImgView = (ImageView) stateView.findViewById( R.id.img_loading );
			
			// Glide loads the drawable by resource id into the image, tied to mContext.
			com.bumptech.glide.Glide.with( mContext )
				.load( Integer.valueOf( R.drawable.loading_ripple ) )
				.into( mImgView );
			
			containerLayout.addView( stateView );
			
		} else if ( state == stateLoadingFailed ) {
			
			stateView = ((Activity) mContext).getLayoutInflater().inflate( R.layout.tips_loading_failed, containerLayout, false );
			
			Button mBtnTryAgain = (Button) stateView.findViewById( R.id.btn_retry );
			
			// Without a listener the retry button still shows but does nothing.
			if ( clickListener != null ) {
				mBtnTryAgain.setOnClickListener( clickListener );
			}
			
			containerLayout.addView( stateView );
			
		} else if ( state == stateNoData ) {
			
			stateView = ((Activity) mContext).getLayoutInflater().inflate( R.layout.tips_no_data, containerLayout, false );
			
			TextView txtNoDataMsg = (TextView) stateView.findViewById( R.id.txt_no_data_message );
			// A null message falls back to the no_data_found string.
			txtNoDataMsg.setText( errorMessage == null ? mContext.getString( R.string.no_data_found ) : errorMessage );
			
			containerLayout.addView( stateView );
			
		}
		
		// Made visible for every state, including an unknown one.
		containerLayout.setVisibility( View.VISIBLE );
	}

}
