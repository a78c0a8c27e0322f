/*
 * Hosts a scrolling news feed in a FrameLayout: the constructors inflate the news layout, and
 * create() ties a floating game button and a search bar to an IOnNewsLayoutListener and gives the
 * RecyclerView a new ContentFeedAdapter. create() must run before onShow() or canOpenNews(),
 * because both read the adapter it builds. Each time the layout is shown, onShow() randomly
 * decides whether the adapter shows its widget, then either reloads old content or scrolls back to
 * the top. After the adapter's first finished load, one scroll listener shows or hides the
 * floating views and asks for more items.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.news.adapter.ContentFeedAdapter;
import com.welrovan.smart.android.news.api.MobiTechApiServiceImpl;
import com.welrovan.smart.android.news.model.Document;
import com.cyratra.android.TBLPublisherInfo;
import com.cyratra.android.Taboola;

import java.util.Random;

public class NewsLayout extends FrameLayout {

    /**
     * Static and independent of any instance, so it can run before any NewsLayout exists; it hands
     * Taboola.init a TBLPublisherInfo built from a fixed publisher id.
     */
    public static void initTaboola() {
        Taboola.init(new TBLPublisherInfo("YOUR_TABOOLA_PUBLISHER_ID"));
    }

    public NewsLayout(Context context) {
        this(context, null);
    }

    public NewsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public NewsLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Inflating into this view attaches the layout's children directly, which is what lets
     * create() find the button, search bar and list by id.
     */
    private void init() {
        inflate(getContext(), R.layout.include_layout_news, this);
    }

    /**
     * Sets how close to the end the last visible row must be before more items are requested: with
     * 20 items and position 18 last visible, 20 <= 18 + 2 calls loadMore().
     */
    private int visibleThreshold = 2;
    private int lastVisibleItem, totalItemCount;

    private ContentFeedAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private FloatingActionButton btnFab;
    private FloatingActionImage imgBanner;

    private boolean isProInstalled = false;

    /**
     * True when content is already loaded or a network is available; it dereferences mAdapter, so
     * create() has to run first.
     */
    public boolean canOpenNews() {
        return mAdapter.getCount() > 0 || MobiTechApiServiceImpl.isNetworkAvailable(this.getContext());
    }

    public void create(final Activity activity, final IOnNewsLayoutListener listener) {
        // Reset so the new adapter's first finished load can attach a scroll listener;
        // setupScrollListener() only attaches while this is false.
        scrollSet = false;
        isProInstalled = listener.isProInstalled();
        btnFab = findViewById(R.id.fab_to_game);
        imgBanner = findViewById(R.id.fab_gamezop_banner);

        btnFab.setImageResource(R.drawable.ic_mt_game);
        btnFab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSwitchToGameClicked();
            }
        });

        TextView tvSearch = findViewById(R.id.mt_searchbar);
        tvSearch.setTextColor(0xFF595959);
        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchClicked();
            }
        });

        mRecyclerView = findViewById(R.id.recyclerView);
        // Listeners of an earlier create() go with the layout manager and adapter they were bound to.
        mRecyclerView.clearOnScrollListeners();
        //Notice the below line is crucial, because any RecyclerView needs a layout manager
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mAdapter = new ContentFeedAdapter(activity, isProInstalled, new ContentFeedAdapter.OnIDocumentClickListener() {
            @Override
            public void onItemClick(Document doc) {
                // The adapter reports a null document for its settings entry, which goes to the
                // listener instead of opening an article.
                if (doc == null) {
                    listener.onSearchSetting();
                } else {
                    FullNewsActivity.openNews(activity, doc);
                }
            }

            // Runs after every finished load, but the scrollSet guard lets only the first call
            // after create() add a listener.
            public void onLoadFinished() {
                setupScrollListener(linearLayoutManager);
            }
        });
        mAdapter.setProInstalled(isProInstalled);

        mRecyclerView.setAdapter(mAdapter);
    }

    public void onShow() {
        if ((mAdapter != null) && (mRecyclerView != null)) {

            // The "feed" preference (default 6) sets the odds of showing the widget: nextInt(10)
            // yields 0 to 9, so with 6 the values 0 to 6 pass, 7 in 10; 0 or less never shows it,
            // and 9 or more always does while a network is available.
            int gamezopfeed = getContext().getSharedPreferences("GameZop", Context.MODE_PRIVATE).getInt("feed", 6);
            boolean showWidget = false;
            if (gamezopfeed > 0) {
                if (MobiTechApiServiceImpl.isNetworkAvailable(getContext())) {
                    Random rand = new Random();
                    if (rand.nextInt(10) <= gamezopfeed) {
                        showWidget = true;
                    }
                }
            }

            mAdapter.showTaboola(showWidget && !isProInstalled);

            // Reloads only the plain feed, only when it is empty or now minus getTime() exceeds
            // 600000 ms (10 minutes), and never during a running load; otherwise the list returns
            // to its first row.
            if (!mAdapter.isShowingTaboola() && ((mAdapter.getCount() <= 0) || (System.currentTimeMillis() - mAdapter.getTime() > 600000))) {
                if (!mAdapter.isLoading())
                    mAdapter.reload();
            } else {
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecyclerView.smoothScrollToPosition(0);
                    }
                });
            }
        }
    }

    private boolean scrollSet = false;

    public void setupScrollListener(final LinearLayoutManager linearLayoutManager) {
        if ((mRecyclerView != null) && (!scrollSet)) {
            scrollSet = true;
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    // At the bottom of the list (it cannot scroll further down) while the user
                    // still scrolls downward, scrolling is handed to the widget.
                    if ((mAdapter.isShowingTaboola()) && (!recyclerView.canScrollVertically(1)) && (dy > 0)) {
                        mAdapter.enableWidgetScrolling(true);
                    }

                    super.onScrolled(recyclerView, dx, dy);
                    // In widget mode the floating views hide as soon as row 0 leaves the top, and
                    // the paging logic below is skipped.
                    if (mAdapter.isShowingTaboola()) {
                        if (linearLayoutManager.findFirstVisibleItemPosition() > 0) {
                            btnFab.hide(true);
                            imgBanner.hide(true);
                        } else {
                            btnFab.show(true);
                            imgBanner.show(true);
                        }
                        return;
                    }


                    // Paging stops once the adapter holds 72 items; from then on this branch,
                    // including the floating view toggling, no longer runs.
                    if (!mAdapter.isLoading() && mAdapter.getCount() < 72) {
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();


                        // Here the floating views stay until row 2 reaches the top, one row later
                        // than in widget mode.
                        if (linearLayoutManager.findFirstVisibleItemPosition() > 1) {
                            imgBanner.hide(true);
                            btnFab.hide(true);
                        } else {
                            btnFab.show(true);
                            imgBanner.show(true);
                        }

                        if (totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            mAdapter.loadMore();
                        }

                    }
                }
            });
        }
    }

    public void destroy() {
        if (mAdapter != null) {
            mAdapter.removeOnScrollListener();
        }
    }
}
