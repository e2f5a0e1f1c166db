// Stands in for an enum of the intro-hint library, kept under its shrunk name b.a.a.c.c_2: where
// the highlight sits on the target (the code passes b). The stand-in draws no highlight.
package b.a.a.c;

public enum c_2 {
    a, b, c
}
