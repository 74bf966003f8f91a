/*
 * Works through StickerLoader callbacks. onCreate styles the bar and requests the index.
 * onCategoriesLoaded fills the list, and tapping a category requests its stickers. When they
 * arrive, onStickersLoaded swaps the list for the grid. Which screen is showing is read only from
 * the grid's visibility, so both back paths and each load switch views by toggling it.
 */
package com.pelrario.gallery.sticker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrario.ghostinphotoprank.R;

import java.util.ArrayList;

/**
 * Sticker gallery: lists the sticker server's categories, shows a chosen category's stickers in a
 * grid, and Done returns the selected stickers' URLs as "StickerpathList". The bar's drawables
 * come from the "back_button", "done_button" and "top_bar" extras.
 */
public class StickerCategoryActivity extends AppCompatActivity implements StickerLoader.StickerLoadListener {

	/**
	 * One loader serves the index request and every category request, and this activity is the
	 * listener for all of them.
	 */
	private StickerLoader loader = new StickerLoader();
	private ImageLoader imageLoader;
	private ListView categoryList;
	private GridView stickerGrid;
	private TextView titleView;
	// Selections are kept across categories.
	private ArrayList<String> selectedUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_category);
		imageLoader = ImageLoader.getInstance();

		// A missing extra yields 0, and a background resource of 0 leaves the bar with no
		// background.
		findViewById(R.id.top_bar).setBackgroundResource(getIntent().getIntExtra("top_bar", 0));
		ImageView backButton = findViewById(R.id.image_view_back);
		backButton.setImageResource(getIntent().getIntExtra("back_button", 0));
		// The bar's back button goes through the same two-level handling as the system back key.
		backButton.setOnClickListener(v -> onBackPressed());
		ImageView doneButton = findViewById(R.id.image_view_done);
		doneButton.setImageResource(getIntent().getIntExtra("done_button", 0));
		doneButton.setOnClickListener(v -> {
			Intent result = new Intent();
			// The whole selection is returned in tap order, including stickers picked in
			// categories that are no longer shown.
			result.putStringArrayListExtra("StickerpathList", selectedUrls);
			setResult(RESULT_OK, result);
			finish();
		});

		titleView = findViewById(R.id.text_view_title);
		categoryList = findViewById(R.id.list_view_categories);
		stickerGrid = findViewById(R.id.grid_view_stickers);

		// The list stays empty until onCategoriesLoaded delivers the parsed index.
		loader.startLoad(this, this, "Index", getString(R.string.sticker_server_index_url));
	}

	@Override
	public void onBackPressed() {
		// From a category's stickers, back returns to the category list.
		if (stickerGrid.getVisibility() == View.VISIBLE) {
			// The grid keeps its adapter, and selections survive because they live in selectedUrls
			// and not in the grid.
			stickerGrid.setVisibility(View.GONE);
			categoryList.setVisibility(View.VISIBLE);
			titleView.setText(R.string.sticker_gallery_title);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onCategoriesLoaded(final ArrayList<StickerInfo> stickerInfoList) {
		// Layout id 0 is passed because getView inflates its own row, so ArrayAdapter never
		// creates a view itself.
		categoryList.setAdapter(new ArrayAdapter<StickerInfo>(this, 0, stickerInfoList) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// Recycled rows are reused as they are; only the name and icon are set again.
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.item_sticker_category, parent, false);
				}
				StickerInfo info = getItem(position);
				((TextView) view.findViewById(R.id.text_view_name)).setText(info.getName());
				imageLoader.displayImage(info.getUrlPrefix() + info.getImageSuffix(), (ImageView) view.findViewById(R.id.image_view_icon));
				return view;
			}
		});
		// The title changes at once, but the list stays visible until the category's stickers
		// arrive in onStickersLoaded.
		categoryList.setOnItemClickListener((parent, view, position, id) -> {
			StickerInfo info = stickerInfoList.get(position);
			titleView.setText(info.getName());
			// The category name goes to the loader as the sticker type, and the sticker list is
			// fetched from prefix + JSON suffix.
			loader.startLoad(this, this, info.getName(), info.getUrlPrefix() + info.getJsonSuffix());
		});
	}

	@Override
	public void onStickersLoaded(String stickerType, final ArrayList<StickerItem> stickerList) {
		// Each loaded category gets a fresh adapter that replaces the previous one.
		stickerGrid.setAdapter(new ArrayAdapter<StickerItem>(this, 0, stickerList) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				if (view == null) {
					view = getLayoutInflater().inflate(R.layout.item_sticker, parent, false);
				}
				String url = getItem(position).getUrl();
				// The background is set on every bind, so a recycled cell drops a stale highlight
				// (0 clears it).
				view.setBackgroundResource(selectedUrls.contains(url) ? R.color.sticker_selected : 0);
				// The cast requires the root of item_sticker to be an ImageView.
				imageLoader.displayImage(url, (ImageView) view);
				return view;
			}
		});
		// A tap selects a sticker, a second tap deselects it.
		stickerGrid.setOnItemClickListener((parent, view, position, id) -> {
			String url = stickerList.get(position).getUrl();
			// remove returns false only when the URL was absent, so one call both tests and
			// deselects; because add happens only then, the list never holds duplicates.
			if (!selectedUrls.remove(url)) {
				selectedUrls.add(url);
			}
			((BaseAdapter) stickerGrid.getAdapter()).notifyDataSetChanged();
		});
		// The views are switched only after the new adapter is in place.
		categoryList.setVisibility(View.GONE);
		stickerGrid.setVisibility(View.VISIBLE);
	}

	@Override
	public void onNoNetwork() {
		Toast.makeText(this, R.string.sticker_no_network, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoadFailed() {
		// Arrives on the loader's background thread.
		runOnUiThread(() -> Toast.makeText(this, R.string.sticker_load_failed, Toast.LENGTH_SHORT).show());
	}
}
