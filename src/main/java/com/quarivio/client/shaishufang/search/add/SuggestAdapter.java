/*
 * Builds a plain TextView row in code for each suggestion and colours the first match of the
 * keyword in it. bindClick, from the base class, is applied to each new holder. setKeyword and
 * setSuggestions only store their values, so the owner has to refresh the list.
 */
package com.quarivio.client.shaishufang.search.add;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;

/**
 * The search suggestions, one line each, the typed keyword marked in each; a line's view carries
 * its suggestion as the tag R.id.tag_view_object.
 */
public class SuggestAdapter extends BaseRecyclerAdapter<SuggestAdapter.Holder> {
    private final Context context;
    /**
     * Never null, because setKeyword turns null into an empty string, and an empty keyword means
     * no highlight.
     */
    private String keyword = "";
    private ArrayList<String> suggestions = new ArrayList<>();

    public SuggestAdapter(Context context) {
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword == null ? "" : keyword;
    }

    public void setSuggestions(ArrayList<String> suggestions) {
        // The given list is kept, not copied; null becomes an empty list, so getItemCount never
        // fails.
        this.suggestions = suggestions == null ? new ArrayList<String>() : suggestions;
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView line = new TextView(context);
        // The padding is in raw pixels, not dp.
        line.setPadding(32, 24, 32, 24);
        line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Holder holder = new Holder(line);
        bindClick(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        String suggestion = suggestions.get(position);
        SpannableString text = new SpannableString(suggestion);
        // Only the first match is coloured, and the match is case-sensitive: for keyword "java" in
        // "java in java", only characters 0 to 4 are marked.
        int at = keyword.isEmpty() ? -1 : suggestion.indexOf(keyword);
        if (at >= 0) {
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#3FB39A")), at, at + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) holder.itemView).setText(text);
        holder.itemView.setTag(R.id.tag_view_object, suggestion);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
