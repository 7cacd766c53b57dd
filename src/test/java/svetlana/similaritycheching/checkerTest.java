/*
 * Runs checker.main with System.out captured and compares its four printed lines. It also checks
 * JaccardCoef on three simple pairs: identical expressions score 1, overlapping single clauses
 * score 1/8, and expressions with no shared literals score 0.
 */
package svetlana.similaritycheching;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bpodgursky.jbool_expressions.Expression;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class checkerTest
{
    @Test
    public void demoPrintsBothCNFsTheirScoreAndCNFinOriginalNames() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes every println land in buf before the assertion reads it.
        System.setOut( new PrintStream( buf, true ) );
        try
        {
            checker.main( new String[ 0 ] );
        }
        finally
        {
            // Restoring in finally keeps a failing main from leaving System.out redirected for
            // later tests.
            System.setOut( out );
        }
        // The score equals the mean of JaccardCoef in both orders. The first CNF as expr1 gives
        // (5/6 + 4/5 + 1/5)/3 ≈ 0.6111, the second gives (5/6 + 4/5)/2 ≈ 0.8167, and their mean is
        // ≈ 0.7139.
        assertArrayEquals( new String[] {
                "((y_6 | y_7 | y_8 | y_9 | y_10) & (z_0 | z_1 | z_3 | z_4) & x_7)",
                "((x_7 | y_6 | y_7 | y_8 | y_9 | y_10) & (x_7 | z_0 | z_1 | z_3 | z_4))",
                "0.7138889",
                "((x = 7 | y = 10 | y = 6 | y = 7 | y = 8 | y = 9) & (x = 7 | z = 0 | z = 1 | z = 3 | z = 4))" },
                buf.toString().trim().split( "\\R" ) );
    }

    @Test
    public void jaccardOfIdenticalSingleClauseAndDisjointExpressions() throws Exception
    {
        parser p = new parser();
        p.addVar( "x", 0, 7 );
        p.addVar( "y", -2, 10 );
        boolTransformer t = new boolTransformer();
        similarityChecker s = new similarityChecker();
        Expression<String> both = t.transformCond( "(x > 6) AND (y > 5)", p );
        // Each clause finds itself, with an index of 1, so the mean is exactly 1.
        assertEquals( 1f, s.JaccardCoef( both, both ), 1e-6 );
        // single clause against single clause, and no literal in common
        assertEquals( 1f / 8, s.JaccardCoef( t.transformCond( "(x < 3)", p ), t.transformCond( "(x > 1)", p ) ), 1e-6 );
        // x literals and y literals never intersect, so every best index stays 0.
        assertEquals( 0f, s.JaccardCoef( t.transformCond( "(x < 3)", p ), t.transformCond( "(y > 5)", p ) ), 1e-6 );
    }
}
