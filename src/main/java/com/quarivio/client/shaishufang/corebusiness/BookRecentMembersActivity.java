/*
 * Shows two pages of recent members for a book passed as the "BookModel" extra. Both pages are
 * BookRecentMembersFragment instances for the book's bid, created with a second argument of "0"
 * and "1". A ViewPager holds the pages, and two radio buttons stay in step with it both ways: a
 * button tap moves the pager, and a page change checks the matching button. With no book only a
 * toast is shown, and the screen stays open with nothing wired up.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.BookRecentMembersFragment;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.adapter.SharingPagerAdapter;
import com.quarivio.client.shaishufang.model.BookModel;

import java.util.ArrayList;

public class BookRecentMembersActivity extends BaseActivity{
    private BookModel book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_recent_members);
        book = (BookModel)getIntent().getSerializableExtra("BookModel");
        if(book == null){
            Toast.makeText(this, "book is null", Toast.LENGTH_LONG).show();
        }else{
            findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            final RadioButton recentButton = (RadioButton) findViewById(R.id.rbRecent);
            final RadioButton friendRecentButton= (RadioButton) findViewById(R.id.rbFriendRecent);

            final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
            ArrayList<Fragment> fragments = new ArrayList<>();
            // The order of fragments sets the page indices: page 0 is the "0" fragment tied to
            // rbRecent and page 1 is the "1" fragment tied to rbFriendRecent, which the listeners
            // below rely on.
            fragments.add(BookRecentMembersFragment.newInstance(book.getBid(),"0"));
            fragments.add(BookRecentMembersFragment.newInstance(book.getBid(),"1"));
            viewPager.setAdapter(new SharingPagerAdapter(getSupportFragmentManager(),fragments));
            recentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips setCurrentItem when that page is already shown, so tapping the checked
                    // button does nothing.
                    if(viewPager.getCurrentItem()!=0)
                        viewPager.setCurrentItem(0);
                }
            });
            friendRecentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(viewPager.getCurrentItem()!=1)
                        viewPager.setCurrentItem(1);
                }
            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Any position other than 0 checks the second button, which matches because
                    // there are exactly two pages.
                    if(position == 0){
                        recentButton.setChecked(true);
                    }else{
                        friendRecentButton.setChecked(true);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
}
