/*
 * Builds the floating gear button that opens and closes a system settings panel, and supplies its
 * click behavior. initSystemSettingsFAB creates the button, adds it as an overlay of the activity
 * pinned to the bottom-right corner, starts it INVISIBLE and attaches one of two listeners chosen
 * by API level. Both listeners toggle on the panel's current visibility: they animate the panel in
 * or out and move the button vertically by the same amount in opposite directions, so repeated
 * toggles return it to where it started.
 */
package es.brivolor.remoteformac;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.melnykov.fab.FloatingActionButton;

public class FabManager {

    private static final String LOG_TAG = "FABManager";

    public static FloatingActionButton initSystemSettingsFAB(MainActivity mainActivity, final View systemSettingsView) {

        Log.d(LOG_TAG, "init: " + (systemSettingsView == null? "view is null " : "view is not null"));

        final FloatingActionButton fabButton = new FloatingActionButton(mainActivity);
        fabButton.setColorNormalResId( R.color.accent);
        fabButton.setColorPressedResId(R.color.accent_dark);
        mainActivity.addViewOverlay(fabButton);

        final View.OnClickListener systemSettingsListener;
        // Circular reveal through ViewAnimationUtils is available only from API 21, so older
        // devices get the slide animations instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Log.d(LOG_TAG, "we are running in lolipop, let's use fancy ripples");
            systemSettingsListener = new LolipopSystemPrefClickClistener(systemSettingsView);
        } else {
            systemSettingsListener = new PreLolipopSystemPrefClickListener(systemSettingsView);
        }
        // 16dp in pixels, for example 32px at density 2.0, used for both the right and the bottom
        // margin.
        final int offsetFromGroundAndRight = (int)AndroidUtils.pxFromDp(mainActivity, 16);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, offsetFromGroundAndRight, offsetFromGroundAndRight);
        fabButton.setLayoutParams(params);
        fabButton.setImageResource(R.drawable.gear);
        fabButton.setOnClickListener(systemSettingsListener);
        // INVISIBLE keeps the button's layout space; nothing in this class makes it visible again.
        fabButton.setVisibility(View.INVISIBLE);
        return fabButton;
    }

    private static class PreLolipopSystemPrefClickListener implements View.OnClickListener {

        private final View systemPrefView;

        public PreLolipopSystemPrefClickListener(View SystemPrefView) {
            this.systemPrefView = SystemPrefView;
        }

        @Override
        public void onClick(final View fabButton) {
            // The panel's visibility, not a stored flag, decides the direction of each toggle.
            if (systemPrefView.getVisibility() == View.VISIBLE) {
                final Animation animation = AnimationUtils.loadAnimation(fabButton.getContext(), R.anim.slide_out_animation);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The panel is hidden only after the slide-out ends, so the animation
                        // stays visible while it plays.
                        systemPrefView.setVisibility(View.INVISIBLE);
                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {}
                });
                systemPrefView.startAnimation(animation);

                final int initialOffset = (int)AndroidUtils.pxFromDp(fabButton.getContext(), 16);
                // Example: panel height 400px, button height 112px and 16dp = 32px give y = 400 −
                // 56 − 32 = 312, moving the button down 312px; the show branch moves it up by the
                // same value.
                int y  = (systemPrefView.getHeight() - (fabButton.getHeight() / 2) - initialOffset);
                fabButton.animate().yBy(y);
            } else {
                final int initialOffset = (int)AndroidUtils.pxFromDp(fabButton.getContext(), 16);// we know this will be INVISIBLE but we need it already
                int y  = -(systemPrefView.getHeight() - (fabButton.getHeight() / 2) - initialOffset);
                fabButton.animate().yBy(y);
                // Made visible before the slide-in starts, since an invisible view would not draw
                // the animation.
                systemPrefView.setVisibility(View.VISIBLE);
                systemPrefView.startAnimation(AnimationUtils.loadAnimation(fabButton.getContext(), R.anim.slide_in_animation));
            }
        }
    }

    @TargetApi(21)
    private static class LolipopSystemPrefClickClistener implements View.OnClickListener {

        private final View systemPrefView;

        public LolipopSystemPrefClickClistener(View SystemPrefView) {
            this.systemPrefView = SystemPrefView;
        }

        @Override
        public void onClick(final View fabButton) {
            int[] fabPosition = new int[2];
            int[] rootViewPosition = new int[2];
            fabButton.getLocationOnScreen(fabPosition);
            systemPrefView.getLocationOnScreen(rootViewPosition);

            // The reveal centre is the button's centre in the panel's coordinates: with the button
            // at screen (900, 1700), the panel at (0, 1200) and a 112px square button, cx = 956
            // and cy = 556.
            final int cx = (fabPosition[0]-rootViewPosition[0]) + fabButton.getWidth() / 2;
            final int cy = (fabPosition[1]-rootViewPosition[1]) + fabButton.getHeight() / 2;
            if (systemPrefView.getVisibility() == View.VISIBLE) {
                Log.d(LOG_TAG, "lets hide this");
                // Shrinks from the panel's larger side to zero; the panel is hidden and the button
                // moved down only after the animation has finished.
                Animator animator = ViewAnimationUtils.createCircularReveal(systemPrefView, cx, cy, Math.max(systemPrefView.getWidth(), systemPrefView.getHeight()), 0);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        systemPrefView.setVisibility(View.INVISIBLE);
                        // Here the button's bottom padding, not the fixed 16dp, is subtracted, so
                        // the distance can differ from the pre-Lollipop listener's.
                        int y  = (systemPrefView.getHeight() - (fabButton.getHeight() / 2) - fabButton.getPaddingBottom());
                        fabButton.animate().yBy(y);
                    }
                });
                animator.start();
            } else {
                Log.d(LOG_TAG, "let's show this");
                Animator animator = ViewAnimationUtils.createCircularReveal(systemPrefView, cx, cy, fabButton.getHeight() / 2, Math.max(systemPrefView.getWidth(), systemPrefView.getHeight()));
                // Made visible before the reveal starts so the growing circle can be seen; the
                // button moves up while the reveal runs.
                systemPrefView.setVisibility(View.VISIBLE);
                int y  = -(systemPrefView.getHeight() - (fabButton.getHeight() / 2) - fabButton.getPaddingBottom());
                fabButton.animate().yBy(y);
                animator.start();
            }
        }
    }
}
