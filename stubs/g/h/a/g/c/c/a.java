// Stand-in for the RTMP camera streaming library's camera facing, under the name LiveStreamerManager uses.
package g.h.a.g.c.c;

public enum a {
  BACK,
  FRONT
}
