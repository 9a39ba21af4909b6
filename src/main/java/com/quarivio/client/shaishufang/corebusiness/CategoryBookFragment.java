/*
 * Shows one user's book-room groups in a list, either categories or tags depending on the PageType
 * argument, and sizes the enclosing ViewPager to fit them. onCreate reads the PageType and UserId
 * arguments. onCreateView binds the views, attaches an adapter over the shared bookRooms list and
 * starts loadCategories. The request fills bookRooms in onNext, and onCompleted refreshes the
 * adapter and sets the pager height on a parent HomeFragment or an OthersHomeActivity host.
 * Tapping a row opens a screen chosen by that row's type.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.quarivio.client.shaishufang.BaseFragment;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.adapter.CategoryBookAdapter;
import com.quarivio.client.shaishufang.corebusiness.entity.CategoryBookList;
import com.quarivio.client.shaishufang.myhttp.HttpResult;
import com.quarivio.client.shaishufang.myhttp.ApiServiceHolder;
import com.quarivio.client.shaishufang.suggest.CartActivity;
import com.quarivio.client.shaishufang.util.DisplayUtil;
import com.quarivio.client.shaishufang.util.SSFLog;
import com.quarivio.client.shaishufang.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CategoryBookFragment extends BaseFragment {


  @BindView(R.id.recyclerView)
  RecyclerView recyclerView;

  @BindView(R.id.emptyImageView)
  ImageView emptyImageView;

  /**
   * 2 requests tags; any other value requests categories.
   */
  private int pageType = 1;
  private String userId;

  /**
   * The adapter is given this same list instance, so it is updated in place and followed by
   * notifyDataSetChanged rather than replaced.
   */
  private ArrayList<CategoryBookList.BookRoomBean> bookRooms = new ArrayList<>();


  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments must be set before creation; PageType defaults to 1 when absent.
    pageType = getArguments().getInt("PageType", 1);
    userId = getArguments().getString("UserId");
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View v = inflater.inflate(R.layout.fragment_category_book, container, false);
    ButterKnife.bind(this, v);
    setupRecycler();
    loadCategories();
    return v;
  }

  private boolean destroyed = false;

  @Override public void onDestroy() {
    super.onDestroy();
    destroyed = true;
  }

  /**
   * Re-applies this page's height each time it becomes visible, because other pages may have
   * resized the shared ViewPager. For example, 4 rows at density 3 give 4 * 90 * 3 = 1080 px; with
   * no rows and a screen width of 1080 px, the height is 1080 * 1022 / 1125 = 981 px after integer
   * division.
   */
  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if(isVisibleToUser && getActivity()!=null){
      // Computed before the branch, so an OthersHomeActivity host gets 0 when the list is empty.
      int height = (int) (bookRooms.size() * 90 * DisplayUtil.getDensity(getActivity()));
      if(getParentFragment() instanceof HomeFragment){
        HomeFragment f = (HomeFragment) getParentFragment();
        if(bookRooms.size()>0){
          f.adjustViewPagerHeight(this, height);
        }else {
          emptyImageView.setVisibility(View.VISIBLE);
          int layoutHeight = DisplayUtil.getScreenWidth(getActivity()) * 1022 / 1125;
          f.adjustViewPagerHeight(this, layoutHeight);
        }
      }
      if(getActivity() instanceof OthersHomeActivity){
        ((OthersHomeActivity)getActivity()).setViewPagerHeight(this, height);
      }
    }
  }

  private void setupRecycler() {
    WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
    final CategoryBookAdapter adapter = new CategoryBookAdapter(getActivity(), bookRooms);
    adapter.setListener(new CategoryBookAdapter.OnItemClickListener() {
      @Override public void onItemClick(int position) {
        // Ignores positions outside the current list, e.g. a click delivered after the data
        // changed.
        if (position >= 0 && position < adapter.getItemCount()) {
          CategoryBookList.BookRoomBean room = bookRooms.get(position);
          CategoryBookList.BookRoomBean.AttributesBean attr = room.getAttributes();
          String type = room.getType();
          // type must be non-null, since switching on a null String throws; types not listed do
          // nothing.
          switch (type) {
            // Each list case passes a different attribute as InnerType: category uses the short
            // category, tag uses the category name, status uses the status value and private uses
            // an empty string.
            case "category":
              Intent intent = new Intent(getActivity(), BookListActivity.class);
              intent.putExtra("UserId", userId);
              intent.putExtra("PageTitle", attr.getCategoryname());
              intent.putExtra("OuterType", type);
              intent.putExtra("InnerType", attr.getShortcategory());
              startActivity(intent);
              break;
            case "tag":
              Intent intent2 = new Intent(getActivity(), BookListActivity.class);
              intent2.putExtra("UserId", userId);
              intent2.putExtra("PageTitle", attr.getCategoryname());
              intent2.putExtra("OuterType", type);
              intent2.putExtra("InnerType", attr.getCategoryname());
              startActivity(intent2);
              break;
            case "status":
              Intent intent3 = new Intent(getActivity(), BookListActivity.class);
              intent3.putExtra("UserId", userId);
              intent3.putExtra("PageTitle", attr.getStatusname());
              intent3.putExtra("OuterType", type);
              intent3.putExtra("InnerType", attr.getStatus());
              startActivity(intent3);
              break;
            // The undeal screen needs only the user id, and the cart screen gets no extras at all.
            case "undeal":
              Intent intent4 = new Intent(getActivity(), UnKnowBooksActivity.class);
              intent4.putExtra("UserId", userId);
              startActivity(intent4);
              break;
            case "cart":
              Intent intent5 = new Intent(getActivity(), CartActivity.class);
              startActivity(intent5);
              break;
            case "private":
              Intent intent6 = new Intent(getActivity(), BookListActivity.class);
              intent6.putExtra("UserId", userId);
              intent6.putExtra("PageTitle", attr.getCategoryname());
              intent6.putExtra("OuterType", type);
              intent6.putExtra("InnerType", "");
              startActivity(intent6);
              break;
          }
        }
      }
    });
    recyclerView.setAdapter(adapter);
  }

  public void loadCategories() {
    SSFLog.e("===", "获取分类列表");
    String type = (pageType == 2) ? "tag" : "category";
    // The request runs on the io scheduler, and its callbacks are delivered on the main thread,
    // where touching the views and the list is allowed.
    ApiServiceHolder.getService().getBookRoomProfile(userId, type, 1000)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .compose(bindToLifecycle())
        .subscribe(new Subscriber<HttpResult<CategoryBookList>>() {
          // Runs after onNext has filled bookRooms, so the adapter and the pager height reflect
          // the new data.
          @Override public void onCompleted() {
            refreshList();
          }

          // Errors are swallowed: the list and the pager height stay as they were.
          @Override public void onError(Throwable e) {
          }

          @Override public void onNext(HttpResult<CategoryBookList> result) {
            handleResult(result);
          }

          private void handleResult(HttpResult<CategoryBookList> result) {
            CategoryBookList bookList = result.getResult();
            // Replaces rather than appends, so reloading never duplicates rows.
            bookRooms.clear();
            bookRooms.addAll(bookList.getBookRoom());
            // The two totals are passed to the host as strings built by concatenation.
            if(getActivity() instanceof OthersHomeActivity){
              ((OthersHomeActivity)getActivity()).updateBookHits(
                  ""+bookList.getSameTotal(), ""+bookList.getWishTotal());
            }
          }
        });
  }

  /**
   * Applies the same height rules as setUserVisibleHint, and also toggles the empty image for a
   * HomeFragment parent.
   */
  private void refreshList() {
    recyclerView.getAdapter().notifyDataSetChanged();
    if(getParentFragment() instanceof HomeFragment){
      HomeFragment f = (HomeFragment) getParentFragment();
      if(bookRooms.size()>0){
        SSFLog.e("===list Size",""+bookRooms.size());
        SSFLog.e("===Density Size",""+ DisplayUtil.getDensity(getActivity()));
        int height = (int) (bookRooms.size() * 90 * DisplayUtil.getDensity(getActivity()));
        f.adjustViewPagerHeight(this, height);
        // INVISIBLE hides the image but keeps its layout space.
        emptyImageView.setVisibility(View.INVISIBLE);
      }else {
        emptyImageView.setVisibility(View.VISIBLE);
        int layoutHeight = DisplayUtil.getScreenWidth(getActivity()) * 1022 / 1125;
        f.adjustViewPagerHeight(this, layoutHeight);
      }
    }
    if(getActivity() instanceof OthersHomeActivity){
      int height = (int) (bookRooms.size() * 90 * DisplayUtil.getDensity(getActivity()));
      ((OthersHomeActivity)getActivity()).setViewPagerHeight(this, height);
    }
  }

}
