/*
 * Binds a list of drawable resource ids to sticker thumbnails in a RecyclerView. A tap first runs
 * the optional preview callback, then hands the resource id to the sticker click listener, then
 * refreshes every row. When the activity or list is null, or an entry is null, the row is left as
 * inflated.
 */
package com.pelrario.ghostinphotoprank.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrario.ghostinphotoprank.R;
import com.pelrario.ghostinphotoprank.callback.ActionCallback;
import com.pelrario.ghostinphotoprank.utils.StickerClickListener;

import java.util.ArrayList;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
	private final Activity activity;
	private final StickerClickListener clickListener;
	private final ActionCallback previewListener;
	private final ArrayList<Integer> stickers;

	/**
	 * Caches the four child views of layout_sticker_item so that binding does not repeat
	 * findViewById for each row.
	 */
	protected class StickerViewHolder extends RecyclerView.ViewHolder {
		protected ImageView thumbnail;
		protected TextView countText;
		protected FrameLayout counterFrame;
		protected ImageView proBadge;

		public StickerViewHolder(View view) {
			super(view);
			this.thumbnail = (ImageView) view.findViewById(R.id.iv_thumb);
			this.proBadge = (ImageView) view.findViewById(R.id.iv_pro);
			this.countText = (TextView) view.findViewById(R.id.txt_count);
			this.counterFrame = (FrameLayout) view.findViewById(R.id.frameCounter);
		}
	}

	public StickerAdapter(Activity activity, StickerClickListener stickerClickListener, ArrayList<Integer> stickers, ActionCallback actionCallback) {
		this.activity = activity;
		this.clickListener = stickerClickListener;
		this.stickers = stickers;
		this.previewListener = actionCallback;
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows rather than failing.
		return this.stickers != null ? this.stickers.size() : 0;
	}

	@Override
	public void onBindViewHolder(StickerViewHolder stickerViewHolder, int position) {
		if (this.activity != null && this.stickers != null) {
			Integer sticker = this.stickers.get(position);
			// A null entry skips binding, so a recycled holder keeps whatever it showed before.
			if (sticker != null) {
				// Copying to a final int lets the anonymous listener capture this row's resource
				// id.
				final int resource = sticker;
				stickerViewHolder.thumbnail.setImageResource(resource);
				// The view id becomes the resource id and the tag the position, so both travel
				// with the clicked view.
				stickerViewHolder.thumbnail.setId(resource);
				stickerViewHolder.thumbnail.setTag(position);
				stickerViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// The preview callback may be null and is skipped then, but clickListener
						// is called every time and must be non-null; the full refresh runs after
						// selection.
						if (StickerAdapter.this.previewListener != null) {
							StickerAdapter.this.previewListener.perform();
						}
						StickerAdapter.this.clickListener.onStickerClicked(resource);
						StickerAdapter.this.notifyDataSetChanged();
					}
				});
				// The badge and counter keep their space but are never shown.
				stickerViewHolder.proBadge.setVisibility(View.INVISIBLE);
				stickerViewHolder.countText.setVisibility(View.INVISIBLE);
				stickerViewHolder.counterFrame.setVisibility(View.INVISIBLE);
			}
		}
	}

	@Override
	public StickerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new StickerViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.layout_sticker_item, null));
	}
}
