/*
 * Runs one of many small UI, audio, networking and billing jobs from a single Runnable. The int
 * type fixed at construction picks a branch in run, and target is cast to whatever class that
 * branch expects. Several branches run again by posting either this same instance or a runnable
 * held by the target: the auto-scroll step each animation frame, the playback indicator every 1500
 * ms, the recording countdown and the dialog countdown every second. All progress is therefore
 * kept in the target objects. Types 19 to 25 hand off to private helpers, and any unmatched type
 * falls to the async-call timeout branch.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.internal.play_billing.zzjs;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvalix.babysleep.MainActivity;
import com.fenvalix.babysleep.R;
import com.fenvalix.babysleep.RecordActivity;
import com.fenvalix.babysleep.SessionService;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

// Runnable that runs one of several small tasks, chosen by its type.
public final class RunnableTask implements Runnable {

    /**
     * Selects the branch of run. Values 0 to 25 have their own case, and any other value takes the
     * default timeout branch. It is fixed at construction, so one instance runs the same job every
     * time it is posted.
     */
    public final int type;
    /**
     * Object that the selected branch casts to its own expected class. A target of the wrong class
     * for the type fails with ClassCastException only when run executes.
     */
    public final Object target;

    /**
     * General constructor. The caller must pair type with a target of the matching class, because
     * nothing is checked until run casts it.
     */
    public RunnableTask(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    /**
     * Each case returns or breaks out, so exactly one job runs per call. Branches that repeat do
     * so by posting a runnable again rather than by looping here.
     */
    @Override
    public final void run() {
        switch (type) {
            case 0: // Auto-scroll step: scrolls the list by the scroller's current delta
                NestedScrollRunnerState state = (NestedScrollRunnerState) target;
                ScrollableLayout scrollable = state.view;
                AutoScroller scroller = state.scroller;
                // Nothing happens unless the state is animating. The stop branches below set
                // animating to false and do not repost, which ends the chain of frames.
                if (state.animating) {
                    // A fresh start resets the scroller clock once. Start and last time become
                    // now, a stop time of -1 marks that no stop is requested, and stopValue is set
                    // to 0.5.
                    if (state.needsReset) {
                        state.needsReset = false;
                        long startTime = scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1L;
                        scroller.lastTime = startTime;
                        scroller.stopValue = 0.5f;
                    }
                    // Scrolling continues while no stop time is set (stop time not positive), or
                    // while now is still within stopTime plus the ramp-down window. After that the
                    // state stops animating.
                    if (scroller.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.stopTime + scroller.rampDownDuration) {
                        // shouldAnimate is checked on every frame, so a condition that changes
                        // mid-scroll stops the loop at the next step.
                        if (!state.shouldAnimate()) {
                            state.animating = false; // stop scrolling
                        } else {
                            if (state.needsCancel) {
                                state.needsCancel = false;
                                long uptimeMillis = SystemClock.uptimeMillis();
                                // ACTION_CANCEL is sent once per start so the view drops any
                                // touch gesture in progress before scrolling
                                // programmatically. The event is recycled right after use.
                                MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                                scrollable.onTouchEvent(cancelEvent);
                                cancelEvent.recycle();
                            }
                            // lastTime is set by the reset above, so a value of zero here means
                            // the scroller was never started.
                            if (scroller.lastTime == 0) {
                                throw new RuntimeException("Cannot compute scroll delta before calling start()");
                            }
                            long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                            float value = scroller.valueAt(currentAnimationTimeMillis);
                            // Elapsed time is measured from the previous step, and lastTime then
                            // moves to now. Each frame therefore scrolls only for the time since
                            // the last frame.
                            long elapsed = currentAnimationTimeMillis - scroller.lastTime;
                            scroller.lastTime = currentAnimationTimeMillis;
                            // The factor 4v(1 - v) is 0 at v = 0 and v = 1 and peaks at 1.0 when v
                            // = 0.5. For example, 16 ms elapsed, v = 0.5 and velocity 2 scroll by
                            // (int)(16 * 1.0 * 2) = 32. The cast truncates toward zero.
                            state.listView.scrollListBy((int) (elapsed * ((value * 4.0f) + ((-4.0f) * value * value)) * scroller.velocity));
                            // Posting this instance on the next animation frame keeps the loop
                            // going until one of the stop branches clears animating.
                            scrollable.postOnAnimation(this);
                        }
                    } else {
                        state.animating = false; // stop scrolling
                    }
                }
                return;
            case 1: // Continues settling the bottom sheet, or moves it to the target state
                BottomSheetState sheetState = (BottomSheetState) target;
                // The posted flag is cleared before any work, so it is already false while this
                // settle step runs.
                sheetState.posted = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetState.behavior;
                DragHelper dragHelper = bottomSheetBehavior.R;
                // With no drag helper, or once continueSettling reports it is done, nothing is
                // reposted. Otherwise settleTo runs again for the same target state.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (bottomSheetBehavior.Q == 2) {
                        bottomSheetBehavior.K(sheetState.targetState);
                        return;
                    }
                    return;
                }
                sheetState.settleTo(sheetState.targetState);
                return;
            case 2: // Launches the fragment, ignoring the known failures after the state was saved
                try {
                    FragmentLauncher.launch((FragmentLauncher) target);
                    break;
                } catch (IllegalStateException e) {
                    // Only these two exact messages are swallowed. The match is exact, so any
                    // other IllegalStateException or NullPointerException, including one with a
                    // reworded message, is rethrown to the caller of run.
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                    break;
                } catch (NullPointerException e) {
                    if (!TextUtils.equals(e.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw e;
                    }
                    break;
                }
            case 3: // Ends the view transition and notifies the listener
                TransitionState transitionState = (TransitionState) target;
                // endViewTransition is called on the container before onEnd, so the listener runs
                // after the view transition has already ended.
                transitionState.container.endViewTransition(transitionState.view);
                transitionState.listener.onEnd();
                return;
            case 4: // Forwards the dialog dismissal
                DismissListenerHolder dismissListenerHolder = (DismissListenerHolder) target;
                dismissListenerHolder.dismissListener.onDismiss(dismissListenerHolder.dialog);
                return;
            case 5: // Peeks the drawer at the given edge
                DrawerState drawerState = (DrawerState) target;
                DrawerLayout drawerLayout = drawerState.drawerLayout;
                // The peek distance is the drag helper's edge size, read fresh on each run.
                int edgeSize = drawerState.dragHelper.edgeSize;
                int gravity = drawerState.gravity;
                boolean isLeft = gravity == Gravity.LEFT;
                View drawer = isLeft ? drawerLayout.e(Gravity.LEFT) : drawerLayout.e(Gravity.RIGHT);
                // Target left edge for the left drawer is its negative width plus the edge size:
                // width 300 and edge 20 give -280. For the right drawer it is the container width
                // minus the edge size: 1080 - 20 = 1060. A missing left drawer gives just the edge
                // size.
                int left = isLeft ? (drawer != null ? -drawer.getWidth() : 0) + edgeSize : drawerLayout.getWidth() - edgeSize;
                // The drawer slides only when it is still farther off-screen than the peek
                // position. A drawer already at or past that position, or a missing drawer, leaves
                // the layout untouched.
                if (drawer != null && ((isLeft && drawer.getLeft() < left) || (!isLeft && drawer.getLeft() > left))) {
                    if (drawerLayout.h(drawer) == 0) {
                        DrawerParams layoutParams = (DrawerParams) drawer.getLayoutParams();
                        drawerState.dragHelper.smoothSlideViewTo(drawer, left, drawer.getTop());
                        // isPeeking is set on the drawer's layout params right after the slide
                        // toward the peek position starts.
                        layoutParams.isPeeking = true;
                        drawerLayout.invalidate();
                        View otherDrawer = drawerLayout.e(isLeft ? Gravity.RIGHT : Gravity.LEFT);
                        if (otherDrawer != null) {
                            drawerLayout.c(otherDrawer, true);
                        }
                        if (!drawerLayout.r) {
                            // Every child gets the same ACTION_CANCEL, so any touch in progress is
                            // dropped when the peek begins. The event is recycled only after each
                            // child has received it.
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            int childCount = drawerLayout.getChildCount();
                            for (int index = 0; index < childCount; index++) {
                                drawerLayout.getChildAt(index).dispatchTouchEvent(cancelEvent);
                            }
                            cancelEvent.recycle();
                            drawerLayout.r = true;
                        }
                    }
                    return;
                }
                return;
            case 6: // Clears the pending runnable and refreshes the drawable state
                ScrollableLayout scrollableLayout = (ScrollableLayout) target;
                // The pending reference is cleared before the refresh, so it is already null while
                // drawableStateChanged runs.
                scrollableLayout.pendingRunnable = null;
                scrollableLayout.drawableStateChanged();
                return;
            case 7: // Animates back to zero and hides
                AnimatorState animatorState = (AnimatorState) target;
                ValueAnimator valueAnimator = animatorState.animator;
                int currentState = animatorState.animationState;
                // Only states 1 and 2 go on. State 1 cancels its running animation first, state 2
                // starts the reverse directly, and any other state, including 3 set just below,
                // returns.
                if (currentState != 1) {
                    if (currentState != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                animatorState.animationState = 3;
                // Starting from the current animated value keeps the reverse continuous: a value
                // of 0.6 animates from 0.6 to 0 over 500 ms. getAnimatedValue is cast to Float, so
                // the animator must animate float values.
                float floatValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                valueAnimator.setFloatValues(floatValue, 0.0f);
                valueAnimator.setDuration(500L);
                valueAnimator.start();
                return;
            case 8:
                ((ToggleHost) target).refresh(true);
                return;
            case 9: // Updates the playback indicator and reschedules itself
                // The service's static running flag and timing fields are read directly, so the
                // indicator reflects whatever the service last set.
                boolean running = SessionService.running;
                MainActivity mainActivity = (MainActivity) target;
                Handler handler = mainActivity.handler;
                if (running) {
                    // showPlaybackUi is called only while playbackUiShown is false, and
                    // hidePlaybackUi below only while it is true.
                    if (!mainActivity.playbackUiShown) {
                        mainActivity.showPlaybackUi();
                    }
                    mainActivity.findViewById(R.id.play_indicator).setVisibility(View.VISIBLE);
                    // The progress view is looked up once and then cached on the activity.
                    if (mainActivity.timerProgress == null) {
                        mainActivity.timerProgress = (CircularProgressIndicator) mainActivity.findViewById(R.id.progress);
                    }
                    CircularProgressIndicator timerProgressBar = mainActivity.timerProgress;
                    if (SessionService.duration > 0) {
                        timerProgressBar.setVisibility(View.VISIBLE);
                        // Percentage of the session elapsed is (now - start) * 100 / duration. For
                        // example, 30000 elapsed over a duration of 120000 gives 25.
                        int percentage = SessionService.duration < -1L ? -1 : (int) ((double) ((System.currentTimeMillis() - SessionService.startTime) * 100L) / SessionService.duration);
                        mainActivity.timerProgress.setProgress(Math.round(percentage), true);
                    }
                    else {
                        timerProgressBar.setVisibility(View.GONE);
                    }
                } else {
                    mainActivity.findViewById(R.id.play_indicator).setVisibility(View.INVISIBLE);
                    CircularProgressIndicator timerProgressBar = mainActivity.timerProgress;
                    if (timerProgressBar != null) {
                        timerProgressBar.setVisibility(View.GONE);
                    }
                    FloatingActionButton wakeUpButton = mainActivity.actionButton;
                    if (wakeUpButton != null) {
                        wakeUpButton.setVisibility(View.GONE);
                    }
                    if (mainActivity.playbackUiShown) {
                        mainActivity.hidePlaybackUi();
                    }
                }
                // Pending copies are removed before posting, so one 1500 ms tick stays queued even
                // if this runs from elsewhere. The loop lasts as long as the handler keeps
                // delivering it.
                handler.removeCallbacks(this);
                handler.postDelayed(this, 1500);
                return;
            case 10: // Downloads the promo definition and stores it in the preferences
                PromoInfo info = null;
                try {
                    PromoLog.info("PROMO: check https://promotions.example/promo/promo.txt");
                    URLConnection conn = new URL("https://promotions.example/promo/promo.txt").openConnection();
                    // Reads time out after 4 s and connecting after 8 s. A timeout throws, is
                    // logged below, and leaves the stored promo unchanged.
                    conn.setReadTimeout(4 * 1000);
                    conn.setConnectTimeout(8 * 1000);
                    InputStream content = conn.getInputStream();
                    String spec;
                    try {
                        Reader input = new InputStreamReader(content, "UTF-8");
                        StringBuilder result = new StringBuilder();
                        char[] buffer = new char[1024];
                        int readCount;
                        do {
                            // read returns -1 at end of stream, so the loop ends only then. A
                            // zero-length read appends nothing.
                            readCount = input.read(buffer, 0, buffer.length);
                            if (readCount > 0) {
                                result.append(buffer, 0, readCount);
                            }
                        } while (readCount >= 0);
                        spec = result.toString();
                    } catch (IOException e) {
                        // A read failure is rethrown unchecked after the finally closes the
                        // stream, and the outer catch logs it.
                        throw new RuntimeException(e);
                    } finally {
                        content.close();
                    }

                    PromoInfo parsed;
                    // An empty body yields a promo with range -1 to -1 and 0 instead of going
                    // through parse.
                    if ("".equals(spec)) {
                        parsed = new PromoInfo(new PromoRange(-1L, -1L), 0);
                    } else {
                        parsed = PromoInfo.parse(spec);
                    }

                    // When parse returns null, no fetch time is set and nothing is written to
                    // preferences.
                    if (parsed != null) {
                        parsed.fetchTime = System.currentTimeMillis();
                    }
                    PromoLog.info("PROMO: new " + parsed);
                    info = parsed;
                } catch (Exception e) {
                    PromoLog.error(e);
                }
                // Only a successful fetch overwrites key_next_promo. The stored value is the
                // promo's toString form, written asynchronously by apply.
                if (info != null) {
                    PromoStore promoStore = (PromoStore) target;
                    String value = info.toString();
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(promoStore.context).edit();
                    editor.putString("key_next_promo", value);
                    editor.apply();
                }
                return;
            case 11: // Updates the recording countdown
                RecordActivity recordActivity = (RecordActivity) target;
                // A start time of -1 shows the full 60 and schedules no further tick.
                if (recordActivity.startTime == -1) {
                    ((TextView) recordActivity.findViewById(R.id.timer)).setText("60");
                } else {
                    // Integer division truncates before rounding: 12500 ms since start gives 12 s,
                    // so 48 is shown.
                    long secondsLeft = 60 - Math.round((System.currentTimeMillis() - recordActivity.startTime) / 1000);
                    if (secondsLeft > 0) {
                        ((TextView) recordActivity.findViewById(R.id.timer)).setText("" + secondsLeft);
                        // Each tick posts the activity's countdown runnable on a new Handler,
                        // which needs a Looper on the calling thread.
                        new Handler().postDelayed(recordActivity.countdownRunnable, 1000);
                    } else if (secondsLeft > 60) {
                        ((TextView) recordActivity.findViewById(R.id.timer)).setText("60");
                        new Handler().postDelayed(recordActivity.countdownRunnable, 1000);
                    } else {
                        ((TextView) recordActivity.findViewById(R.id.timer)).setText("0");
                        // At zero or below, recording is stopped before the activity finishes.
                        recordActivity.stopRecording();
                        recordActivity.finish(); //exit activity
                    }
                }
                return;
            case 12:
                try {
                    ((Runnable) target).run();
                } catch (Exception e) {
                    // Exceptions from the wrapped runnable are logged and not rethrown. Errors are
                    // not caught and still propagate.
                    LogUtil.warn("Executor", "Background execution failure.", e);
                }
                return;
            case 13: // Shows the soft keyboard if it was requested
                SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) target;
                if (autoComplete.g) {
                    ((InputMethodManager) autoComplete.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(autoComplete, 0);
                    autoComplete.g = false;
                }
                return;
            case 14: // Sound player loop: starts looping samples, then plays random samples and ramps the volume until stopped
                SoundPlayerTask task = (SoundPlayerTask) target;
                try {
                    AudioLog.log("Player run() pool " + task.soundPool);
                    // The ramp is built with 40 and the volume_finetune setting, which defaults to
                    // 100 and is raised to at least 50.
                    VolumeRamp volumeRamp = new VolumeRamp(40, Math.max(PreferenceManager.getDefaultSharedPreferences(task.context).getInt("volume_finetune", 100), 50), task.rampListener);
                    Iterator<SoundSample> it = task.samples.iterator();
                    while (it.hasNext()) {
                        SoundSample sample = it.next();
                        // Samples with loops -1 are started here with both channel volumes at 0.
                        // The ramp later raises their volume through setVolume.
                        if (sample.loops == -1) {
                            AudioLog.log("Sample looping " + task.source + " " + task.primaryInput + " " + task.secondaryInput);
                            // A looping sample starts directly when it needs no input and the
                            // source is not mic, or when neither input is set. Otherwise the work
                            // is posted to the main handler and no further looping samples are
                            // started.
                            if ((!sample.needsInput && !task.source.equals("mic")) || (task.primaryInput == null && task.secondaryInput == null)) {
                                sample.streamId = task.soundPool.play(sample.soundId, 0.0f, 0.0f, sample.priority, -1, 1.0f);
                            } else {
                                task.mainHandler.post(new SoundLoopRunnable(this, 0));
                                break;
                            }
                        }
                    }
                    long currentTimeMillis = System.currentTimeMillis();
                    int nextInterval = 0;
                    long elapsed = 0;
                    while (!task.thread.isInterrupted() && !task.isStopped()) {
                        // elapsed adds up wall time since the last attempt to play. Each pass of
                        // the outer loop takes about a second because of the ten 100 ms sleeps
                        // below.
                        elapsed = System.currentTimeMillis() - currentTimeMillis + elapsed;
                        currentTimeMillis = System.currentTimeMillis();
                        // When the accumulated time passes the current interval, a new interval of
                        // 3000 to 30000 is drawn and elapsed resets, so random samples are tried
                        // at irregular gaps. The first pass tries at once because the interval
                        // starts at 0.
                        if (nextInterval < elapsed) {
                            nextInterval = RandomUtil.randomInt(3000, 30000);
                            boolean mayPlay = true;
                            // paused is read while holding the task's monitor and copied into a
                            // local, so the lock is not held during playback.
                            synchronized (task) {
                                if (task.paused) {
                                    mayPlay = false;
                                }
                            }
                            if (mayPlay) {
                                // Plays the first non-looping sample that passes its chance roll
                                for (SoundSample sample : (HashSet<SoundSample>) task.samples) {
                                    // Only non-looping samples take part. chance is compared with
                                    // a roll from 0 to 100, so a chance of 30 plays on rolls below
                                    // 30. The HashSet's iteration order decides which sample is
                                    // tried first.
                                    if (sample.loops != -1 && RandomUtil.randomInt(0, 100) < sample.chance) {
                                        // Rates are stored as percentages: a roll of 80 plays at
                                        // 0.8.
                                        float rate = RandomUtil.randomInt(sample.minRate, sample.maxRate) / 100.0f;
                                        int priority = sample.priority;
                                        // Centered samples play at 100 on both sides. Others get
                                        // independent left and right levels from 5 to 100, which
                                        // toGain converts to gains.
                                        int leftVolume = sample.centered ? 100 : RandomUtil.randomInt(5, 100);
                                        int rightVolume = sample.centered ? 100 : RandomUtil.randomInt(5, 100);
                                        if (sample.centered) {
                                            leftVolume = rightVolume;
                                        }
                                        int loops = 0;
                                        if (sample.loops > 0) {
                                            // A sample with a positive loop count repeats a random
                                            // 0 up to that count of times, and 0 plays it once.
                                            loops = RandomUtil.randomInt(0, sample.loops);
                                        }
                                        // A muted task still rolls and resets the interval but
                                        // starts no stream.
                                        if (!task.muted) {
                                            sample.streamId = task.soundPool.play(sample.soundId, VolumeCurve.toGain(leftVolume), VolumeCurve.toGain(rightVolume), priority, loops, rate);
                                        }
                                        break;
                                    }
                                }
                            }
                            elapsed = 0;
                        }
                        for (int tick = 0; tick < 10; tick++) {
                            Thread.sleep(100);
                            // step advances the ramp every 100 ms. When it reports a change, the
                            // new gain is stored on the task and passed to the listeners and the
                            // looping streams.
                            if (volumeRamp.step()) {
                                float gain = VolumeCurve.toGain(Math.round(volumeRamp.value));
                                task.volume = gain;
                                for (SoundSample sample : (HashSet<SoundSample>) task.samples) {
                                    // A gain of 0 only marks the task silent. Listeners are told
                                    // of each positive gain.
                                    if (gain > 0.0f) {
                                        SoundListener soundListener = task.listener;
                                        if (soundListener != null) {
                                            soundListener.onVolume(gain);
                                        }
                                        for (SoundListener registeredListener : (Collection<SoundListener>) task.listeners.values()) {
                                            registeredListener.onVolume(gain);
                                        }
                                        if (task.listener != null) {
                                            break;
                                        }
                                        if (sample.loops == -1) {
                                            task.soundPool.setVolume(sample.streamId, gain, gain);
                                        }
                                        task.silent = false;
                                    } else {
                                        task.silent = true;
                                    }
                                }
                            }
                            // When a ramp finishes while paused, it is stopped and replaced with
                            // one built with 100 and 0.
                            if (volumeRamp.finished) {
                                boolean paused;
                                synchronized (task) {
                                    paused = task.paused;
                                }
                                if (paused) {
                                    volumeRamp.stop();
                                    volumeRamp = new VolumeRamp(100, 0, task.rampListener);
                                }
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // An interruption during a sleep ends the loop, and the finally below still
                    // runs before the return.
                    AudioLog.log("Player " + task.thread.getId() + " Interrupted");
                    return;
                } finally {
                    // Cleanup runs on every exit. Every stream is stopped before any sound is
                    // unloaded, and the pool is released last.
                    for (SoundSample sample : (HashSet<SoundSample>) task.samples) {
                        task.soundPool.stop(sample.streamId);
                    }
                    for (SoundSample sample : (HashSet<SoundSample>) task.samples) {
                        task.soundPool.unload(sample.soundId);
                    }
                    task.soundPool.release();
                    AudioLog.log("Player pool release() " + task.soundPool);
                    // Notifications are posted through the main handler, so listeners run on that
                    // handler's thread. The listener map is cleared only after each entry has been
                    // posted.
                    if (task.listener != null) {
                        task.mainHandler.post(new SoundLoopRunnable(this, 1));
                    }
                    for (Map.Entry entry : (Set<Map.Entry>) task.listeners.entrySet()) {
                        SoundListener value = (SoundListener) entry.getValue();
                        // A null listener fails here, before anything is posted for it.
                        Objects.requireNonNull(value);
                        task.mainHandler.post(new ListenerEventRunnable(14, value));
                    }
                    task.listeners.clear();
                }
                return;
            case 15:
                ((StaggeredGridLayoutManager) target).B0();
                return;
            case 16: // Performs a click and skips the drawable state animation
                View iconView = ((TextInputLayout) target).d.h;
                iconView.performClick();
                iconView.jumpDrawablesToCurrentState();
                return;
            case 17:
                ((Toolbar) target).u();
                return;
            case 18: // Rebuilds the panel menu while its updates are suspended
                MenuPresenterState presenterState = (MenuPresenterState) target;
                Window.Callback cb = presenterState.windowCallback;
                Menu menu = presenterState.getMenu();
                final PanelMenu mb = menu instanceof PanelMenu ? (PanelMenu) menu : null;
                if (mb != null) {
                    // Updates are suspended before the clear and resumed in finally, so a throwing
                    // callback cannot leave the menu suspended.
                    mb.suspendUpdates();
                }
                try {
                    menu.clear();
                    // onPreparePanel is called only when onCreatePanelMenu returns true. If either
                    // returns false, the menu is cleared again and left empty.
                    if (!cb.onCreatePanelMenu(0, menu) || !cb.onPreparePanel(0, null, menu)) {
                        menu.clear();
                    }
                } finally {
                    if (mb != null) {
                        mb.resumeUpdates();
                    }
                }
                return;
            case 19:
                tickCountdown();
                return;
            case 20:
                resetPosition();
                return;
            case 21:
                setScrollIdle();
                return;
            case 22:
                disconnectSignedOut();
                return;
            case 23:
                sendCancelEvent();
                return;
            case 24:
                failUnsupported();
                return;
            case 25:
                onBillingDisconnected();
                return;
            default: // Reports the async call timeout
                // Every type without its own case, including negatives and values above 25, lands
                // here and must carry an AsyncCallHolder.
                AsyncCallHolder callHolder = (AsyncCallHolder) target;
                BillingService billingService = callHolder.billingService;
                // The connection state is set to 0 before the timeout is logged and delivered.
                billingService.setConnectionState(0);
                CallResult timeoutResult = CallResults.asyncTimeout;
                billingService.logResult(callHolder.request, timeoutResult, zzjs.EXECUTE_ASYNC_TIMEOUT);
                callHolder.deliverResult(timeoutResult);
        }
    }

    private final void failUnsupported() {
        throw null;
    }

    /**
     * Any Throwable from the listener is caught and logged under the BillingClient tag, so run
     * returns normally.
     */
    private final void onBillingDisconnected() {
        BillingListenerHolder holder = (BillingListenerHolder) target;
        try {
            ((BillingService) holder.client).stateListener.onBillingServiceDisconnected();
        } catch (Throwable e) {
            com.google.android.gms.internal.play_billing.a.j("BillingClient", "Exception calling onBillingServiceDisconnected.", e);
        }
    }

    private final void resetPosition() {
        DragHelper dragHelper = (DragHelper) target;
        dragHelper.setDragState(0);
    }

    private final void setScrollIdle() {
        ViewPager viewPager = (ViewPager) target;
        viewPager.setScrollState(ViewPager.SCROLL_STATE_IDLE);
        viewPager.p();
    }

    private final void disconnectSignedOut() {
        ConnectedClient client = ((ServiceHolder) ((ConnectionHolder) target).holder).client;
        // The message is the client's runtime class name followed by the signed-out text.
        String name = client.getClass().getName();
        ((DisconnectNotifier) client).disconnect(name.concat(" disconnecting because it was signed out."));
    }

    private final void sendCancelEvent() {
        // Each run delivers a new event with code 4 and two null fields to the sink's receiver.
        EventMessage message = new EventMessage(4, null, null);
        ((EventSink) target).receiver.onEvent(message);
    }

    /**
     * Runs once per second through the dialog's handler until elapsed reaches timeout. With
     * timeout 5 the title counts 5s, 4s, down to 1s. The next run then resets elapsed to 0, sets
     * the buy title and enables the button without posting again.
     */
    private final void tickCountdown() {
        CountdownDialog countdownDialog = (CountdownDialog) target;
        int elapsed = countdownDialog.elapsedSeconds;
        int timeout = countdownDialog.timeoutSeconds;
        if (elapsed >= timeout) {
            countdownDialog.elapsedSeconds = 0;
            countdownDialog.dialog.setTitle(R.string.botton_buy);
            ((DialogButtonHost) countdownDialog.dialog).alert.button.setEnabled(true);
            return;
        }
        countdownDialog.elapsedSeconds = elapsed + 1;
        Dialog dialog = countdownDialog.dialog;
        // The title update is skipped when there is no dialog, but the next tick is still posted.
        if (dialog != null) {
            dialog.setTitle(countdownDialog.getString(R.string.timeout) + " " + ((timeout - countdownDialog.elapsedSeconds) + 1) + "s");
        }
        countdownDialog.handler.postDelayed(this, 1000);
    }

    /**
     * Builds a type 24 task. owner is only checked for null, and returnResult becomes the target.
     */
    public RunnableTask(CallbackOwner owner, ListenerHost returnResult) {
        type = 24;
        Objects.requireNonNull(owner);
        target = returnResult;
    }

    /**
     * Builds a type 23 task whose sink must not be null.
     */
    public RunnableTask(EventSink sink) {
        type = 23;
        Objects.requireNonNull(sink);
        target = sink;
    }
}
