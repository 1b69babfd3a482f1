// Stand-in for the video library's listener (see d.c): a() failed, b() done, c(progress) on the way.
package d;

public interface e_2 {
  void a();

  void b();

  void c(float progress);
}
