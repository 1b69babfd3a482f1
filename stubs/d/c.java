// Stand-in for the video library that VideoToolsModule imports as d.c, d.d_2 and d.e_2: it trims (a) and joins (c)
// MP4 files for real with mp4parser's muxer, writing to the output that b names, and tells the listener e_2.
package d;

import android.content.Context;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class c {
  /** The output options: where the new MP4 goes (a file:// prefix is allowed). */
  public static class b {
    final String outputPath;

    public b(String outputPath) {
      this.outputPath = d_2.withoutScheme(outputPath);
    }
  }

  /** Writes the source, clipped to its range, as a new MP4. */
  public static void a(d_2 source, b options, e_2 listener) {
    write(Collections.singletonList(source), options, listener);
  }

  /** Writes the sources one after another as a new MP4: their tracks of each kind are appended. */
  public static void c(Context context, ArrayList<d_2> sources, b options, e_2 listener) {
    write(sources, options, listener);
  }

  private static void write(List<d_2> sources, b options, e_2 listener) {
    try {
      Map<String, List<Track>> tracksByHandler = new LinkedHashMap<>();
      for (d_2 source : sources) {
        for (Track track : MovieCreator.build(source.path).getTracks()) {
          tracksByHandler.computeIfAbsent(track.getHandler(), handler -> new ArrayList<>()).add(source.clip(track));
        }
      }
      if (tracksByHandler.isEmpty()) {
        throw new IllegalArgumentException("No tracks to write");
      }
      Movie movie = new Movie();
      for (List<Track> tracks : tracksByHandler.values()) {
        movie.addTrack(tracks.size() == 1 ? tracks.get(0) : new AppendTrack(tracks.toArray(new Track[0])));
      }
      try (FileOutputStream out = new FileOutputStream(options.outputPath)) {
        new DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
      }
    } catch (Exception e) {
      listener.a();
      return;
    }
    listener.c(1f);
    listener.b();
  }
}
