/*
 * Keeps the camera refocusing in a loop while its current focus mode is auto or macro. start asks
 * the camera to focus with this object as the callback, and onAutoFocus schedules a background
 * task that waits a second and calls start again. stop ends the loop. All shared flags are guarded
 * by the instance lock.
 */
package m.jcclouds.com.mg_utillibrary.customview;

import android.hardware.Camera;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.RejectedExecutionException;

final class AutoFocusManager implements Camera.AutoFocusCallback {

  private static final String TAG = AutoFocusManager.class.getSimpleName();

  private static final Collection<String> FOCUS_MODES = new ArrayList<String>(2);
  static {
    FOCUS_MODES.add(Camera.Parameters.FOCUS_MODE_AUTO);
    FOCUS_MODES.add(Camera.Parameters.FOCUS_MODE_MACRO);
  }

  private boolean stopped;
  private boolean focusing;
  private final boolean useAutoFocus;
  private final Camera camera;
  private AsyncTask<?, ?, ?> outstandingTask;

  AutoFocusManager(Camera camera) {
    this.camera = camera;
    String currentFocusMode = camera.getParameters().getFocusMode();
    // The focus mode is read only once, so later parameter changes do not turn the loop on or off.
    useAutoFocus = FOCUS_MODES.contains(currentFocusMode);
    start();
  }

  @Override
  public synchronized void onAutoFocus(boolean success, Camera camera) {
    // The success flag is ignored, so every callback schedules another attempt.
    focusing = false;
    autoFocusAgainLater();
  }

  private synchronized void autoFocusAgainLater() {
    // The null check stops a second delayed task from being queued while one is pending.
    if (!stopped && outstandingTask == null) {
      //TODO:自动聚焦后[再]停留多久,ms
      AutoFocusTask newTask = new AutoFocusTask();
      try {
        newTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        outstandingTask = newTask;
      } catch (RejectedExecutionException ree) {
        // Continue
      }
    }
  }

  synchronized void start() {
    if (useAutoFocus) {
      // The caller may be the finished delayed task, so clearing the field lets the next callback
      // schedule a new one.
      outstandingTask = null;
      if (!stopped && !focusing) {
        try {
          camera.autoFocus(this);
          // This is set only if autoFocus did not throw; on failure, retrying goes through the
          // delayed task instead.
          focusing = true;
        } catch (RuntimeException re) {
          // Continue
          autoFocusAgainLater();
        }
      }
    }
  }

  private synchronized void cancelOutstandingTask() {
    if (outstandingTask != null) {
      if (outstandingTask.getStatus() != AsyncTask.Status.FINISHED) {
        outstandingTask.cancel(true);
      }
      outstandingTask = null;
    }
  }

  synchronized void stop() {
    // Nothing resets this flag, so a stopped manager never resumes.
    stopped = true;
    if (useAutoFocus) {
      cancelOutstandingTask();
      try {
        camera.cancelAutoFocus();
      } catch (RuntimeException re) {
        // Continue
      }
    }
  }

  private final class AutoFocusTask extends AsyncTask<Object,Object,Object> {

    @Override
    protected Object doInBackground(Object... voids) {
      //TODO:自动聚焦后[再]...多久,ms
      try {
        // If stop cancels the task, the interrupt cuts this sleep short, and start then finds
        // stopped set and does nothing.
        Thread.sleep(1000L);
      } catch (InterruptedException e) {
        // continue
      }
      start();
      return null;
    }
  }

}
