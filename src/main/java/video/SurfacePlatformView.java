package video;

import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.media3.exoplayer.ExoPlayer;

import io.flutter.plugin.platform.PlatformView;

/**
 * Wraps a {@link SurfaceView} as a {@link PlatformView}.
 */
public final class SurfacePlatformView implements PlatformView {
  
  /**
   * Created in the constructor and returned by getView for the whole life of this platform view.
   */
  @NonNull public final SurfaceView surfaceView;

  public SurfacePlatformView(@NonNull Context context, @NonNull ExoPlayer exoPlayer) {
    surfaceView = new SurfaceView(context);

    // On API 28 the surface reaches the player through holder callbacks rather than
    // setVideoSurfaceView, and the constructor returns early.
    if (Build.VERSION.SDK_INT == 28) {
      attachSurfaceCallback(exoPlayer);
      return;
    }

    // On API 25 and lower the surface is placed in the media overlay Z layer.
    if (Build.VERSION.SDK_INT <= 25) {
      surfaceView.setZOrderMediaOverlay(true);
    }

    exoPlayer.setVideoSurfaceView(surfaceView);
  }

  @NonNull
  @Override
  public View getView() {
    return surfaceView;
  }

  @Override
  public void dispose() {
    // Releases the holder's current surface when the view is disposed.
    Surface surface = surfaceView.getHolder().getSurface();

    surface.release();
  }

  /**
   * Attaches a callback to {@link SurfaceHolder} that hands the surface to the player once it is
   * created, seeks to refresh the frame, and clears the surface when it is destroyed.
   * Only used on API level 28.
   *
   * @param exoPlayer The player where the surface set.
   */
  public final void attachSurfaceCallback(@NonNull ExoPlayer exoPlayer) {
    SurfaceHolder holder = this.surfaceView.getHolder();

    holder.addCallback(new SurfaceHolder.Callback() {

      @Override
      public void surfaceCreated(SurfaceHolder holder) {
        exoPlayer.setVideoSurface(holder.getSurface());
        exoPlayer.seekTo(1);
      }

      @Override
      public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      }

      @Override
      public void surfaceDestroyed(SurfaceHolder holder) {
        exoPlayer.setVideoSurface(null);
      }
    });
  }

}
