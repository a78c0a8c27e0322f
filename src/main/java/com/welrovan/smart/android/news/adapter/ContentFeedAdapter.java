package com.welrovan.smart.android.news.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrovan.smart.android.R;
import com.welrovan.smart.android.news.api.MobiTechApiServiceImpl;
import com.welrovan.smart.android.news.model.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * The news feed: a customise row (its click passes null), the documents, and in widget mode a
 * last row holding the recommendation widget. It loads its first page when created.
 */
public class ContentFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnIDocumentClickListener {
        void onItemClick(Document doc);

        /** Called after every load, whether it succeeded or not. */
        void onLoadFinished();
    }

    private static final int PAGE_SIZE = 12;
    private static final int TYPE_SETTING = 0;
    private static final int TYPE_DOCUMENT = 1;
    private static final int TYPE_WIDGET = 2;

    private final Activity activity;
    private final OnIDocumentClickListener listener;
    private final List<Document> documents = new ArrayList<>();
    private boolean isProInstalled;
    private boolean loading;
    private int page;
    // Bumped by every load, so a result of a load that a reload overtook is dropped.
    private int generation;
    private long time;
    private boolean showingTaboola;
    private boolean widgetScrolling;
    private View widgetView;
    private RecyclerView recyclerView;

    // Hands scrolling back from the widget to the list as soon as the user scrolls up.
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (showingTaboola && widgetScrolling && dy < 0) {
                enableWidgetScrolling(false);
            }
        }
    };

    public ContentFeedAdapter(Activity activity, boolean isProInstalled, OnIDocumentClickListener listener) {
        this.activity = activity;
        this.isProInstalled = isProInstalled;
        this.listener = listener;
        reload();
    }

    public void setProInstalled(boolean proInstalled) {
        isProInstalled = proInstalled;
    }

    /** The documents held. */
    public int getCount() {
        return documents.size();
    }

    /** When the last reload finished (ms since the epoch); 0 before any. */
    public long getTime() {
        return time;
    }

    public boolean isLoading() {
        return loading;
    }

    /** Loads the first page, replacing the documents. */
    public void reload() {
        load(1);
    }

    /** Loads the next page and appends it; ignored while a load runs. */
    public void loadMore() {
        if (!loading) {
            load(page + 1);
        }
    }

    private void load(final int pageToLoad) {
        loading = true;
        final int gen = ++generation;
        MobiTechApiServiceImpl.getDocuments(pageToLoad, PAGE_SIZE, new MobiTechApiServiceImpl.OnDocumentsListener() {
            @Override
            public void onDocuments(List<Document> result) {
                if (gen != generation) {
                    return;
                }
                loading = false;
                if (result != null) {
                    if (pageToLoad == 1) {
                        documents.clear();
                        time = System.currentTimeMillis();
                    }
                    documents.addAll(result);
                    page = pageToLoad;
                    notifyDataSetChanged();
                }
                listener.onLoadFinished();
            }
        });
    }

    /** Widget mode adds the widget row under the documents; pro users never get it. */
    public void showTaboola(boolean show) {
        show = show && !isProInstalled;
        if (show != showingTaboola) {
            showingTaboola = show;
            notifyDataSetChanged();
        }
    }

    public boolean isShowingTaboola() {
        return showingTaboola;
    }

    /** Lets the widget take nested scrolling (true once the list has reached its bottom). */
    public void enableWidgetScrolling(boolean enable) {
        widgetScrolling = enable;
        if (widgetView != null) {
            widgetView.setNestedScrollingEnabled(enable);
        }
    }

    /** Removes the listener this adapter added to its RecyclerView. */
    public void removeOnScrollListener() {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView rv) {
        super.onAttachedToRecyclerView(rv);
        recyclerView = rv;
        rv.addOnScrollListener(scrollListener);
    }

    @Override
    public int getItemCount() {
        return 1 + documents.size() + (showingTaboola ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_SETTING;
        }
        return position <= documents.size() ? TYPE_DOCUMENT : TYPE_WIDGET;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        if (viewType == TYPE_WIDGET) {
            return new WidgetHolder(inflater.inflate(R.layout.news_row_widget, parent, false));
        }
        int layout = viewType == TYPE_SETTING ? R.layout.news_row_setting : R.layout.news_row_document;
        return new DocumentHolder(inflater.inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DocumentHolder) {
            ((DocumentHolder) holder).bind(position == 0 ? null : documents.get(position - 1));
        }
    }

    private class DocumentHolder extends RecyclerView.ViewHolder {
        private Document doc;

        DocumentHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(doc);
                }
            });
        }

        void bind(Document document) {
            doc = document;
            if (document != null) {
                ((TextView) itemView.findViewById(R.id.news_title)).setText(document.getTitle());
                ((TextView) itemView.findViewById(R.id.news_source)).setText(document.getSource());
            }
        }
    }

    /**
     * The widget's row. The real widget is a third-party ad and content-recommendation service
     * that can't be had here, so the row holds a plain stand-in view (news_row_widget) whose
     * nested scrolling follows enableWidgetScrolling.
     */
    private class WidgetHolder extends RecyclerView.ViewHolder {
        WidgetHolder(View itemView) {
            super(itemView);
            widgetView = itemView;
            itemView.setNestedScrollingEnabled(widgetScrolling);
        }
    }
}
