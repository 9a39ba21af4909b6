/*
 * Shows a read-only detail page for one book passed in the intent as a serializable "BookModel"
 * extra. onCreate plays an enter-from-bottom animation and reads the extra. If the extra is
 * missing it closes at once with a toast; otherwise it fills the toolbar, the labelled info rows,
 * the rating, the digit-image score and the storage date. A book whose hold value is "1" gets a
 * visible store date and a toolbar action that opens BookCreateActivity with the same book, and
 * onBackPressed finishes with the matching exit animation.
 */
package com.quarivio.client.shaishufang.corebusiness;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quarivio.client.shaishufang.BaseActivity;
import com.quarivio.client.shaishufang.R;
import com.quarivio.client.shaishufang.corebusiness.bookcreate.BookCreateActivity;
import com.quarivio.client.shaishufang.model.BookModel;
import com.quarivio.client.shaishufang.util.TimeUtil;
import com.quarivio.client.shaishufang.view.CustomerToolBar;

/**
 * 书籍详情，进入的时候需要传入BookModel参数
 */
public class BookMessageActivity extends BaseActivity {

    private BookModel book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_enter_from_bottom,0);
        setContentView(R.layout.activity_book_message);
        book = (BookModel)getIntent().getSerializableExtra("BookModel");
        if(book == null){
            Toast.makeText(this,"book 参数错误",Toast.LENGTH_LONG).show();
            // With no book the page closes right away; the else branch keeps every later step from
            // reading a null book.
            onBackPressed();
        }else{
            initToolBar();
            fillBookInfo();
            showStoreDate();
        }
    }

    private void showStoreDate(){
        TextView stordeDateView=(TextView)findViewById(R.id.tvAddToStoreDate);
        // Only a hold value of exactly "1" counts as stored; anything else, null included, hides
        // the store label and date.
        if(!"1".equals(book.getHold())){
            findViewById(R.id.ivWordCang).setVisibility(View.GONE);
            stordeDateView.setVisibility(View.GONE);
        }else{
            stordeDateView.setText("入库时间："+TimeUtil.getFormatDate(book.getCreatetime()));
        }
    }

    private void fillBookInfo(){
        // The three arrays are parallel: index i pairs a label, a value and the id of an included
        // row layout holding tvItemKey and tvItemValue, so a new field must be added to all three
        // at the same position.
        String[] defaultNames = new String[]{
                "书名：","作者：","出版社：","出版时间：","定价：","装帧：","分类"
        };
        String[] values = new String[]{
                emptyToDefault(book.getName()),
                emptyToDefault(book.getAuthor()),
                emptyToDefault(book.getPress()),
                emptyToDefault(book.getPublictime()),
                emptyToDefault(book.getPrice()),
                emptyToDefault(book.getSize()),
                emptyToDefault(book.getCategoryname())
        };
        int[] ids = new int[]{
                R.id.iBookName,R.id.iBookAuthor,R.id.iBookPublisher,R.id.iBookPublisherTime,R.id.iBookPrice,R.id.iBookSize,R.id.iBookCategory
        };
        for(int i=0;i<ids.length;i++){
            View itemView = findViewById(ids[i]);
            TextView tvKey = (TextView)itemView.findViewById(R.id.tvItemKey);
            TextView tvValue = (TextView)itemView.findViewById(R.id.tvItemValue);
            tvKey.setText(defaultNames[i]);
            tvValue.setText(values[i]);
        }

        showRatingAndScore();

    }
    private void showRatingAndScore(){
        float star = book.getStar();
        RatingBar ratingBar = (RatingBar)findViewById(R.id.ratingBar);
        ratingBar.setRating(star);
        // The bar gets the star value in both cases; a positive value hides the no-score hint,
        // while zero or less hides the score and its source note instead.
        if(star>0){
            findViewById(R.id.tvHasNoPoint).setVisibility(View.GONE);
        }else{
            // 没有星级时隐藏分数相关内容
            findViewById(R.id.scoreTextView).setVisibility(View.GONE);
            findViewById(R.id.fromHintTextView).setVisibility(View.GONE);
        }
        ImageView ivDigest = (ImageView)findViewById(R.id.ivDigest);
        ImageView ivPoint = (ImageView)findViewById(R.id.ivPoint);
        ImageView ivDecimal = (ImageView)findViewById(R.id.ivDecimal);

        // Index n holds the image for digit n, so index 10 is the only entry beyond a single
        // digit.
        final int[] resourceIds = new int[]{
                R.mipmap.num_black0,
                R.mipmap.num_black1,
                R.mipmap.num_black2,
                R.mipmap.num_black3,
                R.mipmap.num_black4,
                R.mipmap.num_black5,
                R.mipmap.num_black6,
                R.mipmap.num_black7,
                R.mipmap.num_black8,
                R.mipmap.num_black9,
                R.mipmap.num_black10
        };

        float score = book.getScore();
        // For a score of 8.5, score*10 is 85, so 85/10 gives 8 for the whole part and 85%10 gives
        // 5 for the tenths digit; any digits past the first decimal are dropped.
        int digest = (int)((score*10)/10); // 取整数
        int decimal = (int)((score*10)%10); // 取小数
        // A whole part outside 0 to 10 shows the image at index 9, while a tenths digit out of
        // range, such as a negative one from a negative score, shows index 0.
        if(digest>=0 && digest<=10){
            ivDigest.setImageResource(resourceIds[digest]);
        }else{
            ivDigest.setImageResource(resourceIds[9]);
        }
        if(decimal>=0 && decimal <= 10){
            ivDecimal.setImageResource(resourceIds[decimal]);
        }else{
            ivDecimal.setImageResource(resourceIds[0]);
        }
    }

    private void startCorrection(){
        Intent intent = new Intent();
        intent.setClass(this, BookCreateActivity.class);
        // Passes the same book under the same extra key, so the create screen reads it the way
        // this screen did.
        intent.putExtra("BookModel",book);
        startActivity(intent);
    }

    private String emptyToDefault(String value){
        // Both null and an empty string become the placeholder text "暂无".
        if(TextUtils.isEmpty(value))
            return "暂无";
        return value;
    }

    private void initToolBar(){
        CustomerToolBar toolBar = (CustomerToolBar)findViewById(R.id.customerToolBar);
        toolBar.setRightClickListener(new CustomerToolBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                startCorrection();
                setTDEvent("A01060103");
            }
        });
        // This repeats the "1" test from showStoreDate, so a null hold value counts as not held
        // here too.
        if("1".equals(book.getHold()))
            toolBar.setRightText("纠错");
        else
            toolBar.setRightText("");
    }

    @Override
    public void onBackPressed() {
        // The exit animation is set right after finish so it applies to this activity's closing;
        // the error path in onCreate ends the same way.
        finish();
        overridePendingTransition(0,R.anim.activity_out_from_bottom);
    }
}
