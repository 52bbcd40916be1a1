/*
 * Shows one text string in a tab page: newInstance stores the string in the fragment's argument
 * Bundle, and onCreateView reads it back into the tv_content TextView, so the text returns when
 * the system recreates the fragment from its saved arguments.
 */
package com.pp.app.financingbook.Orther;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pp.app.financingbook.R;

public class TabContentFragment extends Fragment {
    private static final String CONTENT_KEY = "content";
    public static TabContentFragment newInstance(String content) {
        Bundle bundle = new Bundle();
        bundle.putString(CONTENT_KEY, content);
        TabContentFragment fragment = new TabContentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root attributes are not resolved against
        // container.
        View view = inflater.inflate(R.layout.gg_tab_content_fragment, null);
        TextView content = (TextView) view.findViewById(R.id.tv_content);
        content.setText(getArguments().getString(CONTENT_KEY));
        return view;
    }

}
