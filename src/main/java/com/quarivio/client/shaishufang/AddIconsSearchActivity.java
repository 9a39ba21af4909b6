/*
 * Searches the tag list passed by the caller, lets the user tick matches or create a new tag on
 * the server, and returns both sets. Each text change runs filterIcons, which refills
 * matchedIcons, the list the result adapter draws, and copies the query into the add-new row.
 * Clicking that row calls createTag, whose worker thread posts a code that handleMessage turns
 * either into a new, pre-ticked top row or into a toast. The confirm button sends chosenIcons and
 * newIcons back under result code 3030, the code AddIconsActivity checks.
 */
package com.quarivio.client.shaishufang;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.parse.TagCreateParser;
import com.quarivio.client.shaishufang.util.Network;
import com.quarivio.client.shaishufang.util.TalkingDataConstants;
import com.quarivio.client.shaishufang.vo.ErrorInfo;
import com.quarivio.client.shaishufang.vo.Icon;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class AddIconsSearchActivity extends BaseActivity {
	private View searchBar;
	private EditText searchInput;
	private ListView resultList;
	private View addNewIconView;
	private ImageView sureButton;
	private TextView newIconName;
	TagCreateParser tagParser;
    /**
     * Replaced in onCreate by the list from the intent extra, so the initializer's empty list is
     * discarded.
     */
    ArrayList<Icon> allIcons=new ArrayList<Icon>();
	/**
	 * Rows drawn by resultAdapter once bound; cleared and refilled on every query.
	 */
	ArrayList<Icon> matchedIcons = new ArrayList<Icon>();
	/**
	 * Ticked tags to return, including tags created here.
	 */
	ArrayList<Icon> chosenIcons = new ArrayList<Icon>();
	/**
	 * Tags created on the server during this visit.
	 */
	ArrayList<Icon> newIcons = new ArrayList<Icon>();
    private SearchResultAdapter resultAdapter;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addicons);
        allIcons=(ArrayList<Icon>) getIntent().getSerializableExtra("shaishufang.allicons");
        findViewById(R.id.add_top).setVisibility(View.GONE);
        findViewById(R.id.icon_search_close_icon).setVisibility(View.GONE);
        findViewById(R.id.topbar_progress).setVisibility(View.GONE);

        searchBar = findViewById(R.id.icon_search);
        // Both touch listeners only reveal the cursor and return false, so the touch still reaches
        // the view's usual handling, such as focusing the input.
        searchBar.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				searchInput.setCursorVisible(true) ;
				return false;
			}
		});
        findViewById(R.id.icon_search_et1).setVisibility(View.GONE);
        searchInput = (EditText) findViewById(R.id.icon_search_et);
        searchInput.setVisibility(View.VISIBLE);
        searchInput.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				searchInput.setCursorVisible(true) ;
				return false;
			}
		});
        searchInput.addTextChangedListener(new TextWatcher() {
        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        	}
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before,int count) {
        	}
        	@Override
        	public void afterTextChanged(Editable s) {
        		String inputStr = s.toString() ;
        		if (matchedIcons.size() > 0) {
                	matchedIcons.clear();
                }
        		// An empty query empties the shown rows, since the adapter still holds the
        		// matchedIcons list that was just cleared, and the new-tag text is reset.
        		if (inputStr!=null&&!"".equals(inputStr)) {
        			filterIcons(inputStr);
				}else {
					resultAdapter.notifyDataSetChanged();
					newIconName.setText("");
				}
        	}
		});
        sureButton = (ImageView) findViewById(R.id.icon_search_sure);
        sureButton.setVisibility(View.VISIBLE) ;
        // Returns the ticked and created tags with result code 3030, after emptying matchedIcons.
        sureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (matchedIcons.size() > 0) {
                	matchedIcons.clear();
                }
				Intent iconIntent = new Intent();
				iconIntent.putExtra("iconNames", chosenIcons) ;
				iconIntent.putExtra("iconNamesNew", newIcons) ;
				setResult(3030, iconIntent);
                finish();
			}
		});
        resultAdapter = new SearchResultAdapter(this);
        resultList = (ListView) findViewById(R.id.addiconList);
        resultList.setCacheColorHint(Color.TRANSPARENT);//Cache颜色的纠正（黑色）
        addNewIconView = findViewById(R.id.add_new_icon);
        addNewIconView.setVisibility(View.VISIBLE);
        addNewIconView.findViewById(R.id.search_icon).setVisibility(View.GONE);
        addNewIconView.findViewById(R.id.new_icon).setVisibility(View.VISIBLE);
        newIconName = (TextView)addNewIconView.findViewById(R.id.icon_new_name2);
        // An empty add-new row shows the icon_empty toast; otherwise its text, which is the last
        // query, is sent to createTag.
        addNewIconView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (newIconName.getText().toString()==null||"".equals(newIconName.getText().toString())) {
					Toast.makeText(AddIconsSearchActivity.this, getString(R.string.icon_empty), Toast.LENGTH_SHORT).show() ;
				}else {
					createTag(newIconName.getText().toString());}
				
			}
		});
        
        // Hides the top progress bar, then code 1 adds the created tag; any other code shows
        // msg.obj as a toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	findViewById(R.id.topbar_progress).setVisibility(View.GONE);
                switch (msg.what) {
                // Reads the created tag from tagParser, the field createTag set, and puts it at
                // the top of the results, ticked in the adapter's map. It also goes into both
                // chosenIcons and newIcons, so AddIconsActivity receives it as created and as
                // chosen.
                case 1:
                	matchedIcons.add(0, tagParser.getIcon()) ;
                	resultAdapter.getSelectedNames().put(tagParser.getIcon().getName(), "") ;
                	resultAdapter.setIcons(matchedIcons) ;
					resultAdapter.notifyDataSetChanged();
					resultList.setAdapter(resultAdapter);
					findViewById(R.id.topbar_progress).setVisibility(View.GONE);
					newIconName.setText("") ;
					chosenIcons.add(tagParser.getIcon()) ;
					newIcons.add(tagParser.getIcon()) ;
                	break;
                default:
                    Toast.makeText(AddIconsSearchActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        };
    }
    
    /**
     * Matching is a case-insensitive substring test over allIcons, while the exact-match check
     * below is case-sensitive. With tags Poem and Poetry, the query poe matches both and keeps the
     * add-new row, Poem matches only Poem and hides the row, and poem matches Poem but keeps the
     * row because the cases differ.
     */
    public void filterIcons(String nString){
    	 if (matchedIcons.size() > 0) {
         	matchedIcons.clear();
         }
    	 for (int i = 0; i < allIcons.size(); i++) {
    		 if (allIcons.get(i)!=null&&!"".equals(allIcons.get(i))&&allIcons.get(i).getName().toLowerCase().contains(nString.toLowerCase())) {
    			 matchedIcons.add(allIcons.get(i)) ;
			}
		}
    	 if (matchedIcons.size() > 0) {
    		 resultAdapter.setIcons(matchedIcons) ;
    		 resultAdapter.notifyDataSetChanged();
    		 resultList.setAdapter(resultAdapter);
    		 addNewIconView.setVisibility(View.VISIBLE);
    		 // Hide the "add new tag" row when an exact match exists
    		 for (int i = 0; i < matchedIcons.size(); i++) {
				if (matchedIcons.get(i)!=null&&nString.equals(matchedIcons.get(i).getName())) {
					addNewIconView.setVisibility(View.GONE);
					break;
				}
			}
         }else {
        	 // No match: if the adapter was bound before, it still holds the now-empty
        	 // matchedIcons, so the list empties.
        	 resultAdapter.notifyDataSetChanged();
        	 addNewIconView.setVisibility(View.VISIBLE);
          }
    	 // The add-new row always holds the raw query, even while hidden.
    	 newIconName.setText(nString) ;
    	 
    }
    
    /**
     * Posts the name as the tag parameter off the main thread. Code 1 is sent only when the
     * returned tag's name equals the trimmed search text; for example, a typed "poem " with a
     * returned name poem qualifies. Every other outcome sends code 2, so the handler only shows a
     * toast and adds no row.
     */
    public void createTag(final String tag){
    	new Thread() {
			@Override
			public void run() {
				// A new parser for each call is kept in the field because handleMessage later
				// reads the created icon from it.
				tagParser = new TagCreateParser();
				ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("tag", tag));
				Network.getNetwork(AddIconsSearchActivity.this).httpPostUpdate("http://bookshelf.example/index.php/api2/tags/create", params, tagParser, AddIconsSearchActivity.this);
				ErrorInfo error = tagParser.getError() ;
				if (error != null) {
					sendMessage(2, error.getMessage());
				} else if (tagParser.getIcon() != null){
					if (searchInput.getText().toString().trim().equals(tagParser.getIcon().getName())) {
						sendMessage(1, null);
					}else {
						sendMessage(2, getString(R.string.add_icon_failed));
					}
				} else {
					sendMessage(2, getString(R.string.add_icon_ok));
				}
			}
		}.start();
    }

    /**
     * Draws the current results and keeps ticked names in selectedNames, used as a set with empty
     * values. It is never cleared, so a tag ticked under one query shows ticked again when a later
     * query matches it.
     */
    private class SearchResultAdapter extends BaseAdapter {
    	
    	LayoutInflater inflater;
    	private ArrayList<Icon> icons;
        HashMap<String, String> selectedNames = new HashMap<String, String>();
        private View.OnClickListener clickListener;
        
        @Override
    	public Object getItem(int position) {
    		
    		return getIcon(position);
    	}
    	
        public SearchResultAdapter(Context context) {
        	
            inflater = LayoutInflater.from(context);
            // Toggles the name in selectedNames and the tag in chosenIcons, and flips the clicked
            // row's check mark directly instead of redrawing the list.
            clickListener = new OnClickListener() {
                @Override
                public void onClick(View view) {
                	Icon data = null;
					Object tag = view.getTag(R.string.position_tag);
					if (tag instanceof Icon) {
						data = (Icon) tag;
					}
					if (selectedNames.containsKey(data.getName())) {
						selectedNames.remove(data.getName());
						((ImageView) view.findViewById(R.id.manul_book_icon)).setVisibility(View.GONE);
						chosenIcons.remove(data) ;
					} else {
						selectedNames.put(data.getName(), "");
						chosenIcons.add(data) ;
						((ImageView) view.findViewById(R.id.manul_book_icon)).setVisibility(View.VISIBLE);
					}
                }
            };
        }

        /**
         * A null list is ignored and the previous list is kept.
         */
        public void setIcons(ArrayList<Icon> icons) {
            if (icons != null) {
                this.icons = icons;
            }
        }
        @Override
        public int getCount() {
            return icons != null ? icons.size() : 0;
        }
        public HashMap<String, String> getSelectedNames() {
            return selectedNames != null ? selectedNames : null;
        }
        public Icon getIcon(int position) {
            return icons != null ? icons.get(position) : null;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Inflates a fresh add_icon2 view on each call and attaches the Icon as position_tag
        	// for clickListener; the check mark follows selectedNames, and the huangdao color
        	// applies when getIsHuangdao is "true".
        	View view = inflater.inflate(R.layout.add_icon2, null);
            TextView nameView = (TextView) view.findViewById(R.id.manul_book_name);
            nameView.setText(getIcon(position).getName());
            ImageView iconImg = (ImageView) view.findViewById(R.id.manul_book_icon);
            view.setTag(R.string.position_tag, getIcon(position));
            view.setOnClickListener(clickListener);
            if ("true".equals(getIcon(position).getIsHuangdao())) {
				nameView.setTextColor(AddIconsSearchActivity.this.getResources().getColor(R.color.huangdao));
			}
            if (selectedNames.containsKey(getIcon(position).getName())) {
                iconImg.setVisibility(View.VISIBLE);
            } else {
                iconImg.setVisibility(View.GONE);
            }
            return view;
        }
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// Analytics page timing starts here and ends in onPause, bracketing each visible stretch
    	// of this screen.
    	TCAgent.onPageStart(this, TalkingDataConstants.AddIconsSearchActivity);
    }

    @Override
    protected void onPause() {
    	super.onPause();
    	TCAgent.onPageEnd(this, TalkingDataConstants.AddIconsSearchActivity);
    }
}
