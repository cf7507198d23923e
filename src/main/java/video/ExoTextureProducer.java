/*
 * Sets up a video player whose ExoPlayer comes from a supplier lambda and whose event listener is
 * a SurfaceSizeUpdater. Each ExoPlayer the lambda builds gets a new VideoTrackSelector and the
 * asset's media source factory, both bound to the application context.
 * createExoPlayerEventListener does not use the surface producer.
 */
package video;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.media3.common.MediaItem;
import androidx.media3.exoplayer.ExoPlayer;

import io.flutter.view.TextureRegistry;

import selection.VideoTrackSelector;

import videoplayer.ExoPlayerEventListener;
import videoplayer.VideoAsset;
import videoplayer.VideoPlayer;
import videoplayer.VideoPlayerCallbacks;
import videoplayer.VideoPlayerOptions;

public class ExoTextureProducer extends VideoPlayer {

  public ExoTextureProducer(
      @NonNull VideoPlayerCallbacks handler,
      @NonNull MediaItem mediaItem,
      @NonNull VideoPlayerOptions viewProvider,
      @NonNull ExoPlayerProvider playerBuilder) {
    super(handler, mediaItem, viewProvider, null, playerBuilder);
  }

  @NonNull
  public static ExoTextureProducer create(
      @NonNull Context applicationContext,
      @NonNull VideoPlayerCallbacks handler,
      @NonNull VideoAsset mediaFactory,
      @NonNull VideoPlayerOptions viewProvider) {
    // getMediaItem is called now, while the selector and media source factory are created only
    // when the lambda runs.
    return new ExoTextureProducer(handler, mediaFactory.getMediaItem(), viewProvider, () -> {
      VideoTrackSelector trackSelector = new VideoTrackSelector(applicationContext);

      return new ExoPlayer.Builder(applicationContext)
          .setTrackSelector(trackSelector)
          .setMediaSourceFactory(mediaFactory.getMediaSourceFactory(applicationContext))
          .build();
    });
  }

  @Override
  public ExoPlayerEventListener createExoPlayerEventListener(
      @NonNull ExoPlayer exoPlayer,
      @NonNull TextureRegistry.SurfaceProducer surfaceProducer) {
    return new SurfaceSizeUpdater(exoPlayer, videoPlayerEvents);
  }

}
