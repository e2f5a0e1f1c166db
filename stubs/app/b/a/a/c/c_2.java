// Stand-in for the intro-hint library's gravity enum (shrunk name b.a.a.c.c_2); no highlight is drawn.
package b.a.a.c;

public enum c_2 {
    a, b, c
}
