/*
 * Main screen holding the drawer, the toolbar search, the media list, the friends or groups result
 * list, the shared player view and the ads. Drawer labels, the search view and the menu call the
 * request methods. Each request method first checks for an access token and opens WebActivity if
 * there is none. Otherwise it resets the song offset, records the request code in playRequestCode
 * or lastRequestCode depending on whether the downloader's retry type is 10001, and calls
 * requestPage. requestPage posts the work to the handler. Responses come back through the
 * RequestHandler that onCreate registers with the downloader and that finish and onDestroy remove
 * again. Connection changes arrive through setFlags and set the offline flag that requestPage
 * checks.
 */
package ixlevo.punter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.listener.ResultListener;
import com.listener.StateListener;
import com.downloader.AudioTrack;
import com.downloader.Friend;
import com.downloader.VideoDownloader;
import com.downloader.VideoItem;
import com.downloader.XmlResponseGetter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.utils.PlayerView;

import java.util.ArrayList;

public class ICActivity extends AppCompatActivity implements StateListener {
    int retryDelay;
    String currentUrl;
    /**
     * Holds the runtime class name and is used as the tag for every log call here.
     */
    final String logTag;
    private boolean connected;
    AppPreferences session;
    ImageView coverImage;
    TextView usernameView;
    RelativeLayout drawerContent;
    DrawerLayout drawerLayout;
    /**
     * When true, the next requestPage aborts the downloader's running request first and then
     * clears the flag.
     */
    boolean pendingRefresh;
    /**
     * Set and cleared only by setFlags; while true, requestPage checks the real network state
     * before it sends anything.
     */
    boolean offline;
    ProgressBar progressBar;
    ProgressBar loadingBar;
    com.ui.FriendsAdapter friendsAdapter;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    Context context;
    ArrayList<AudioTrack> playlistItems; // current media items.
    ArrayList<VideoItem> videoItems;
    /**
     * Taken from ICA's friends list in onCreate and replaced by ApplyResultRunnable when a list
     * result arrives.
     */
    ArrayList<Friend> searchResults;
    private NotificationListener notificationReceiver;
    /**
     * View id that the header is laid out below in onCreate.
     */
    public final int anchorId;
    ICA appInstance;
    /**
     * True from onResume until onPause; it starts true, so it already holds before the first
     * resume.
     */
    private boolean resumed = true;
    private RelativeLayout contentContainer;
    private RelativeLayout playerContainer;
    PlayerView player;
    BaseAdapter mainAdapter; // main media items list adapter
    ListView mainList; // main media items list view
    int listMode;
    Button footerButton; // footer load more button
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Last request code sent while the retry type is 10001 (5000, 5001, 8000 or 8001).
     */
    int playRequestCode = 0;
    int lastPage;
    /**
     * Last request code sent in the other retry type (6000 or 6002).
     */
    int lastRequestCode = 0;
    ListView resultList;
    TextView statusText;
    Handler handler;
    com.downloader.XmlResponseGetter downloader;
    private Button actionButton;
    private Button dialogButton;
    RelativeLayout emptyContainer;
    private TextView popularLabel;
    private TextView favoritesLabel;
    private TextView historyLabel;
    private TextView newLabel;
    private TextView searchLabel;
    private TextView settingsLabel;
    private static final int sdkVersion = android.os.Build.VERSION.SDK_INT;
    RelativeLayout bannerContainer;
    private AdView bannerAd;
    Toolbar toolbar;
    MenuItem searchMenuItem;
    ImageView profileImage;
    private String[] menuTitles;
    LinearLayout headerLayout;
    private AlertDialog.Builder dialogBuilder;
    private LinearLayout dialogTitleView, dialogBodyView;
    AlertDialog dialog;
    private InterstitialAd interstitialAd;
    Intent webIntent;
    int lastErrorCode;
    public static boolean sReady = false;
    boolean loading;
    int requestCode;
    private ResultListener downloaderListener;
    com.utils.AppSettings logger;
    ActionBarDrawerToggle drawerToggle;
    private com.utils.DownloadNotifier settings;
    String searchQuery;
    boolean isGroup; // true while resultList shows groups (place 7001)
    int ownerId;
    int audioOffset;
    int sessionKey;
    static boolean listUpdated;
    com.utils.VideoTreatDialog videoDialog;
    int selectedItemId, selectedOwnerId, selectedVideoLength;
    String selectedVideoTitle, selectedVideoDescription;

    {
        this.logTag = this.getClass().getName().toString();
        this.anchorId = 434343;
        this.connected = false;
        this.retryClickListener = new WebLinkClickListener(this);
        this.searchClickListener = new DrawerOpenListener(this);
        this.refreshClickListener = new HideViewListener(this);
        this.footerClickListener = new FooterClickListener(this);
        this.errorClickListener = new NoopClickListener(this);
        this.searchQuery = null;
        this.pendingRefresh = false;
        this.itemClickListener = new DownloadItemClickListener(this);
        this.resultClickListener = new FriendsItemClickListener(this);
        // Same value that getState returns.
        this.notifyCode = 10501;
        this.waitingReconnect = false;
        this.downloaderListener = new RequestHandler(this);
        this.keyListener = new EnterKeyListener(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Feature 1 is the no-title window feature; it has to be requested before setContentView,
        // because Android rejects feature requests once content has been added.
        this.requestWindowFeature(1);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.icactivity);

        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(this.toolbar);

        this.handler = new Handler();
        this.session = AppPreferences.getInstance();
        this.appInstance = ICA.getInstance();
        // The music folder is shown in the settings; with no external storage the notice opens.
        this.appInstance.createStorageDirectories();
        // "removed" is the media-removed storage state; the notice activity opens on top, and this
        // activity still finishes its own setup below.
        if (Environment.getExternalStorageState().equals("removed")) {
            this.startActivity(new Intent(this, NoSDCardActivity.class).putExtra("textResourceId", R.string.no_sdcard));
        }
        this.logger = com.utils.AppSettings.getInstance();
        this.downloader = ICA.getResponseGetter();
        this.context = this;
        this.notificationReceiver = new NotificationListener();
        // Receives "notify_listener" broadcasts for NotificationListener; the receiver is
        // unregistered in onDestroy.
        final IntentFilter filter = new IntentFilter("notify_listener");
        this.registerReceiver(this.notificationReceiver, filter);
        this.menuTitles = this.getResources().getStringArray(R.array.menu_items);
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        this.drawerToggle = new ICDrawerToggle(this, this, this.drawerLayout, this.toolbar);
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        // syncState makes the toolbar's drawer icon match whether the drawer is currently open.
        this.drawerToggle.syncState();
        this.drawerContent = (RelativeLayout) this.findViewById(R.id.drawer_content);
        this.coverImage = (ImageView) this.findViewById(R.id.userBackground);
        this.usernameView = (TextView) this.findViewById(R.id.username);
        this.popularLabel = (TextView) this.findViewById(R.id.popular_label);
        this.newLabel = (TextView) this.findViewById(R.id.new_label);
        this.searchLabel = (TextView) this.findViewById(R.id.search_label);
        this.favoritesLabel = (TextView) this.findViewById(R.id.favorites_label);
        this.historyLabel = (TextView) this.findViewById(R.id.history_label);
        this.settingsLabel = (TextView) this.findViewById(R.id.settings_label);
        this.profileImage = (ImageView) this.findViewById(R.id.userImage);
        // Each drawer label gets its own listener class, and those classes decide which request
        // method runs.
        this.profileImage.setOnClickListener(new SettingsClickListener(this));
        this.settingsLabel.setOnClickListener(new SettingsMenuListener(this));
        this.popularLabel.setOnClickListener(new OpenHomeListener(this));
        this.newLabel.setOnClickListener(new OpenRecommendationsListener(this));
        this.searchLabel.setOnClickListener(new OpenPopularListener(this));
        this.favoritesLabel.setOnClickListener(new OpenFriendsListener(this));
        this.historyLabel.setOnClickListener(new OpenGroupsListener(this));
        // The profile is fetched with code 9001 only when a token exists but the username or the
        // avatar is missing; ApplyResultRunnable's 9001 branch then shows both.
        if (this.session.getAccessToken() != null && (this.session.getUsername() == null || this.session.getAvatar() == null)) {
            this.downloader.performAsyncRequest(null, 9001);
        }
        // Cached profile values appear at once, without waiting for a request.
        if (this.session.getUsername() != null) {
            this.usernameView.setText(this.session.getUsername());
        }
        if (this.session.getAvatar() != null) {
            final ThumbnailLoader loader = new ThumbnailLoader(this, this.session.getAvatar());
            new Thread(loader).start();
        }
        (this.footerButton = new Button(this)).setBackgroundResource(R.drawable.load_more_bg);
        this.footerButton.setText(this.getResources().getString(R.string.load_more));
        this.footerButton.setOnClickListener(this.footerClickListener);
        this.emptyContainer = (RelativeLayout) this.findViewById(2131361932);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.playlistItems = this.appInstance.getMusicList();
        this.videoItems = this.appInstance.getVideoList();
        this.searchResults = this.appInstance.getFriendsList();
        this.settings = com.utils.DownloadNotifier.getInstance(this);
        // The player view is a shared instance; its hash code is logged so a maintainer can tell
        // whether successive activities received the same object.
        this.player = PlayerView.getInstance(this);
        Log.e(this.logTag, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> player=" + this.player.hashCode());
        this.player.initView();
        this.player.resetPlayer();
        // Full width with wrapped height, bottom-aligned to the media list (rule 8 is
        // align-bottom).
        this.layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        this.playerContainer = (RelativeLayout) this.findViewById(R.id.main_content);
        this.layoutParams.addRule(8, R.id.mediaList);
        this.layoutParams.alignWithParent = true;
        // addView throws IllegalStateException when the shared player still has a parent, for
        // example while another ICActivity holds it. Finishing those activities runs their
        // finish(), which removes the player from their container, so the second addView can
        // succeed.
        try {
            this.playerContainer.addView(this.player, this.layoutParams);
        } catch (IllegalStateException excepErr) {
            this.appInstance.finishICActivities();
            this.playerContainer.addView(this.player, this.layoutParams);
        }
        this.headerLayout = (LinearLayout) this.findViewById(R.id.header);
        ((RelativeLayout.LayoutParams) this.headerLayout.getLayoutParams()).addRule(3, this.anchorId);
        // These three registrations are undone in finish and again in onDestroy.
        this.appInstance.registerActivity((Activity) this);
        this.appInstance.addListener(this);
        this.downloader.addListener(this.downloaderListener);
        this.slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_down);
        this.slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_up);
        this.statusText = (TextView) this.findViewById(R.id.status_text);
        this.mainList = (ListView) this.findViewById(R.id.mediaList);
        ((RelativeLayout.LayoutParams) this.mainList.getLayoutParams()).addRule(3, R.id.header);
        // Only an existing but empty music list hides the main list; a null list leaves it
        // visible.
        if (this.playlistItems != null && this.playlistItems.size() == 0) {
            this.mainList.setVisibility(View.GONE);
            Log.e(this.logTag, ">>>>>>>>  " + this.playlistItems.size());
        }
        this.resultList = (ListView) this.findViewById(R.id.results);
        ((RelativeLayout.LayoutParams) this.resultList.getLayoutParams()).addRule(3, R.id.mediaList);
        this.resultList.setOnItemClickListener(this.resultClickListener);
        this.contentContainer = (RelativeLayout) this.findViewById(R.id.main_content);
        this.bannerContainer = (RelativeLayout) this.findViewById(R.id.banner_ad_container);
        // The banner container starts hidden; AdLoadedListener receives the banner's load events.
        this.bannerContainer.setVisibility(View.GONE);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        bannerAd.setAdSize(AdSize.SMART_BANNER);
        final AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);
        bannerContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdLoadedListener(this));
        this.interstitialAd = new InterstitialAd(this);
        this.interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // The interstitial reuses the banner's ad request and is shown only from onBackPressed
        // once it has loaded.
        this.interstitialAd.loadAd(adRequest);
        this.actionButton = (Button) findViewById(R.id.refresh_btn);
        this.actionButton.setOnClickListener(this.refreshClickListener);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.loading_bar);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Retry type 10001 uses MusicAdapter and any other type uses HistoryAdapter, the same
        // choice onOptionsItemSelected makes when the mode is toggled.
        this.mainAdapter = this.downloader.getRetryType() == 10001 ? new com.ui.MusicAdapter(this, 100, -1) : new com.ui.HistoryAdapter(this, 11);
        this.mainList.addFooterView(this.footerButton);
        // The footer is attached before setAdapter and hidden right after.
        this.footerButton.setVisibility(View.GONE);
        this.mainList.setAdapter(this.mainAdapter);
        this.mainList.setOnItemClickListener(this.itemClickListener);
        this.friendsAdapter = new com.ui.FriendsAdapter(this.context);
        this.resultList.setAdapter(this.friendsAdapter);
        // Without a token, a login dialog opens that a touch outside cannot close; its button uses
        // WebLinkClickListener, and onDestroy dismisses the dialog.
        if (this.session.getAccessToken() == null) {
            this.dialogBuilder = new AlertDialog.Builder(this.context);
            this.dialogTitleView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_title_layout, null);
            this.dialogBodyView = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_layout, null);
            this.dialogBuilder.setCustomTitle(this.dialogTitleView);
            this.dialogBuilder.setView(this.dialogBodyView);
            (this.dialog = this.dialogBuilder.create()).setCanceledOnTouchOutside(false);
            this.dialog.show();
            this.dialogButton = (Button) this.dialogBodyView.findViewById(R.id.login_btn);
            this.dialogButton.setOnClickListener(this.retryClickListener);
        }
    }

    @Override
    public void finish() {
        // The shared player is removed first, so the next ICActivity can add it without hitting
        // the IllegalStateException path in onCreate.
        if (this.playerContainer != null) {
            this.playerContainer.removeView(this.player);
        }
        // Failures while unregistering are swallowed so that super.finish still runs; the stack
        // trace is printed only when logger is set.
        try {
            this.appInstance.removeListener(this);
            this.appInstance.unregisterActivity((Activity) this);
            this.downloader.removeListener(this.downloaderListener);
        } catch (Exception ex) {
            if (this.logger != null) {
                ex.printStackTrace();
            }
        }
        super.finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ((ConnectivityManager) this.getSystemService("connectivity")).getNetworkInfo(1);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The banner is paused and resumed together with the activity and is destroyed in
        // onDestroy.
        bannerAd.pause();
        super.onPause();
        this.resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session is fetched again if it is missing, because the lines below read from it.
        if (this.session == null) {
            this.session = AppPreferences.getInstance();
        }
        if (this.player != null) {
            // Autoplay and the downloader's save-to-library flag are read again on every resume,
            // so a change made in settings takes effect when the user comes back.
            this.player.setAutoPlay(this.session.isStoreMusicHistory());
        }
        VideoDownloader.getInstance(this).setSaveToLibrary(this.session.isStoreMusicHistory());
        bannerAd.resume();
        resumed = true;
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open drawer; the next one tears the screen down.
        if (this.drawerLayout.isDrawerOpen(this.drawerContent)) {
            this.drawerLayout.closeDrawers();
        } else {
            // The player is released, its service stopped, the shared instance cleared and the
            // view detached; the field is then set to null so that onDestroy skips the player.
            if (this.player != null) {
                this.player.releasePlayer();
                this.player.stopPlayerService();
                PlayerView.clearInstance();
                this.playerContainer.removeView(this.player);
                this.player = null;
            }
            // ICA's music list is cleared; an interstitial is shown only if it has already loaded,
            // and the running request is aborted before the default back handling.
            this.appInstance.setMusicList((ArrayList) null);
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
            this.downloader.abortRequest(this);
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        final ICA ica = ICA.getInstance();
        if (this.notificationReceiver != null) {
            // The receiver registered in onCreate is removed here.
            this.unregisterReceiver(this.notificationReceiver);
        }
        if (this.player != null) {
            this.player.stopPlayerService();
            this.playerContainer.removeView(this.player);
        }
        // This repeats the removal done in finish, because the system can destroy an activity
        // without finish being called.
        ica.removeListener(this);
        ica.unregisterActivity((Activity) this);
        this.downloader.removeListener(this.downloaderListener);
        // The login dialog is dismissed so it does not outlive its activity's window.
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
        bannerAd.destroy();
        super.onDestroy();
    }

    /**
     * Sets the status text and shows the header that contains it.
     */
    void showStatus(final String text) {
        this.statusText.setText(text);
        this.headerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The query is kept in searchQuery. Without a token the web login screen opens instead. Retry
     * type 10001 requests code 5000 and records it in playRequestCode. Any other type requests
     * 6002 and records it in lastRequestCode.
     */
    void search(final String query) {
        // The offset is reset before requestPage, and the code is recorded right after it; since
        // requestPage only posts, both happen before the request runs.
        this.searchQuery = query;
        if (this.session.getAccessToken() == null) {
            this.webIntent = new Intent(this.context, WebActivity.class);
            this.context.startActivity(this.webIntent);
        } else {
            if (this.downloader.getRetryType() == 10001) {
                XmlResponseGetter.resetSongsOffset();
                this.requestPage(query, 5000);
                this.playRequestCode = 5000;
            } else {
                XmlResponseGetter.resetSongsOffset();
                this.requestPage(query, 6002);
                this.lastRequestCode = 6002;
            }
            // Only a non-empty query retitles the toolbar, collapses the search view and hides all
            // four content views until a result arrives; null or "" leaves the screen as it is.
            if (query != null && !query.equals("")) {
                this.toolbar.setTitle(this.appInstance.getResources().getString(2131427390) + " " + query);
                MenuItemCompat.collapseActionView(this.searchMenuItem);
                if (this.mainList.getVisibility() == View.VISIBLE) {
                    this.mainList.setVisibility(View.GONE);
                }
                if (this.headerLayout.getVisibility() == View.VISIBLE) {
                    this.headerLayout.setVisibility(View.GONE);
                }
                if (this.resultList.getVisibility() == View.VISIBLE) {
                    this.resultList.setVisibility(View.GONE);
                }
                if (this.emptyContainer.getVisibility() == View.VISIBLE) {
                    this.emptyContainer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Loads the default list: retry type 10001 requests 5001 and records it in playRequestCode;
     * any other type requests 6000 and records it in lastRequestCode. A missing token opens the
     * web login screen instead.
     */
    void requestDefaultList() {
        if (this.session.getAccessToken() == null) {
            this.webIntent = new Intent(this.context, WebActivity.class);
            this.context.startActivity(this.webIntent);
        } else if (this.downloader.getRetryType() == 10001) {
            XmlResponseGetter.resetSongsOffset();
            this.playRequestCode = 5001;
            this.requestPage(null, 5001);
        } else {
            XmlResponseGetter.resetSongsOffset();
            this.lastRequestCode = 6000;
            this.requestPage(null, 6000);
        }
    }

    /**
     * Code 8000 exists only for retry type 10001; any other type gets a long toast and no request
     * is sent.
     */
    void requestRecommendations() {
        if (this.session.getAccessToken() == null) {
            this.webIntent = new Intent(this.context, WebActivity.class);
            this.context.startActivity(this.webIntent);
        } else if (this.downloader.getRetryType() == 10001) {
            XmlResponseGetter.resetSongsOffset();
            this.playRequestCode = 8000;
            this.requestPage(null, 8000);
        } else {
            Toast.makeText(this.appInstance,
                    "\u042d\u0442\u043e\u0442 \u0444\u0438\u043b\u044c\u0442\u0440 \u043d\u0435 \u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d \u0434\u043b\u044f \u0412\u0438\u0434\u0435\u043e",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as requestRecommendations, but with code 8001.
     */
    void requestPopular() {
        // The offset is reset and playRequestCode is recorded before the page is requested.
        if (this.session.getAccessToken() == null) {
            this.webIntent = new Intent(this.context, WebActivity.class);
            this.context.startActivity(this.webIntent);
        } else if (this.downloader.getRetryType() == 10001) {
            XmlResponseGetter.resetSongsOffset();
            this.playRequestCode = 8001;
            this.requestPage(null, 8001);
        } else {
            Toast.makeText(this.appInstance,
                    "\u042d\u0442\u043e\u0442 \u0444\u0438\u043b\u044c\u0442\u0440 \u043d\u0435 \u0434\u043e\u0441\u0442\u0443\u043f\u0435\u043d \u0434\u043b\u044f \u0412\u0438\u0434\u0435\u043e",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Code 7000 is passed through, and any other value becomes 7001; for example, 7005 requests
     * 7001. Unlike the other request methods, this one neither resets the song offset nor records
     * the code.
     */
    void requestFriends(final int code) {
        if (this.session.getAccessToken() == null) {
            this.webIntent = new Intent(this.context, WebActivity.class);
            this.context.startActivity(this.webIntent);
        } else {
            Log.e(this.logTag, "friendsListener GO");
            if (code == 7000) {
                this.requestPage(null, 7000);
            } else {
                this.requestPage(null, 7001);
            }
            Log.e(this.logTag, "11111111");
        }
    }

    /**
     * The request is built in PageRequestRunnable and posted to the main-thread handler, so it
     * runs after the current UI event has finished.
     */
    void requestPage(final String query, final int code) {
        // The live network check runs only while setFlags has marked the activity offline. If the
        // network is back before setFlags reports it, the request still goes out.
        if (this.offline) {
            final ConnectivityManager cm = (ConnectivityManager) this.appInstance.getSystemService("connectivity");
            if (cm == null || cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()) {
                Toast.makeText(this.appInstance, this.appInstance.getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // A pending refresh aborts the running request once, so that only the new request's result
        // reaches the screen.
        if (this.pendingRefresh) {
            this.downloader.abortRequest(this);
            this.pendingRefresh = false;
        }
        this.player.getVisibility();
        this.handler.post(new PageRequestRunnable(this, code, query));
    }

    public final void selectItem(final int position) {
        // The listener receives a null view, a null parent and id 0, so it can rely only on
        // position.
        this.itemClickListener.onItemClick(null, null, position, 0L);
    }

    /**
     * Clears the flag that setFlags sets when it retries after an IP change.
     */
    void resetReconnectFlag() {
        this.waitingReconnect = false;
    }

    @Override
    public final void setFlags(final boolean connected, final boolean ipWasChanged) {
        Log.d(this.logTag, " onConnectionChanged  connected = " + connected + "   ipWasChanged = " + ipWasChanged);
        if (connected) {
            this.offline = false;
            if (ipWasChanged && this.downloader != null && this.downloader.getRetryType() == 10001) {
                Log.d(this.logTag, " IP WAS CHANGED !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                XmlResponseGetter.resetSongsOffset();
                this.downloader.retryLastRequest(null);
                this.waitingReconnect = true;
            }
        } else {
            this.offline = true;
        }
    }

    @Override
    public final int getState() {
        return 10501;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // searchMenuItem is kept so that search() can collapse the search view after a query.
        this.searchMenuItem = menu.findItem(R.id.menu_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(this.searchMenuItem);
        mSearchView.setOnQueryTextListener(new SearchQueryListener(this));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_settings:
                com.utils.AppSettings.getInstance();
                Log.i("OptionMenuAction", " SETTINGS");
                this.startActivity(new Intent(this, SettingsActivity.class));
            break;
            case R.id.menu_history:
                this.startActivity(new Intent(this, HistoryActivity.class));
            break;
            case R.id.menu_video:
                // Music is retry type 10001 with its rows in MusicAdapter; video is 10002 with its
                // rows in HistoryAdapter, which reads ICA's video list. The mode's own list loads.
                this.downloader.setRetryType(this.downloader.getRetryType() == 10001 ? 10002 : 10001);
                this.mainAdapter = this.downloader.getRetryType() == 10001 ? new com.ui.MusicAdapter(this, 100, -1) : new com.ui.HistoryAdapter(this, 11);
                this.mainList.setAdapter(this.mainAdapter);
                // Clicking the home label programmatically runs its listener, which loads a list
                // in the newly chosen mode.
                this.popularLabel.performClick();
            break;
            default:
            break;
        }
        // Returning true consumes every item, including ones that match no case.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true keeps the menu displayed without changing any items.
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * Used by the main list and by selectItem.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * Used by the result list.
     */
    private AdapterView.OnItemClickListener resultClickListener;
    public final int notifyCode;

    //================================================================================
    // Listeners
    //================================================================================
    private View.OnClickListener retryClickListener;
    private View.OnClickListener searchClickListener;
    private View.OnClickListener refreshClickListener;
    private View.OnClickListener footerClickListener;
    private View.OnClickListener errorClickListener;

    /**
     * Set by setFlags after it retries on an IP change and cleared by resetReconnectFlag.
     */
    boolean waitingReconnect;
    private View.OnKeyListener keyListener;
}
