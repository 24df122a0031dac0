/*
 * Shows a business's pictures in a swipeable RollPagerView that opens at a chosen page and closes
 * when the pager is tapped or the top bar's back button is pressed. onCreate reads the serialized
 * RecomBussinessDTO and the start index from the launching intent's extras. It then runs initView,
 * initListent and initData in that order, because the later two use the views that initView looks
 * up. The pager adapter and the page counter both read the activity's recomBussinessDTO and
 * position fields, so those must be set before initData attaches them.
 */
package com.tellefen.xu.jumai.activitys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.base.BaseActivity;
import com.tellefen.xu.jumai.bean.RecomBussinessDTO;
import com.tellefen.xu.jumai.tools.StateBar;
import com.tellefen.xu.jumai.views.MyPhotoView;
import com.tellefen.xu.jumai.views.TopBarTitle;
import com.jude.rollviewpager.HintView;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageSwitchActivity extends BaseActivity {
    private TopBarTitle tbt;
    private LinearLayout statebar_ll;
    private RollPagerView imageswitch_rpv;

    /**
     * Index of the page shown first. It stays 1 when the intent carries no DTO extra. When the DTO
     * is present but "position" is absent, Bundle.getInt gives 0.
     */
    private int position = 1;
    private RecomBussinessDTO recomBussinessDTO;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_switch);

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getSerializable("recomBussinessDTO") != null) {
            recomBussinessDTO = (RecomBussinessDTO) getIntent().getExtras().getSerializable("recomBussinessDTO");
            position = getIntent().getExtras().getInt("position");
        }
        initView();
        initListent();
        initData();
    }

    void initView() {
        tbt = (TopBarTitle) findViewById(R.id.tbt);
        statebar_ll = (LinearLayout) findViewById(R.id.statebar_ll);
        imageswitch_rpv = (RollPagerView) findViewById(R.id.imageswitch_rpv);
    }

    void initListent() {
        // Hands the pager to BaseActivity.setOnClick; onClick below finishes the activity when the
        // pager's id arrives.
        setOnClick(imageswitch_rpv);
    }

    void initData() {
        //设置状态栏
        StateBar.setStateBar(this, statebar_ll,R.color.white_t00);
        //设置顶部标题栏
        tbt.setLeft(true);
        tbt.setRight(false);
        tbt.setLeftDrawable(getResources().getDrawable(R.mipmap.iv_back));
        tbt.setTopBarSetOnClickListent(new TopBarTitle.TopBarSetOnClickListent() {
            @Override
            public void setLeftBack() {
                finish();
            }

            @Override
            public void setRightBack() {

            }
        });

        // setCurrentItem runs after setAdapter because the pager has no pages to move to until the
        // adapter supplies getCount items.
        imageswitch_rpv.setHintView(new MyHintView(this));
        imageswitch_rpv.setAdapter(new MyStaticPagerAdapter());
        imageswitch_rpv.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageswitch_rpv:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Builds one match-parent MyPhotoView per picture on a dark background and loads that
     * picture's getB() URL through xUtils, with a loading animation and a failure image.
     */
    private class MyStaticPagerAdapter extends StaticPagerAdapter {

        @Override
        public View getView(ViewGroup container, int position) {
            MyPhotoView imageView = new MyPhotoView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setBackgroundColor(getResources().getColor(R.color.black_33));
          
                if (recomBussinessDTO.getPic() != null) {
                    if (recomBussinessDTO.getPic().size() == 1) {
                        // The drawable is cast to AnimationDrawable, so R.drawable.loading_anim
                        // must be an animation drawable. start() makes it animate while the image
                        // loads.
                        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim);
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                                .setUseMemCache(true)
                                .setIgnoreGif(true)
                                .setLoadingDrawable(animationDrawable)
                                .setFailureDrawable(getResources().getDrawable(R.mipmap.iv_faile_pic))
                                .build();
                        animationDrawable.start();
                        // Here position is the adapter's page argument, which hides the activity
                        // field; page 2 loads getPic().get(2).getB().
                        x.image().bind(imageView, recomBussinessDTO.getPic().get(position).getB(), imageOptions);
                    } else {
                        AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.loading_anim);
                        ImageOptions imageOptions = new ImageOptions.Builder()
                                .setImageScaleType(ImageView.ScaleType.FIT_CENTER)
                                .setUseMemCache(true)
                                .setIgnoreGif(true)
                                .setLoadingDrawable(animationDrawable)
                                .setFailureDrawable(getResources().getDrawable(R.mipmap.iv_faile_pic))
                                .build();
                        animationDrawable.start();
                        x.image().bind(imageView, recomBussinessDTO.getPic().get(position).getB(), imageOptions);
                    }
                }
            return imageView;
        }

        @Override
        public int getCount() {
            // The page count equals the number of pictures, and MyHintView shows it as the total.
            return recomBussinessDTO.getPic().size();
        }
    }

    /**
     * Replaces the library's hint with a "current/total" text counter pinned to the top of the
     * pager.
     */
    private class MyHintView extends TextView implements HintView {
        private int length;
        public MyHintView(Context context) {
            super(context);
        }

        @Override
        public void initView(int length, int gravity) {
            // length is kept so that setCurrent can print the total on every page change.
            this.length = length;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//设置为：包裹内容
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);//上居中
            setLayoutParams(lp);
            setTextSize(16);
            setTextColor(Color.WHITE);
            setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            setPadding(20,20,20,20);

            // Uses the activity's start index, so the first label matches setCurrentItem(position)
            // in initData.
            setCurrent(position);
        }

        @Override
        public void setCurrent(int current) {
            // current is zero-based: with current 0 and length 4 the text reads "1/4".
            setText((current + 1) + "/" + length);
        }
    }
}
