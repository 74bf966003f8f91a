/*
 * Shows the saved cut-out images as a horizontally scrolling strip and reports a tapped image's
 * file path to the host activity. Creating the view starts a background task that scans the cut
 * folder, refills the shared list in PhotoFrameConfig sorted newest first, and then on the UI
 * thread rebuilds the strip with one thumbnail per file. The host must implement
 * PasteSelectedListener, because onAttach casts the context to it. Detaching cancels the scan if
 * it is still running.
 */
package com.pelrario.ghostinphotoprank.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.pelrario.ghostinphotoprank.R;
import com.pelrario.ghostinphotoprank.data.PhotoFrameConfig;
import com.pelrario.ghostinphotoprank.utils.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CutImagesFragment extends Fragment {
	/**
	 * Row of thumbnail items, emptied and refilled on each showImages call.
	 */
	LinearLayout imageContainer;
	/**
	 * Kept across view recreation: onCreateView inflates it only once per fragment instance but
	 * re-wires the buttons and restarts the scan every time.
	 */
	View rootView = null;
	private PasteSelectedListener pasteListener;
	private ImageLoader imageLoader;
	private AsyncTask<String, Integer, ArrayList<CutImage>> loadTask;
	private boolean detached = false;
	private HorizontalScrollView scrollView;
	private ImageView previousButton;
	private ImageView nextButton;

	/**
	 * onPreExecute runs on the UI thread and creates the loading dialog, doInBackground scans the
	 * folder, and onPostExecute shows the result and dismisses the dialog; execute is called with
	 * no parameters.
	 */
	private void loadCutImages() {
		loadTask = new AsyncTask<String, Integer, ArrayList<CutImage>>() {
			LoadingDialog loadingDialog;

			@Override
			protected ArrayList<CutImage> doInBackground(String... params) {
				// If the folder is missing or cannot be listed, the list from an earlier scan is
				// returned unchanged, possibly empty.
				File cutDir = new File(PhotoFrameConfig.cutDirectory);
				if (cutDir.exists()) {
					File[] cutFiles = cutDir.listFiles();
					if (cutFiles != null) {
						// Clearing only after a successful listing keeps the old entries when
						// listing fails.
						PhotoFrameConfig.cutImages.clear();
						for (int i = 0; i < cutFiles.length; i++) {
							// Subfolders are skipped; only plain files become entries.
							if (cutFiles[i].isFile()) {
								CutImage cutImage = new CutImage();
								cutImage.setTimestamp(cutFiles[i].lastModified());
								cutImage.setPath(cutFiles[i].getAbsolutePath());
								PhotoFrameConfig.cutImages.add(cutImage);
							}
						}
						// Files modified at times 100, 300 and 200 end up ordered 300, 200, 100.
						Collections.sort(PhotoFrameConfig.cutImages, new NewestFirstComparator());
					}
				}
				// Returns the shared static list itself, so the UI thread reads the same object
				// the background thread filled.
				return PhotoFrameConfig.cutImages;
			}

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before the background work starts.
				loadingDialog = new LoadingDialog(getActivity());
			}

			@Override
			protected void onPostExecute(ArrayList<CutImage> cutImages) {
				// The dialog is dismissed whether or not images are shown.
				if (cutImages != null && !detached) {
					showImages(cutImages);
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				super.onPostExecute(cutImages);
			}
		}.execute();
	}

	public static CutImagesFragment newInstance() {
		return new CutImagesFragment();
	}

	/**
	 * Builds loader options on each call: a placeholder drawable while loading and on failure,
	 * disk caching, and a preprocessor that scales and center-crops each decoded bitmap to a 140
	 * by 140 thumbnail before display.
	 */
	private void showImages(ArrayList<CutImage> cutImages) {
		DisplayImageOptions.Builder optionsBuilder = new DisplayImageOptions.Builder();
		optionsBuilder.showImageOnLoading(R.drawable.ic_loader_01);
		optionsBuilder.showImageOnFail(R.drawable.ic_loader_01);
		optionsBuilder.preProcessor(new BitmapProcessor() {

			/**
			 * @param loadedImage Original loaded image
			 * @return Returns processed bitmap
			 */
			@Override
			public Bitmap process(Bitmap loadedImage) {
				return ThumbnailUtils.extractThumbnail(loadedImage, 140, 140);
			}
		});
		optionsBuilder.cacheOnDisk(true);
		DisplayImageOptions options = optionsBuilder.build();
		LayoutInflater inflater = (LayoutInflater) CutImagesFragment.this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clearing first stops thumbnails from piling up when the scan runs again after the view
		// is recreated.
		if (imageContainer != null && imageContainer.getChildCount() > 0) {
			imageContainer.removeAllViews();
		}
		for (int i = 0; i < cutImages.size(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) inflater.inflate(R.layout.item_paste_item, null);
			// The id is the list index and the tag the absolute path; the click handler reads the
			// tag, so a tap reports that file's path.
			relativeLayout.setId(i);
			relativeLayout.setTag(cutImages.get(i).getPath());
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// The listener comes from onAttach; a tap is ignored while it is null.
					if (pasteListener != null) {
						pasteListener.onPasteSelected((String) view.getTag());
					}
				}
			});
			ImageView imageView = (ImageView) relativeLayout.findViewById(R.id.imageViewEffectIcon);
			this.imageLoader.displayImage("file://" + cutImages.get(i).getPath(), imageView, options);
			imageContainer.addView(relativeLayout);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onAttach(Context context) {
		// Throws ClassCastException if the host does not implement PasteSelectedListener.
		pasteListener = (PasteSelectedListener) context;
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
		// Reusing an existing root view keeps its current thumbnails until the new scan replaces
		// them.
		if (rootView == null) {
			rootView = layoutInflater.inflate(R.layout.fragement_layout_custom_sticker_horizontal_list, null);
		}
		scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView_cut_image);
		previousButton = (ImageView) rootView.findViewById(R.id.imageViewPrevious);
		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The arrows scroll one page back or forward.
				scrollView.pageScroll(View.FOCUS_LEFT);
			}
		});
		nextButton = (ImageView) rootView.findViewById(R.id.imageViewNext);
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				scrollView.pageScroll(View.FOCUS_RIGHT);
			}
		});
		RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.layout_custom_sticker_list);
		this.imageContainer = (LinearLayout) rootView.findViewById(R.id.container_cut_images);
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Must be set before loadCutImages, because showImages uses it when the task finishes.
		imageLoader = ImageLoader.getInstance();
		loadCutImages();
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		// Cancels only a task that exists and is not already cancelled; cancel(true) may interrupt
		// the background thread.
		if (!(this.loadTask == null || this.loadTask.isCancelled())) {
			this.loadTask.cancel(true);
		}
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Implemented by the host activity to receive the absolute path of the chosen cut-out.
	 */
	public interface PasteSelectedListener {
		void onPasteSelected(String path);
	}
}
