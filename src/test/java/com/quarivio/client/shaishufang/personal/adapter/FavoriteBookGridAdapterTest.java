package com.quarivio.client.shaishufang.personal.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.model.BookModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The favourites grid: a tap picks or drops a book, and no more than the places left are picked. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteBookGridAdapterTest {

    @Test
    public void picksNoMoreThanThePlacesLeft() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<BookModel> books = new ArrayList<>();
        for (String name : new String[]{"活着", "围城"}) {
            BookModel b = new BookModel();
            b.setBid(name);
            b.setName(name);
            books.add(b);
        }
        ArrayList<BookModel> picked = new ArrayList<>();
        FavoriteBookGridAdapter adapter = new FavoriteBookGridAdapter(activity, books, picked);
        adapter.setMaxSelectCount(1);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(1, picked.size());
        assertEquals("活着", picked.get(0).getName());
        assertTrue(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selectBookImageView).isSelected());
        // the second tap found the shelf full and said so
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picked.isEmpty());
    }
}
