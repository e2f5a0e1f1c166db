// Stands in for the Hijri date picker's language enum, kept under its shrunk name c.a.a.b_2.b_3:
// only the language the code picks.
package c.a.a.b_2;

public enum b_3 {
    English
}
