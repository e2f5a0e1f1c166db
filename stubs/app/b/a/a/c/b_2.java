// Stands in for an enum of the intro-hint library, kept under its shrunk name b.a.a.c.b_2: how
// much of the target the highlight takes in (the code passes a). The stand-in draws no highlight.
package b.a.a.c;

public enum b_2 {
    a, b, c
}
