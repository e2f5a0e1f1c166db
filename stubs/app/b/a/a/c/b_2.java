// Stand-in for the intro-hint library's focus enum (shrunk name b.a.a.c.b_2); no highlight is drawn.
package b.a.a.c;

public enum b_2 {
    a, b, c
}
