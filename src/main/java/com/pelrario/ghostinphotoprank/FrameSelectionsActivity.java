/*
 * Lets the user browse one of two frame sets in a looping horizontal carousel and opens the chosen
 * frame in the next editing screen. Intent flags pick the set: make-me-ghost shows the background
 * set and leads to MakeMeGhostStickerActivity with the cropped bitmap path, while ghost frames
 * lead to StickerActivityPath. selectedIndex tracks the real item under the wrapping adapter, and
 * Done, the arrow buttons and openFrame all work from it.
 */
package com.pelrario.ghostinphotoprank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrario.customviewpager.DiscreteScrollView;
import com.pelrario.customviewpager.InfiniteScrollAdapter;
import com.pelrario.customviewpager.ScrollOrientation;
import com.pelrario.customviewpager.transform.ScaleTransformer;
import com.pelrario.ghostinphotoprank.adapter.GhostImageAdapter;
import com.pelrario.ghostinphotoprank.data.PhotoFrameConfig;
import com.pelrario.ghostinphotoprank.callback.IndexCallback;

import lib.ads.interstitial.InterstitialManager;

// ════════════════════════════════════════════════════════════════════════════════
// ██  FRAME SELECTIONS ACTIVITY
// ════════════════════════════════════════════════════════════════════════════════

public class FrameSelectionsActivity extends Activity implements DiscreteScrollView.OnItemChangedListener, IndexCallback {

  private DiscreteScrollView frameScroller;
  private InfiniteScrollAdapter frameAdapter;
  /**
   * Copy of the URI array for the chosen set; its length bounds the arrow wraparound.
   */
  private String[] frameNames;
  /**
   * Index into frameNames, not an adapter position, and kept between 0 and length-1.
   */
  private int selectedIndex;
  private boolean isGhostFrame, isMakeMeGhost;
  private TextView titleView;
  private String croppedBmpPath;

  // ── Lifecycle ───────────────────────────────────────────────────────────────

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_frame_selection_new);
    initViews();
  }

  @Override
  public void onFrameSelected(RecyclerView.ViewHolder holder, int adapterPosition) {
    // The wrapping adapter reports positions in its repeated range; getRealPosition maps them back
    // to an index into frameNames.
    selectedIndex = frameAdapter.getRealPosition(adapterPosition);
  }

  // ── Initialization ──────────────────────────────────────────────────────────

  private void initViews() {
    titleView = findViewById(R.id.text_view_title);
    View doneBtn = findViewById(R.id.text_view_done);
    doneBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openFrame(selectedIndex);
      }
    });

    findViewById(R.id.image_view_back).setOnClickListener(v -> finish());

    isGhostFrame = getIntent().getBooleanExtra("isGhostFrames", false);
    isMakeMeGhost = getIntent().getBooleanExtra("isMakeMeGhostFrames", false);
    croppedBmpPath = getIntent().getStringExtra("croppedBmpPath");

    TextView bottomMsg = findViewById(R.id.text_view_bottom_msg);
    // The make-me-ghost flag is checked first, so it wins when both flags are set.
    if (isMakeMeGhost) {
      titleView.setText(getString(R.string.scary_frames));
      bottomMsg.setText(getString(R.string.select_scary_frames));
      frameNames = new String[PhotoFrameConfig.backgroundUris.length];
      System.arraycopy(PhotoFrameConfig.backgroundUris, 0, frameNames, 0, frameNames.length);
    } else if (isGhostFrame) {
      titleView.setText(R.string.ghost_frame);
      bottomMsg.setText(getString(R.string.select_ghost_frame));
      frameNames = new String[PhotoFrameConfig.frameUris.length];
      System.arraycopy(PhotoFrameConfig.frameUris, 0, frameNames, 0, frameNames.length);
    }

    frameScroller = findViewById(R.id.scroll_view_frame_selection);
    frameScroller.setOrientation(ScrollOrientation.HORIZONTAL);
    frameScroller.addOnItemChangedListener(FrameSelectionsActivity.this);
    // The GhostImageAdapter is wrapped for endless scrolling and receives this activity as its
    // second argument.
    frameAdapter = InfiniteScrollAdapter.wrap(
            new GhostImageAdapter(frameNames, FrameSelectionsActivity.this));
    frameScroller.setAdapter(frameAdapter);
    frameScroller.setItemTransitionTimeMillis(150);
    ScaleTransformer.Builder transformerBuilder = new ScaleTransformer.Builder();
    // Side items shrink to 80% of full size.
    transformerBuilder.setMinScale(0.8f);
    frameScroller.setItemTransformer(transformerBuilder.build());

    if (InterstitialManager.isReady(getApplication())) {
      InterstitialManager.show();
    }
  }

  private void openFrame(int index) {
    Intent openFrame = new Intent();
    if (isMakeMeGhost) {
      openFrame.setClass(this, MakeMeGhostStickerActivity.class);
      // The resource id is read from the array at the same position as the URI shown in the
      // carousel.
      openFrame.putExtra("frame", PhotoFrameConfig.backgroundResIds[index]);
      openFrame.putExtra("croppedBmpPath", croppedBmpPath);
      startActivity(openFrame);
    } else {
      // Without the ghost flag, no frame extra is sent.
      if (isGhostFrame) {
        openFrame.putExtra("frame", PhotoFrameConfig.frameResIds[index]);
      }
      openFrame.setClass(this, StickerActivityPath.class);
      startActivity(openFrame);
    }
  }

  // ── Click Handlers ──────────────────────────────────────────────────────────

  public void onNextItemClick(View v) {
    RecyclerView.Adapter adapter = frameScroller.getAdapter();

    int nextPos = 0;
    // Wraps forward: with 5 frames, index 4 goes to 0.
    if (selectedIndex == frameNames.length - 1) {
      selectedIndex = 0;
    } else {
      selectedIndex = selectedIndex + 1;
    }
    if (adapter instanceof InfiniteScrollAdapter) {
      // Maps the real index back to an adapter position; if the adapter is not the infinite one,
      // the scroller goes to position 0.
      nextPos = ((InfiniteScrollAdapter) adapter).getClosestPosition(selectedIndex);
    }
    frameScroller.smoothScrollToPosition(nextPos);
    if (InterstitialManager.isReady(getApplication())) {
      InterstitialManager.show();
    }
  }

  @Override
  public void onIndex(int index) {
    // Opens the given index directly without changing selectedIndex.
    openFrame(index);
  }

  public void onPreviousItemClick(View v) {
    RecyclerView.Adapter adapter = frameScroller.getAdapter();

    int prevPos = 0;
    // Wraps backward: index 0 goes to the last frame.
    if (selectedIndex == 0) {
      selectedIndex = frameNames.length - 1;
    } else {
      selectedIndex = selectedIndex - 1;
    }
    if (adapter instanceof InfiniteScrollAdapter) {
      prevPos = ((InfiniteScrollAdapter) adapter).getClosestPosition(selectedIndex);
    }
    frameScroller.smoothScrollToPosition(prevPos);
    if (InterstitialManager.isReady(getApplication())) {
      InterstitialManager.show();
    }
  }

  // ── Lifecycle ───────────────────────────────────────────────────────────────

  @Override
  public void onBackPressed() {
    if (InterstitialManager.isReady(getApplication())) {
      InterstitialManager.show();
    }
    super.onBackPressed();
  }

}
