/*
 * Lets the user pick tags from a list loaded from the server and hands the picks back to the
 * caller. onCreate starts a worker thread whose loadIcons fills allIcons, allNames and
 * adapterIcons, then posts a code through sendMessage so the handler binds the rows on the main
 * thread. Once bound, the adapter's shownIcons is the same list object as adapterIcons, so rows
 * inserted through either name appear in both. Rows are laid out as an optional choosed_icon
 * header followed by copies of the picked tags, then the my_icon header and the loaded tags. The
 * search screen's result, code 3030, merges created and chosen tags into this layout.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.TagListParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Icon;

import java.util.ArrayList;

public class AddIconsActivity extends BaseActivity {
	private ListView iconList;
	private IconListAdapter adapter;
	private View searchView;
	private View backButton;
	private View setButton;
	private ProgressBar topProgress;
	/**
	 * Set by the IconListAdapter constructor and used by its getView; it stays null until the
	 * adapter is built.
	 */
	LayoutInflater inflater;
	/**
	 * The list the adapter draws; it stays null until setIcons gets a non-null list, and every
	 * call in this class passes adapterIcons.
	 */
	private ArrayList<Icon> shownIcons ;
	private Handler handler;
	/**
	 * Names of picked tags, kept in step with selectedIcons and checkedNames; each add is guarded
	 * by a contains check, so a name is held at most once.
	 */
	private ArrayList<String> selectedNames = new ArrayList<String>();
	/**
	 * Names of every loaded or newly created tag, used to skip a created tag that is already
	 * listed.
	 */
	private ArrayList<String> allNames = new ArrayList<String>();
	private ArrayList<Icon> selectedIcons = new ArrayList<Icon>();
	private ArrayList<Icon> allIcons = new ArrayList<Icon>();
	/**
	 * Rows for the adapter: the loaded tags plus header rows inserted at index 0.
	 */
	private ArrayList<Icon> adapterIcons = new ArrayList<Icon>();
	/**
	 * Names whose rows show the check mark in getView; clicking a row whose name is here unchecks
	 * it.
	 */
	private ArrayList<String> checkedNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addicons);
		TextView titleView = (TextView) findViewById(R.id.center_text);
		titleView.setText(getString(R.string.addicons));
		topProgress = (ProgressBar) findViewById(R.id.topbar_progress);
		topProgress.setVisibility(View.VISIBLE);
		backButton = findViewById(R.id.back_button);
		((ImageView) findViewById(R.id.back_button_iv)).setImageDrawable(getResources().getDrawable(R.mipmap.cancelblack));
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		setButton = findViewById(R.id.set_button);
		setButton.setVisibility(View.VISIBLE);
		// Returns selectedIcons with result code 4040, while the back button finishes without
		// setting a result.
		setButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent iconIntent = new Intent();
				iconIntent.putExtra("iconNames", selectedIcons);
				setResult(4040, iconIntent);
				finish();
				}
				
			
		});
		((ImageView) findViewById(R.id.set_buttonimg)).setImageDrawable(getResources().getDrawable(R.mipmap.okblack));
		adapter = new IconListAdapter(this);
		iconList = (ListView) findViewById(R.id.addiconList);
		iconList.setAdapter(adapter);
		searchView = findViewById(R.id.searchViewview);
		// Opens the search screen with every loaded tag under request code 3030; returning false
		// leaves the touch to the view's usual handling, and onActivityResult reads the reply.
		searchView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				Intent iconIntent = new Intent();
				iconIntent.putExtra("shaishufang.allicons", allIcons);
				iconIntent.setClass(AddIconsActivity.this, AddIconsSearchActivity.class);
				AddIconsActivity.this.startActivityForResult(iconIntent, 3030);
				return false;
			}
		});

		// Created on the main thread, so handleMessage runs there; each message hides the top
		// progress bar first, so a load that ends in an error still stops the spinner.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				topProgress.setVisibility(View.GONE);
				switch (msg.what) {
				// Loaded tags exist: a my_icon header goes above them and the list is rebound, so
				// tags A and B become the rows my_icon, A, B.
				case 1:
					Icon my=new Icon();
					my.setName(getString(R.string.my_icon));
					adapterIcons.add(0, my) ;
					adapter.setIcons(adapterIcons);
					adapter.notifyDataSetChanged();
					iconList.setAdapter(adapter);
					break;
				case SEND_MESSAGE:
					Toast.makeText(AddIconsActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				// Nothing was loaded: the emptied adapterIcons is bound, so the list shows no
				// rows.
				case 2:
					adapter.setIcons(adapterIcons);
					adapter.notifyDataSetChanged();
					iconList.setAdapter(adapter);
					break;
				}
			}
		};
		// The network call runs off the main thread; its results reach the UI only through
		// sendMessage.
		new Thread() {
			public void run() {
				loadIcons();
			}
		}.start();
	}
	/**
	 * Runs on the worker thread from onCreate; after httpGetUpdate returns, the parser's error, a
	 * non-empty list or an empty result selects message code SEND_MESSAGE, 1 or 2.
	 */
	public void loadIcons(){
		TagListParser parser = new TagListParser();
		String url = "http://bookshelf.example/index.php/api2/tags/list?page_index=1&page_size=100";
		Network.getNetwork(this).httpGetUpdate(url, parser, this);
		ErrorInfo error = parser.getError();
		if (error != null) {
			sendMessage(SEND_MESSAGE, error.getMessage());
		} else if (parser.getIcons()!=null&&parser.getIcons().size()>0){
			// allIcons takes the parser's list object, while adapterIcons gets the same Icon
			// references one by one, so the header added later to adapterIcons does not enter
			// allIcons.
			allIcons=parser.getIcons();
			for(int i=0;i<allIcons.size();i++){
				allNames.add(allIcons.get(i).getName());
				adapterIcons.add(allIcons.get(i));
			}
			sendMessage(1, null);
		}else{
			adapterIcons.clear();
			allIcons.clear();
			sendMessage(2, null);
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the search screen's result code 3030 is handled; the request code is not checked.
		if (resultCode == 3030) {
			ArrayList<Icon> iconNames = (ArrayList<Icon>) data
					.getSerializableExtra("iconNames");
			ArrayList<Icon> iconNamesNew = (ArrayList<Icon>) data
					.getSerializableExtra("iconNamesNew");
			// Binds adapterIcons if nothing was bound yet, so the inserts below have a list to
			// work on.
			if (adapter.getIcons() == null) {
				adapter.setIcons(adapterIcons);
			}
			if (iconNamesNew != null && iconNamesNew.size() > 0) {
				if (adapter.getIcons().size()==0) {
					Icon my=new Icon();
					my.setName(getString(R.string.my_icon));
					adapter.getIcons().add(0, my) ;
					}
				// Created tags with new names are appended at the end of the shown rows and put
				// first in allIcons, so a later search includes them.
				for (int i = 0; i < iconNamesNew.size(); i++) {
					if (iconNamesNew.get(i) != null
							&& !"".equals(iconNamesNew.get(i).getName())
							&& !allNames.contains(iconNamesNew.get(i).getName())) {
						
						shownIcons.add(iconNamesNew.get(i));
						allIcons.add(0, iconNamesNew.get(i)) ;
						allNames.add(iconNamesNew.get(i).getName());
					}
				}
				adapter.notifyDataSetChanged();
			}
			// Chosen tags go under a choosed_icon header at row 0, added only if row 0 is not
			// already that header, so repeated returns share one header.
			if (iconNames != null && iconNames.size() > 0) {
				
				if (!adapter.getIcons().get(0).getName().equals(getString(R.string.choosed_icon))) {
					Icon my=new Icon();
					my.setName(getString(R.string.choosed_icon));
					adapter.getIcons().add(0, my) ;
				}
				// Each chosen tag is inserted at index 1, so chosen A then B shows as header, B,
				// A.
				for (int i = 0,size=iconNames.size(); i < size; i++) {
					if (iconNames.get(i) != null
							&& !"".equals(iconNames.get(i).getName())
							&& !selectedNames.contains(iconNames.get(i).getName())) {
						Icon icon=iconNames.get(i);
						shownIcons.add(1,icon);
						selectedIcons.add(iconNames.get(i)) ;
						selectedNames.add(iconNames.get(i).getName());
						checkedNames.add(iconNames.get(i).getName());
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}
	/**
	 * Negative codes become SEND_MESSAGE; the message targets the handler, so handleMessage runs
	 * on the main thread even when loadIcons calls this from the worker.
	 */
	@Override
	protected void sendMessage(int code, String obj) {
		if (code < 0) {
			code = SEND_MESSAGE;
		}
		Message msg = Message.obtain(handler, code, obj);
		if (msg != null) {
			msg.sendToTarget();
		}
	}
	/**
	 * Draws shownIcons, treating rows named my_icon or choosed_icon as headers, and toggles a
	 * tag's selection on click.
	 */
	private class IconListAdapter extends BaseAdapter {
		private View.OnClickListener itemClickListener;

		@Override
		public Object getItem(int position) {
			return getIcon(position);
		}

		public IconListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			// A pick gets a second row under the choosed_icon header while its own row stays in
			// place; both rows show the check mark because getView checks by name.
			itemClickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					Icon data = null;
					Object tag = view.getTag(R.string.position_tag);
					if (tag instanceof Icon) {
						data = (Icon) tag;
					}
					// Header rows are not selectable
					if (getString(R.string.my_icon).equals(data.getName())||getString(R.string.choosed_icon).equals(data.getName())) {
						return;
					}
					// Makes sure the choosed_icon header is row 0 before a pick is inserted at
					// index 1.
					if (!getString(R.string.choosed_icon).equals(shownIcons.get(0).getName())) {
						Icon my=new Icon();
						 my.setName(getString(R.string.choosed_icon));
						 shownIcons.add(0, my);
					}
					if (checkedNames.contains(data.getName())) {
						checkedNames.remove(data.getName());
						// Removes the first row with that name, which is the copy under the chosen
						// header since that section comes first; the break is needed because
						// removing inside a for-each would throw on the next step.
						for(Icon ic :shownIcons){
							if (data.getName().equals(ic.getName())) {
								shownIcons.remove(ic);
								break;
							}
						}
						selectedIcons.remove(data) ;
						selectedNames.remove(data.getName());
						((ImageView) view.findViewById(R.id.manul_book_icon))
								.setVisibility(View.GONE);
					} else if(!selectedNames.contains(data.getName())){
						shownIcons.add(1, data);
						checkedNames.add(data.getName());
						selectedIcons.add(data) ;
						selectedNames.add(data.getName());
						((ImageView) view.findViewById(R.id.manul_book_icon))
								.setVisibility(View.VISIBLE);
					} 
					// When the last pick is removed, row 0 is the chosen header ensured above, so
					// it is dropped.
					if (checkedNames.size()==0) {
						shownIcons.remove(0) ;
					}
					notifyDataSetChanged() ;
		}
			};

		}

		/**
		 * A null list is ignored and the previous rows stay.
		 */
		public void setIcons(ArrayList<Icon> books) {
			if (books != null) {
				shownIcons = books;
			}
		}

		public ArrayList<Icon> getIcons() {
			return shownIcons;
		}

		@Override
		public int getCount() {
			return shownIcons != null ? shownIcons.size() : 0;
		}

		public Icon getIcon(int position) {
			return shownIcons != null ? shownIcons.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view on each call and leaves convertView unused. Header rows get
		 * add_icon1 with no click listener or tag; tag rows carry their Icon as position_tag so
		 * itemClickListener can read it.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (getString(R.string.my_icon).equals(getIcon(position).getName())||getString(R.string.choosed_icon).equals(getIcon(position).getName())) {
				view = inflater.inflate(R.layout.add_icon1, null);
			}else {
				view = inflater.inflate(R.layout.add_icon2, null);
				ImageView iconImg = (ImageView) view.findViewById(R.id.manul_book_icon);
				view.setTag(R.string.position_tag, getIcon(position));
				view.setOnClickListener(itemClickListener);
				
				
				if (checkedNames.contains(getIcon(position).getName())) {
					iconImg.setVisibility(View.VISIBLE);
				} else {
					iconImg.setVisibility(View.GONE);
				}
			}
			TextView nameView = (TextView) view.findViewById(R.id.manul_book_name);
			// A tag whose getIsHuangdao is the string "true" gets the huangdao text color.
			if ("true".equals(getIcon(position).getIsHuangdao())) {
				nameView.setTextColor(AddIconsActivity.this.getResources().getColor(R.color.huangdao));
			} 
			nameView.setText(getIcon(position).getName());			
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	
}
