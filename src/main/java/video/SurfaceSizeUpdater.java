package video;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.ExoPlayer;

import java.util.Objects;

import videoplayer.ExoPlayerEventListener;
import videoplayer.VideoPlayerCallbacks;

/**
 * Reports the video size to the callbacks, swapping width and height for 90 and 270 degree
 * rotations.
 */
public final class SurfaceSizeUpdater extends ExoPlayerEventListener {

  public SurfaceSizeUpdater(ExoPlayer player, VideoPlayerCallbacks events) {
    super(player, events);
  }

  @Override
  public void sendInitialized() {
    // Throws NullPointerException if getVideoFormat() returns null when initialization is reported.
    Format format = Objects.requireNonNull(exoPlayer.getVideoFormat());
    RotationDegrees rotation = RotationDegrees.fromDegrees(format.rotationDegrees);

    int width = format.width;
    int height = format.height;

    // Example: 1920x1080 at 90 degrees is reported as 1080x1920 with rotation 0. Rotations of 0
    // and 180 pass through unchanged.
    if (rotation == RotationDegrees.ROTATE_90
        || rotation == RotationDegrees.ROTATE_270) {
      // We should force the rotation to 0 because we have actually swapped the width and height. If
      // we don't remove the rotation metadata, the frame may draw to an unexpected canvas size.
      rotation = RotationDegrees.fromDegrees(0);

      int temp = width;
      width = height;
      height = temp;
    }

    events.onInitialized(width, height, exoPlayer.getDuration(), rotation.getDegrees());
  }
}
