// Stand-in for the video library's source (see d.c): a file, clipped by a(start, duration) in seconds.
package d;

import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.tracks.ClippedTrack;

public class d_2 {
  final String path;
  private double start = -1;
  private double duration;

  public d_2(String path) {
    this.path = withoutScheme(path);
  }

  static String withoutScheme(String path) {
    return path.startsWith("file://") ? path.substring("file://".length()) : path;
  }

  public void a(float startSeconds, float durationSeconds) {
    start = startSeconds;
    duration = durationSeconds;
  }

  /** The samples from the last sync sample at or before start up to start + duration. */
  Track clip(Track track) {
    if (start < 0) {
      return track;
    }
    long timescale = track.getTrackMetaData().getTimescale();
    long[] durations = track.getSampleDurations();
    long[] syncSamples = track.getSyncSamples();
    long time = 0;
    int from = durations.length;
    int to = durations.length;
    for (int i = 0; i < durations.length; i++) {
      if (from == durations.length && time >= start * timescale) {
        from = i;
      }
      if (time >= (start + duration) * timescale) {
        to = i;
        break;
      }
      time += durations[i];
    }
    if (syncSamples != null) {
      int sync = 0;
      for (long syncSample : syncSamples) {
        if (syncSample - 1 <= from) {
          sync = (int) syncSample - 1;
        }
      }
      from = sync;
    }
    return new ClippedTrack(track, from, to);
  }
}
