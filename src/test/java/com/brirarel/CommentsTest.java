/*
 * Drives the comment list against the local backend: paging, the rules of the comment input, a
 * posted comment shown first, the new count handed back to the details screen, and the empty
 * message.
 */
package com.brirarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.root.bloglinkmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends BackendTest {

    @Before
    public void logIn() throws Exception {
        Jobs.login("Asha", "female");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void commentsPageAndAPostedCommentShowsFirstAndItsCountReachesTheDetails() throws Exception {
        // With one comment per page, the list grows by one row per page, from 2 rows to 3 after
        // the scroll.
        backend.config.put("page_limit", 1);
        StoryDetailsActivity details = Jobs.open(StoryDetailsActivity.class, new Intent().putExtra("cm_id", "7"));
        Jobs.waitFor(() -> text(details, R.id.txt_comment_count).equals("2"));
        details.findViewById(R.id.btn_comment).performClick();
        // The intent is peeked before follow consumes it, because receiveResult below needs that
        // exact intent to match the request.
        Intent opened = shadowOf(details).peekNextStartedActivity();
        CommentListActivity comments = (CommentListActivity) Jobs.follow(details);
        RecyclerView list = comments.findViewById(R.id.commentListView);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The first scroll listener is read from RecyclerView's private field and told that
        // scrolling stopped, which is what loads the next page.
        List<RecyclerView.OnScrollListener> scroll = ReflectionHelpers.getField(list, "mScrollListeners");
        scroll.get(0).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
        Jobs.waitFor(() -> list.getAdapter().getItemCount() == 3);

        EditText input = comments.findViewById(R.id.edit_comment);
        // The send icon stays disabled for empty and whitespace-only text and is enabled once text
        // remains after trimming.
        assertFalse(comments.findViewById(R.id.img_add_comment).isClickable());
        input.setText("   ");
        assertFalse(comments.findViewById(R.id.img_add_comment).isClickable());
        input.setText(" Nice one ");
        assertTrue(comments.findViewById(R.id.img_add_comment).isClickable());
        comments.findViewById(R.id.img_add_comment).performClick();
        // The new comment is checked at child 0 with its spaces trimmed. The name shown is the
        // first and last name that Jobs.login sent.
        Jobs.waitFor(() -> list.getChildCount() > 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.txt_comment)).getText().toString().equals("Nice one"));
        assertEquals("Asha Tester", ((TextView) list.getChildAt(0).findViewById(R.id.txt_user_name)).getText().toString());
        assertEquals("", input.getText().toString());

        comments.onBackPressed();
        // Robolectric does not deliver results by itself, so the result set by the comment screen
        // on back is passed to the details screen by hand. The count goes from 2 to 3.
        shadowOf(details).receiveResult(opened, shadowOf(comments).getResultCode(), shadowOf(comments).getResultIntent());
        assertEquals("3", text(details, R.id.txt_comment_count));
    }

    @Test
    public void anEmptyListSaysNoCommentsFound() {
        // Story 1 is expected to have no comments on the backend.
        CommentListActivity comments = Jobs.open(CommentListActivity.class, new Intent().putExtra("cm_id", "1"));
        Jobs.waitFor(() -> comments.findViewById(R.id.txt_no_data_message) != null);
        assertEquals(comments.getString(R.string.no_comments_found), text(comments, R.id.txt_no_data_message));
    }
}
