/*
 * Lists search suggestion strings, coloring the current keyword inside each one, and reports taps
 * by position to an optional listener. bindSuggestion builds the colored text through
 * highlightKeyword and attaches the click handler. setKeyword only stores the keyword; rows
 * already on screen keep their old coloring until they are bound again, so callers set the keyword
 * before notifying the adapter.
 */
package com.quarivio.client.shaishufang.corebusiness.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.ClickViewHolder;

import java.util.ArrayList;

public class SearchSuggestAdapter extends RecyclerView.Adapter<SearchSuggestAdapter.SearchSuggestViewHolder>{
    private Context context;
    private ArrayList<String> suggestions;
    /**
     * Read during every bind. Null or empty turns highlighting off.
     */
    private String keyword;
    /**
     * Null until setItemClickListener is called; taps before then do nothing.
     */
    private SuggestClickListener itemClickListener;

    public SearchSuggestAdapter(Context context, ArrayList<String> suggestions) {
        this.suggestions = suggestions;
        this.context = context;
    }

    public void setItemClickListener(SuggestClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override public SearchSuggestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_suggest_item, parent, false);
        return new SearchSuggestViewHolder(view);
    }

    public void bindSuggestion(final SearchSuggestViewHolder holder, int position) {
        String suggestion = suggestions.get(position);
        //高亮关键字
        holder.suggestText.setText(highlightKeyword(suggestion));
        //点击
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (itemClickListener != null) {
                    // The index is read at tap time with getAdapterPosition, so it reflects the
                    // row's current place rather than the one it had when bound.
                    itemClickListener.onSuggestionClick(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(SearchSuggestViewHolder viewHolder, int i) {
        bindSuggestion(viewHolder, i);
    }

    /**
     * 高亮关键字语句
     */
    private Spannable highlightKeyword(String text) {
        SpannableStringBuilder spannable = null;
        //关键字不为空且不长于文本
        if (!TextUtils.isEmpty(keyword) && (keyword.length() <= text.length())) {
            //索引
            int start = text.indexOf(keyword);
            // Example: for text "java programming" and keyword "pro", start is 5 and stop is 8, so
            // characters 5 to 7 are colored.
            int newStart = start > 0 ? start : 0;
            int stop = newStart + keyword.length();
            int newStop = stop > 0 ? stop : 0;
            //高亮区间有效
            if (newStop > 0) {
                spannable = new SpannableStringBuilder();
                // The color is a packed ARGB int passed straight to the span.
                ForegroundColorSpan fcs = new ForegroundColorSpan(-11569509);
                spannable.clear();
                spannable.append(text);
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at
                // either edge of the range if the builder is edited later.
                spannable.setSpan(fcs, newStart, newStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            else { //不高亮
                spannable = new SpannableStringBuilder(text);
            }
        }
        else { //不高亮
            spannable = new SpannableStringBuilder(text);
        }
        return spannable;
    }

    @Override public int getItemCount() {
        return suggestions.size();
    }

    /**
     * Holds the single suggestion TextView, found once when the row is inflated.
     */
    class SearchSuggestViewHolder extends ClickViewHolder {
        private final TextView suggestText;

        public SearchSuggestViewHolder(View view) {
            super(view);
            suggestText = (TextView) view.findViewById(R.id.tvSuggest);
        }
    }

    /**
     * 点击接口
     */
    public interface SuggestClickListener {
        void onSuggestionClick(int index);
    }
}
