/*
 * Shows one image page chosen by a number passed to newInstance, for use as a pager item. Numbers
 * 1 to 4 map to images y1 to y4. Only the fourth page reacts to a tap: it opens the splash screen
 * and finishes the host activity.
 */
package com.tellefen.xu.jumai.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tellefen.xu.jumai.R;
import com.tellefen.xu.jumai.activitys.SplashActivity;

public class MyFragment extends Fragment {
    private ImageView imageView;
    private View view;

    /**
     * Stores the number in the arguments bundle, where onActivityCreated reads it. getArguments()
     * returns null for an instance not built here, so instances should come from this method.
     */
    public static MyFragment newInstance(int number) {
        MyFragment adatperFragment = new MyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("number", number);
        adatperFragment.setArguments(bundle);
        return adatperFragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated with no parent, so layout parameters on the layout's root element are not
        // applied.
        view = inflater.inflate(R.layout.pager_item, null);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        /**
         * 这里布局比较单调，直接一个ImageView搞定,并且设置图片
         */
        imageView = (ImageView) view.findViewById(R.id.imageview);
        // A number outside 1 to 4 sets no image, leaving the ImageView as the layout defines it.
        switch (getArguments().getInt("number")) {
            case 1:
                imageView.setImageResource(R.mipmap.y1);
                break;
            case 2:
                imageView.setImageResource(R.mipmap.y2);
                break;
            case 3:
                imageView.setImageResource(R.mipmap.y3);
                break;
            case 4:
                imageView.setImageResource(R.mipmap.y4);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent(view.getContext(), SplashActivity.class);
                        startActivity(intent);
                        // Finishing the host activity after starting the splash screen means
                        // pressing back from there does not return to these pages.
                        getActivity().finish();
                    }
                });
                break;
        }
    }
}
