// Stands in for the Hijri date picker's calendar-mode enum, kept under its shrunk name
// c.a.a.b_2.c_2: only the mode the code picks.
package c.a.a.b_2;

public enum c_2 {
    Hijri
}
