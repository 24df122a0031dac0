// Stand-in for the app's modified EaseUI EaseContactListFragment (com.hyphenate.easeui.ui), from a
// chat UI library copy that no registry serves. A support Fragment that builds in code a search box
// (query + clearSearch) over a content container holding the contact list (listView inside
// contactListLayout) and an empty-list text (contact_no_data_tv). Subclasses fill the list; the
// hooks initView() and setUpView() run, in that order, once the view exists.
package com.hyphenate.easeui.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.widget.EaseContactList;

import java.util.ArrayList;
import java.util.List;

public class EaseContactListFragment extends Fragment {
    protected ViewGroup contentContainer;
    protected ListView listView;
    protected EditText query;
    protected ImageButton clearSearch;
    protected EaseUser toBeProcessUser;
    protected String toBeProcessUsername;
    protected List<EaseUser> contactList = new ArrayList<EaseUser>();
    protected EaseContactList contactListLayout;
    protected TextView contact_no_data_tv;
    protected InputMethodManager inputMethodManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        LinearLayout searchBar = new LinearLayout(context);
        searchBar.setOrientation(LinearLayout.HORIZONTAL);
        searchBar.setGravity(Gravity.CENTER_VERTICAL);
        searchBar.setPadding(pad, pad / 2, pad, pad / 2);
        query = new EditText(context);
        query.setSingleLine(true);
        query.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        query.setHint(android.R.string.search_go);
        clearSearch = new ImageButton(context);
        clearSearch.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        clearSearch.setBackgroundColor(0);
        clearSearch.setVisibility(View.INVISIBLE);
        searchBar.addView(query, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        searchBar.addView(clearSearch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(searchBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        contentContainer = content;
        contactListLayout = new EaseContactList(context);
        listView = contactListLayout.getListView();
        contact_no_data_tv = new TextView(context);
        contact_no_data_tv.setGravity(Gravity.CENTER_HORIZONTAL);
        contact_no_data_tv.setPadding(pad, pad, pad, pad);
        contact_no_data_tv.setVisibility(View.GONE);
        contactListLayout.addView(contact_no_data_tv, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(contactListLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        setUpView();
    }

    /** Hook: the views exist; subclasses call super first. */
    protected void initView() {
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /** Hook: wires the search box (clear button shown while there is text; scrolling hides the keyboard). */
    protected void setUpView() {
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing here only toggles the clear button, unlike EaseUI's own fragment, which
                // also filters the contact list by the text and clears the box when clearSearch is
                // tapped; this stub sets no click listener on clearSearch.
                clearSearch.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });
    }

    /** Redraws the list. */
    public void refresh() {
        if (contactListLayout != null) {
            contactListLayout.refresh();
        }
    }

    protected void hideSoftKeyboard() {
        if (inputMethodManager != null && query != null) {
            inputMethodManager.hideSoftInputFromWindow(query.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
