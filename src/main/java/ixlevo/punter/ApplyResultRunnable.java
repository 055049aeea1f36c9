/*
 * Applies a finished request's result to the activity screen reached through outer.activity. Code
 * 9001 only refreshes the drawer: it shows the stored username and starts a background thread that
 * loads the avatar. Any other code switches the screen from the main list to the result list and
 * hides the progress bars. It then stores the results in ICA and in the activity, sets isGroup and
 * reloads the friends adapter. Every step touches views, so run() must execute on the UI thread.
 */
package ixlevo.punter;

import android.util.Log;
import android.view.View;

import java.util.ArrayList;

final class ApplyResultRunnable implements Runnable {
    /**
     * Kept as a raw list and handed as the same reference to both ICA and activity.searchResults.
     */
    private final ArrayList results;
    private final int resultCode;
    final RequestHandler outer;

    ApplyResultRunnable(RequestHandler outerInstance, int resultCode, ArrayList results) {
        this.outer = outerInstance;
        this.resultCode = resultCode;
        this.results = results;
    }

    @Override
    public final void run() {
        // Every code except 9001 is handled as a list result, so both 7000 and 7001 take this
        // branch.
        if (this.resultCode != 9001) {
            // friends list (friends search results)
            if (this.outer.activity.mainList.getVisibility() == View.VISIBLE) {
                // The result list takes the place of the main list and its header, so those two
                // are hidden.
                this.outer.activity.mainList.setVisibility(View.GONE);
            }
            if (this.outer.activity.headerLayout.getVisibility() == View.VISIBLE) {
                this.outer.activity.headerLayout.setVisibility(View.GONE);
            }
            if (this.outer.activity.resultList.getVisibility() == View.GONE) {
                this.outer.activity.resultList.setVisibility(View.VISIBLE);
            }
            // The empty view is hidden as well, because it would otherwise cover the freshly
            // filled result list.
            if (this.outer.activity.emptyContainer.getVisibility() == View.VISIBLE) {
                this.outer.activity.emptyContainer.setVisibility(View.GONE);
            }
            Log.e(this.outer.activity.logTag, "NE ZALUPILO USERNAME " + this.resultCode);
            this.outer.activity.loadingBar.setVisibility(View.GONE);
            this.outer.activity.progressBar.setVisibility(View.GONE);
            // The data and isGroup are set before the adapter reloads, so the reload and
            // notifyDataSetChanged see the new rows.
            this.outer.activity.appInstance.setFriendsList(this.results);
            this.outer.activity.searchResults = this.results;
            // True only for 7001; for example, a result with code 7000 leaves isGroup false.
            this.outer.activity.isGroup = this.resultCode == 7001;
            this.outer.activity.friendsAdapter.reloadData();
            this.outer.activity.friendsAdapter.notifyDataSetChanged();

        } else {
            // The profile result leaves the lists and progress bars as they are and updates only
            // the name and avatar.
            this.outer.activity.usernameView.setText(this.outer.activity.session.getUsername());
            ThumbnailLoader thumbnailLoader = new ThumbnailLoader(this.outer.activity, this.outer.activity.session.getAvatar());
            // A plain thread keeps the image load off the UI thread.
            new Thread(thumbnailLoader).start();
            Log.e(this.outer.activity.logTag, "SCUKO ZALUPILO USERNAME " + this.resultCode + " " + this.outer.activity.session.getUsername());
        }
    }
}
