/*
 * Pins calculator's string results for single comparisons: the right side minus the left side's
 * constant, substitution of names, inner brackets, coefficients written directly before names, and
 * negative numbers.
 */
package svetlana.similaritycheching;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class calculatorTest
{
    @Test
    public void rightSideMinusLeftSideWithNamesReplaced() throws Exception
    {
        calculator c = new calculator();
        // 7 − 1 gives 6. In the bracketed case, 2*(x + 1) leaves a constant 2, so 7 − 2 gives 5.
        assertEquals( "6", c.calcRHS( "(2*x + 1 <= 7)" ) );
        assertEquals( "4", c.calcCoef( "(2*x + 1 <= 7)" ) );
        assertEquals( "1", c.calcWithSubstitution1( "5*x - 2*y <= x + 3", "1 " ) );
        assertEquals( "1", c.calcWithSubstitution( "5*x - 2*y <= x + 3", "1 " ) );
        // The result 30 means the 1/2 term adds 0. In both calcPrimitive calls, the last two
        // arguments are 0 and the expression's length.
        assertEquals( "30", c.calcPrimitive( "5*6 + 1/2", 0, 9 ) );
    }

    @Test
    public void innerBracketsNumbersBeforeNamesAndNegativeNumbers() throws Exception
    {
        calculator c = new calculator();
        assertEquals( "5", c.calcRHS( "(2*(x + 1) <= 7)" ) );
        assertEquals( "4", c.calcCoef( "(4x + 1 <= 9)" ) );
        assertEquals( "1", c.calcWithSubstitution( "5x - 2y <= x + 3", "1 " ) );
        assertEquals( "-3", c.calcRHS( "(-x <= -3)" ) );
        assertEquals( "2", c.calcPrimitive( "-3 + 5", 0, 6 ) );
    }
}
