package video;

import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Objects;

import videoplayer.PlatformViewMessage;
import videoplayer.VideoPlayer;
import videoplayer.VideoPlayerApi;

/**
 * Creates a {@link SurfacePlatformView} for the player named in the view creation message.
 */
public class VideoViewFactory extends PlatformViewFactory {

  @NonNull public final PlayerProvider playerProvider;

  /**
   * Constructs a video view factory with the specified {@link PlayerProvider} to get the
   * {@link VideoPlayer} instance associated with message's {@code playerId}.
   *
   * @param playerProvider the provider to get the player to render on the view.
   */
  public VideoViewFactory(@NonNull PlayerProvider playerProvider) {
    // Creation args are decoded with the player API codec, so args arrives as a
    // PlatformViewMessage.
    super(VideoPlayerApi.Companion.getCodec());
    this.playerProvider = playerProvider;
  }

  @NonNull
  @Override
  public PlatformView create(Context context, int viewId, Object args) {
    PlatformViewMessage message = (PlatformViewMessage) args;

    // A null message throws NullPointerException here. The player id picks which player renders
    // into the view.
    Long playerId = Objects.requireNonNull(message).getPlayerId();
    VideoPlayer videoPlayer = playerProvider.getPlayer(playerId);

    // Each call makes a new SurfaceView bound to that player's ExoPlayer.
    return new SurfacePlatformView(context, videoPlayer.getExoPlayer());
  }

  /**
   * Looks up the VideoPlayer for a player id.
   */
  public interface PlayerProvider {

    VideoPlayer getPlayer(@NonNull Long playerId);
  }
}
