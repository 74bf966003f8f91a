/*
 * Shows images given as URI strings, loading each through the shared Universal Image Loader
 * singleton, and reports taps back to the caller by item index. Binding stores each item's
 * position in its image view's id, and the click handler reads that id back and passes it to the
 * index callback.
 */
package com.pelrario.ghostinphotoprank.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrario.ghostinphotoprank.R;
import com.pelrario.ghostinphotoprank.callback.IndexCallback;

public class GhostImageAdapter extends RecyclerView.Adapter<GhostImageAdapter.ImageViewHolder> {
	private String[] images;
	private ImageLoader imageLoader;
	private IndexCallback listener;

	public GhostImageAdapter(String[] images, IndexCallback indexCallback) {
		this.images = images;
		this.imageLoader = ImageLoader.getInstance();
		this.listener = indexCallback;
	}

	@Override
	public int getItemCount() {
		return this.images.length;
	}

	@Override
	public void onBindViewHolder(ImageViewHolder imageViewHolder, int position) {
		// Keeping the position in the view id lets one kind of click handler recover which item
		// was tapped; rebinding a recycled holder overwrites it with the new position.
		imageViewHolder.image.setId(position);
		imageViewHolder.image.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Log.e("test", "clicked " + view.getId());
				// The callback may be null, in which case a tap is only logged.
				if (GhostImageAdapter.this.listener != null) {
					GhostImageAdapter.this.listener.onIndex(view.getId());
				}
			}
		});
		// displayImage loads asynchronously, so the picture can appear after binding has returned.
		this.imageLoader.displayImage(this.images[position], imageViewHolder.image);
	}

	@Override
	public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_frame, viewGroup, false));
	}

	/**
	 * Holds the one ImageView of item_frame, looked up once per inflated row.
	 */
	class ImageViewHolder extends RecyclerView.ViewHolder {
		private ImageView image;

		public ImageViewHolder(View view) {
			super(view);
			this.image = (ImageView) view.findViewById(R.id.image);
		}
	}
}
