// Stand-in for Segment's Singular integration, under the name SingularModule imports (an attribution service, not
// rebuilt): a is its factory, known by the key "Singular".
package k.a.a.a;

import com.segment.analytics.integrations.Integration;

public class a implements Integration.Factory {
  public static final a a = new a();

  @Override
  public String key() {
    return "Singular";
  }
}
