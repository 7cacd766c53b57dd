/*
 * Two public, mutable int bounds of an inclusive range; the constructor does not check that lo <=
 * hi.
 */
package svetlana.similaritycheching;

/**
 * Inclusive integer range of a variable's values
 */
public class range
{
    public int lo;
    public int hi;

    /**
     * @param lo - lower bound
     * @param hi - upper bound
     */
    public range( int lo, int hi )
    {
        this.lo = lo;
        this.hi = hi;
    }
}
