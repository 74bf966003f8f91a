/*
 * Hosts a tabbed sticker picker. onCreateView builds one tab and one StickerPickerFragment page
 * per category, taken from the launching activity's "categories" extra or a default ghost list.
 * Tabs and pager are linked both ways: the pager's page-change listener selects tabs, and this
 * fragment's tab callbacks move the pager. Selecting or reselecting a tab shows the stickers
 * layout, while the close text view or a page's perform callback hides it. onViewCreated selects
 * the first tab, so the panel opens on page 0.
 */
package com.pelrario.ghostinphotoprank.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pelrario.ghostinphotoprank.R;
import com.pelrario.ghostinphotoprank.adapter.CutPagerAdapter;
import com.pelrario.ghostinphotoprank.data.ThemeCatalog;
import com.pelrario.ghostinphotoprank.fragment.StickerPickerFragment;
import com.pelrario.ghostinphotoprank.callback.ActionCallback;

import java.util.ArrayList;

public class StickerFragment extends Fragment implements TabLayout.OnTabSelectedListener, ActionCallback {
    /**
     * Set in onCreateView. Every callback that shows or hides the panel looks up layout_stickers
     * through it, so none of them may run before the view is created.
     */
    private View rootView;
    private String[] categories;
    private ViewPager pager;
    private TabLayout tabLayout;
    private TextView closeView;
    public interface OnStickerSelectedListener {
        void onStickerSelected(int sticker);
    }
    public StickerFragment() {
    }

    /**
     * Shows the sticker panel again and moves the pager to the page at index tab.getPosition().
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        View stickersLayout = this.rootView.findViewById(R.id.layout_stickers);
        stickersLayout.setVisibility(View.VISIBLE);
        showTab(tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Reselection also reopens the panel, so tapping the current tab after closing brings the
     * stickers back, since onTabSelected does not fire for that tap.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        View stickersLayout = this.rootView.findViewById(R.id.layout_stickers);
        stickersLayout.setVisibility(View.VISIBLE);
        showTab(tab);
    }

    private void showTab(TabLayout.Tab tab) {
        pager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        if (this.tabLayout != null) {
            // select() on tab 0 reaches onTabSelected, or onTabReselected if the tab is already
            // current. Both show the panel and move the pager to item 0.
            this.tabLayout.getTabAt(0).select();
        }
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * ActionCallback hook handed to every page through setPreviewListener. It hides the sticker
     * panel the same way the close view does.
     */
    @Override
    public void perform() {
        this.rootView.findViewById(R.id.layout_stickers).setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_stickers_container, container, false);
        pager = rootView.findViewById(R.id.pager_stickers);
        tabLayout = rootView.findViewById(R.id.tablayout_sticker_category);
        // Needs an attached activity. A missing extra falls back to ThemeCatalog's ghost
        // categories.
        categories = getActivity().getIntent().getStringArrayExtra("categories");
        if(categories == null) categories = ThemeCatalog.ghostCategories;

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addOnTabSelectedListener(this);
        this.closeView = this.rootView.findViewById(R.id.textview_close);
        // With a single category the tab bar gets the primary colour as its background.
        if(categories.length < 2) {
            tabLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        }
        ArrayList<Fragment> pages = new ArrayList<>();
        // icon starts as a cartoon drawable and each recognised label replaces it; labels match
        // ignoring case. A category that matches no label keeps the icon of the previous
        // iteration.
        int icon = R.drawable.cartoon_normal;
        for (int i = 0; i < this.categories.length; i++) {
            String category = this.categories[i];
            int[] images = null;
            if (category.equalsIgnoreCase(ThemeCatalog.scaryGhostsLabel)) {
                icon = R.drawable.selector_scary_stickers;
                images = ThemeCatalog.ghostImages;
            } else if (category.equalsIgnoreCase(ThemeCatalog.cartoonLabel)) {
                icon = R.drawable.selector_cartoon_stickers;
                images = ThemeCatalog.ghostExtraImages;
            } else if (category.equalsIgnoreCase(ThemeCatalog.ufoLabel)) {
                icon = R.drawable.selector_ufo_stickers;
                images = ThemeCatalog.ufoImages;
            } else if (category.equalsIgnoreCase(ThemeCatalog.bigFootLabel)) {
                icon = R.drawable.selector_bigfoot_stickers;
                images =  ThemeCatalog.bigFootImages;
            } else if (category.equalsIgnoreCase(ThemeCatalog.alienLabel)) {
                icon = R.drawable.selector_alien_stickers;
                images = ThemeCatalog.alienImages;
            } else if (category.equalsIgnoreCase(ThemeCatalog.santaLabel)) {
                icon = R.drawable.selector_santa_stickers;
                images = ThemeCatalog.santaImages;
            }

            // Tabs are added in the same order as pages, so tab position i is pager item i, which
            // showTab relies on.
            TabLayout.Tab tab = this.tabLayout.newTab();
            tab.setText(category);
            tab.setIcon(icon);
            this.tabLayout.addTab(tab);
            // The image id array for the category is copied into a new list for the page.
            ArrayList<Integer> stickers = new ArrayList<Integer>();
            for (int j : images) {
                stickers.add(j);
            }
            StickerPickerFragment picker = new StickerPickerFragment();
            picker.setStickers(stickers);
            picker.setPreviewListener(this);
            // Every page receives the whole categories array, not only its own label.
            picker.setUris(categories);
            pages.add(picker);
        }
        CutPagerAdapter cutPagerAdapter = new CutPagerAdapter(getChildFragmentManager(), pages, getActivity());
        this.pager.setAdapter(cutPagerAdapter);
        // Keeps the selected tab in step when the user swipes between pages.
        this.pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
        this.tabLayout.addOnTabSelectedListener(this);
        // Closing only hides the panel; tabs and pages stay as they are, and selecting a tab shows
        // it again.
        this.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StickerFragment.this.rootView.findViewById(R.id.layout_stickers).setVisibility(View.GONE);
            }
        });
        return this.rootView;
    }

}
