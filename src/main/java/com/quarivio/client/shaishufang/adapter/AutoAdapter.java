/*
 * Supplies TagModel rows to a list view and narrows them by a typed prefix. getCount, getItem and
 * getView all read the tags field. The filter snapshots tags into unFilterTags on first use,
 * matches against that snapshot on a worker thread and publishes the matches back into tags.
 * setTags replaces the list and drops the snapshot, so the next filter pass starts from the new
 * tags.
 */
package com.quarivio.client.shaishufang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.TagModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 标签Adapter.
 */
public class AutoAdapter extends ArrayAdapter<TagModel> implements Filterable{

	/**
	 * Tags currently shown; publishResults replaces this list wholesale after each filtering pass.
	 */
	List<TagModel> tags ;
	
	private int mResource;
	
	/**
	 * Full list that filtering matches against. It is null until the first filter pass and again
	 * after each setTags call.
	 */
	List<TagModel> unFilterTags;
	
	private TagSearchFilter mFilter;
	
	LayoutInflater inflate;
		 
	public AutoAdapter(Context mContext, int resource,LayoutInflater inflate) {
		super(mContext,resource);
		tags = new ArrayList<TagModel>();
		this.inflate = inflate;
	}
	
	public AutoAdapter(Context context, int resource) {
		super(context, resource);
		this.tags = new ArrayList<TagModel>();
		mResource = resource;
	}
	
	public AutoAdapter(Context context, int textViewResourceId, List<TagModel> objects) {
		super(context, textViewResourceId, objects);
		this.tags = new ArrayList<TagModel>();
	}

	public List<TagModel> getTags() {
		return tags;
	}

	public void setTags(List<TagModel> tags) {
		this.tags = tags;
		unFilterTags = null;
	}

	@Override
	public int getCount() {
		return tags == null ? 0 : tags.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public TagModel getItem(int position) {
		return tags.get(position);
	}

	/**
	 * Rows are inflated with the LayoutInflater passed to the three-argument constructor, and the
	 * selection mark is always hidden in this list.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder vh ;
		if(convertView == null){
			vh = new MyViewHolder();
			convertView = inflate.inflate(R.layout.tag_item, parent, false);
			vh.tvTag = (TextView)convertView.findViewById(R.id.tvTag);
			vh.ivSelected = (ImageView)convertView.findViewById(R.id.ivSelected);
			convertView.setTag(vh);
		}else{
			vh = (MyViewHolder)convertView.getTag();
		}
		vh.ivSelected.setVisibility(View.INVISIBLE);
		vh.tvTag.setText(getItem(position).getName());
		return convertView;
	}
	
	static class MyViewHolder{
		public TextView tvTag;
		public ImageView ivSelected;
	}
	
	/**
	 * 返回此过滤器，该过滤器限制用 TagModel 实例填充列表的数据。
	 */
	@Override
	public Filter getFilter() {
		if(mFilter == null)
			mFilter = new TagSearchFilter();
		
		return mFilter;
	}

	/**
	 * Filter  创建过滤器，该过滤器将列表中使用的数据内容限制为 ArrayAdapter 中当前 TagModel 对象列表子集。
	 *
	 */
	private class TagSearchFilter extends Filter {

		/**
		 * 当发生过滤时工作线程调用此方法，并将结果返回给 UI 线程使用的副本
		 */
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// The first filtering pass snapshots the current tags as the unfiltered source. Later
			// setTags calls clear that snapshot, so the next pass takes a new one.
			FilterResults results = new FilterResults();
			if (unFilterTags == null) {
				unFilterTags = new ArrayList<TagModel>(tags);
			}
			// A null or empty prefix restores the whole snapshot.
			if (prefix == null || prefix.length() == 0) {
				results.values = unFilterTags;
				results.count = unFilterTags.size();
			} else {
				// Both sides are lower-cased with the default locale. Only non-null tags of type 0
				// that are not recent tags are kept. Example: prefix "Ja" becomes "ja", so "Java"
				// matches and "Ajax" does not.
				Locale locale = Locale.getDefault();
				String prefixString = prefix.toString().toLowerCase(locale);
				List<TagModel> filteredTagList = new ArrayList<TagModel>();
				for (int i = 0; i < unFilterTags.size(); i++) {
					TagModel tag = unFilterTags.get(i);
					if (tag != null) {
						if(tag.getType()==0){
							if(!tag.isRecentTag() && tag.getName()!=null && tag.getName().toLowerCase(locale).startsWith(prefixString)){
								filteredTagList.add(tag);
							}
						}
					}
				}
				
				results.values = filteredTagList;
				results.count = filteredTagList.size();
			}
			return results;
		}

		/**
		 * 在 UI 线程执行此方法，以通知过滤结果。
		 */
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread. An empty result invalidates the data set instead of only
			// refreshing it.
			tags = (List<TagModel>) results.values;
			if (tags != null && tags.size() > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}
}
