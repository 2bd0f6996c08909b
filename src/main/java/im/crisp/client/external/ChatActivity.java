/*
 * Hosts the chat screen. onCreate closes the activity if no website ID is stored, registers this
 * context with Crisp and marks the core settings active. It then applies the resolved theme, sets
 * the layout and routes window insets and their animations to the overlay root. The chat fragment
 * is added only on a fresh start. onStart and onStop forward to the session lifecycle and Crisp in
 * mirrored order. initBottomSheet shows the sheet by hiding it and then expanding it; once the
 * sheet returns to hidden, the activity finishes.
 */
package im.crisp.client.external;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import im.crisp.client.R;
import im.crisp.client.internal.core.MainThreadScheduler;
import im.crisp.client.internal.storage.CrispStorage;
import im.crisp.client.internal.chat.CoreSettings;
import im.crisp.client.internal.session.SessionLifecycle;
import im.crisp.client.internal.ui.ChatFragment;
import im.crisp.client.internal.utils.WindowInsetsListener;
import im.crisp.client.internal.utils.ThemeResolver;

/**
 * Activity hosting the Crisp chat screen.
 */
public final class ChatActivity extends AppCompatActivity {
  /**
   * This is null until initBottomSheet runs, and expandBottomSheet depends on it.
   */
  private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

  /*
   * INIT
   */

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // finish() only requests closing, so the rest of onCreate still runs when no website ID is
    // stored.
    checkCrispConfigured();
    Crisp.setContext(this);
    CoreSettings.setActive(true);

    super.onCreate(savedInstanceState);

    // Resolve and set the app theme
    setTheme(ThemeResolver.resolveTheme(this));

    // The layout must be set before the findViewById lookups below and in initBottomSheet.
    setContentView(R.layout.crisp_sdk_activity_chat);

    // Manage window insets and apply them to the root container
    View rootContainer = findViewById(R.id.crisp_sdk_overlay);
    WindowInsetsListener rootContainerInsetsListener = new WindowInsetsListener(getWindow());
    ViewCompat.setOnApplyWindowInsetsListener(rootContainer, rootContainerInsetsListener);
    // Support insets animation
    ViewCompat.setWindowInsetsAnimationCallback(rootContainer, rootContainerInsetsListener);

    // A non-null state means the activity is being recreated and the fragment manager restores the
    // existing ChatFragment, so adding another one would stack a duplicate.
    if (savedInstanceState == null) {
      showChatFragment();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    SessionLifecycle.onStart(getApplicationContext());
    // Crisp records the chat as opened here and then serves any queued Helpdesk article or search
    // request.
    Crisp.onActivityStarted(this);
  }

  @Override
  protected void onStop() {
    // Teardown runs in the reverse order of onStart: Crisp first, then the session lifecycle, then
    // super.
    Crisp.onActivityStopped(this);
    SessionLifecycle.onStop(getApplicationContext());
    super.onStop();
  }

  /*
   * LOGIC
   */

  private void showChatFragment() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    fragmentTransaction.add(R.id.crisp_sdk_fragment_content_placeholder, new ChatFragment());
    fragmentTransaction.commit();
  }

  private void checkCrispConfigured() {
    Context appContext = getApplicationContext();
    CrispStorage crispStorage = CrispStorage.getInstance(appContext);
    String websiteId = crispStorage.getWebsiteId();
    // Only a null ID counts as unconfigured.
    if (websiteId == null) {
      Log.e(
          "CRISP",
          "Crisp ChatBox SDK has not been configured yet."
              + " Please make sure to call Crisp.configure(String websiteID) first!");
      // Close the Activity if Crisp has not been configured
      finish();
    }
  }

  private void expandBottomSheet() {
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
  }

  /**
   * This needs the content view to be set already. Each call registers one more callback on the
   * sheet.
   */
  public void initBottomSheet() {
    FrameLayout bottomSheet = findViewById(R.id.crisp_sdk_bottomsheet);
    bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
    // The sheet starts hidden so that the later expansion moves it into view. Because collapsing
    // is skipped, a downward swipe goes straight to hidden.
    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    bottomSheetBehavior.setSkipCollapsed(true);
    bottomSheetBehavior.addBottomSheetCallback(
        new BottomSheetBehavior.BottomSheetCallback() {
          @Override
          public void onStateChanged(@NonNull View view, int newState) {
            // Only the hidden state closes the activity; other state changes are ignored.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
              finish();
              // Zero transitions prevent a second exit animation after the sheet has already slid
              // away.
              overridePendingTransition(0, 0);
            }
          }

          @Override
          public void onSlide(@NonNull View view, float slideOffset) {}
        });
    // Expansion is handed to MainThreadScheduler with no delay rather than applied in this call,
    // after the hidden state has been set.
    MainThreadScheduler.schedule(this::expandBottomSheet, 0L);
  }
}
