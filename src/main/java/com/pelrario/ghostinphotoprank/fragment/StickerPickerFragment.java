/*
 * Shows a three-column grid of sticker drawables and passes a chosen sticker's resource id to the
 * host activity. The sticker list and preview callback must be set before the view is created,
 * because onViewCreated passes their current values into a new StickerAdapter. The fragment is the
 * adapter's click listener, so a tap goes from the adapter to onStickerClicked and then to the
 * host's OnStickerSelectedListener.
 */
package com.pelrario.ghostinphotoprank.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrario.ghostinphotoprank.R;
import com.pelrario.ghostinphotoprank.adapter.StickerAdapter;
import com.pelrario.ghostinphotoprank.callback.ActionCallback;
import com.pelrario.ghostinphotoprank.utils.StickerClickListener;
import com.pelrario.ghostinphotoprank.utils.StickerFragment;

import java.util.ArrayList;

public class StickerPickerFragment extends Fragment implements StickerClickListener {
	private View rootView;
	private RecyclerView recyclerView;
	private StickerAdapter adapter;
	private ActionCallback previewListener;

	private StickerFragment.OnStickerSelectedListener editorListener;

	private ArrayList<Integer> stickers;

	/**
	 * Refreshes rows when the fragment returns to the foreground; before the view exists the
	 * adapter is null and nothing happens.
	 */
	public void onResume() {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	public void onViewCreated(View view, Bundle bundle) {
		this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_stickers);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
		this.recyclerView.setLayoutManager(gridLayoutManager);
		// The adapter gets the list reference as it is now; a later setStickers call replaces only
		// this field, so an existing adapter keeps the old list.
		this.adapter = new StickerAdapter(getActivity(), this, this.stickers, this.previewListener);
		this.recyclerView.setAdapter(this.adapter);
		super.onViewCreated(view, bundle);
	}

	/**
	 * Must be called before onViewCreated for the stickers to reach the adapter.
	 */
	public void setStickers(ArrayList<Integer> stickers) {
		this.stickers = stickers;
	}

	@Override
	public void onStickerClicked(int resource) {
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
		// editorListener is set only in onAttach and is nulled in onDetach.
		this.editorListener.onStickerSelected(resource);
	}

	@Override
	public void onAttach(Activity activity) {
		// Throws ClassCastException if the host activity does not implement
		// OnStickerSelectedListener.
		this.editorListener = (StickerFragment.OnStickerSelectedListener) activity;
		super.onAttach(activity);
	}

	public void setUris(String[] uris) {
	}

	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// Inflated against the container without attaching, so the fragment framework adds it.
		this.rootView = layoutInflater.inflate(R.layout.fragment_stickers, viewGroup, false);
		return this.rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.editorListener = null;
	}

	/**
	 * Like setStickers, this only reaches an adapter built after the call.
	 */
	public void setPreviewListener(ActionCallback actionCallback) {
		this.previewListener = actionCallback;
	}
}
