/*
 * Checks transformCond by brute force: for every x in 0..7 and y in -2..10, the CNF is evaluated
 * under a one-hot assignment of the value literals and compared with a Java predicate for the same
 * condition. The cases cover negative bounds and coefficients, two-variable clauses, rounding of
 * non-integer bounds, mirrored operators, and the CNF written back in original names.
 */
package svetlana.similaritycheching;

import static org.junit.Assert.assertEquals;

import com.bpodgursky.jbool_expressions.Expression;
import com.bpodgursky.jbool_expressions.Literal;
import com.bpodgursky.jbool_expressions.rules.RuleSet;

import java.util.HashMap;
import java.util.function.Predicate;

import org.junit.Test;

public class boolTransformerTest
{
    /**
     * JUnit builds a new instance for each test, so every test gets a freshly configured parser.
     */
    private final boolTransformer t = new boolTransformer();
    private final parser p = new parser();

    public boolTransformerTest()
    {
        // The variables must be registered before transformCond runs, because their ranges decide
        // which name_value literals exist.
        p.addVar( "x", 0, 7 );
        p.addVar( "y", -2, 10 );
    }

    /**
     * Checks the CNF of cond against holds for every pair of values of x and y: name_value is true
     * for the pair's values and false for the others
     */
    private void assertMatches( String cond, Predicate<int[]> holds ) throws Exception
    {
        Expression<String> expr = t.transformCond( cond, p );
        for( int x = 0; x <= 7; x++ )
        {
            for( int y = -2; y <= 10; y++ )
            {
                HashMap<String, Boolean> values = new HashMap<>();
                // Filling both names over -2..10 covers every literal of either variable, since
                // x's range 0..7 lies inside it.
                for( int i = -2; i <= 10; i++ )
                {
                    values.put( "x_" + i, i == x );
                    values.put( "y_" + i, i == y );
                }
                // Only a result that simplifies to the true literal counts as holding; anything
                // else compares as false.
                assertEquals( cond + " at x = " + x + ", y = " + y, holds.test( new int[] { x, y } ),
                        RuleSet.assign( expr, values ).equals( Literal.getTrue() ) );
            }
        }
    }

    @Test
    public void negativeValuesCoefficientsWithoutTimesAndNot() throws Exception
    {
        assertMatches( "(y <= 0)", v -> v[ 1 ] <= 0 );
        assertMatches( "(y /= 3)", v -> v[ 1 ] != 3 );
        assertMatches( "(4x + 1 <= 9)", v -> 4 * v[ 0 ] + 1 <= 9 );
        assertMatches( "(3 >= 2x - 1)", v -> 3 >= 2 * v[ 0 ] - 1 );
        assertMatches( "NOT (x > 5)", v -> !( v[ 0 ] > 5 ) );
        assertMatches( "(x > 6) AND NOT (y > 5)", v -> v[ 0 ] > 6 && !( v[ 1 ] > 5 ) );
    }

    @Test
    public void clausesWithTwoVariables() throws Exception
    {
        assertMatches( "(2*x - y > 12)", v -> 2 * v[ 0 ] - v[ 1 ] > 12 );
        assertMatches( "(2x + 3 <= y - 4)", v -> 2 * v[ 0 ] + 3 <= v[ 1 ] - 4 );
        assertMatches( "(x + y = 3) AND (x < 2)", v -> v[ 0 ] + v[ 1 ] == 3 && v[ 0 ] < 2 );
        assertMatches( "(x + y*2 <= 5)", v -> v[ 0 ] + v[ 1 ] * 2 <= 5 );
        assertMatches( "(-x + y <= 1)", v -> -v[ 0 ] + v[ 1 ] <= 1 );
        assertMatches( "(x <= -y + 3)", v -> v[ 0 ] <= -v[ 1 ] + 3 );
    }

    @Test
    public void boundsRoundedTowardTheValuesThatHoldAndOperatorsMirrored() throws Exception
    {
        // 2x >= 7 means x >= 3.5, so the bound rounds up and holds for x = 4..7.
        assertMatches( "(2*x >= 7)", v -> 2 * v[ 0 ] >= 7 );
        assertMatches( "(10 - 2*x >= 4)", v -> 10 - 2 * v[ 0 ] >= 4 );
        assertMatches( "(7 > 2*x)", v -> 7 > 2 * v[ 0 ] );
        // 2y <= -3 means y <= -1.5, so the bound rounds down and only y = -2 holds.
        assertMatches( "(2*y <= -3)", v -> 2 * v[ 1 ] <= -3 );
        // The second clause is implied by the first, so the whole condition reduces to x == 3.
        assertMatches( "(3 = x) AND (2 /= x)", v -> v[ 0 ] == 3 );
        // TRUE on the right-hand side is compared as the value 1.
        assertMatches( "(x = TRUE)", v -> v[ 0 ] == 1 );
    }

    @Test
    public void cnfInOriginalNamesWithValuesBelowZero() throws Exception
    {
        // The expected order -1, -2, 0 matches sorting y_-1, y_-2, y_0 as strings, not as numbers.
        assertEquals( "(y = -1 | y = -2 | y = 0)", t.toCNForigVars( "(y <= 0)", p ) );
    }
}
