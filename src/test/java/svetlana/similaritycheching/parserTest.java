/*
 * Tests the parser's constants and variable bounds. Constants are resolved regardless of the order
 * they were added in. Bounds may be integer expressions over constants, whose quotients are
 * truncated. A name is substituted only as a whole word, and an unknown name makes evaluation
 * throw.
 */
package svetlana.similaritycheching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import javax.script.ScriptException;

import org.junit.Test;

public class parserTest
{
    @Test
    public void constantAddedBeforeTheOneItNamesIsEvaluated() throws Exception
    {
        parser p = new parser();
        p.addConst( "a", "b + 1" );
        p.addConst( "b", "2" );
        p.evalConsts();
        // a names b before b is added, yet a still resolves to 2 + 1.
        assertEquals( Integer.valueOf( 3 ), p.getConsts().get( "a" ) );
        assertEquals( Integer.valueOf( 2 ), p.getConsts().get( "b" ) );
    }

    @Test
    public void variableBoundsGivenAsExpressionsOverConstants() throws Exception
    {
        parser p = new parser();
        p.addConst( "nC", 5 );
        // The bounds evaluate as 5 − 6/2 = 2 and 5 * 2 = 10.
        p.addVar( "v", "nC - 6 / 2", "nC * 2" );
        p.evalConsts();
        p.evalVars();
        assertEquals( 2, p.getVarLB( "v" ) );
        assertEquals( 10, p.getVarUB( "v" ) );
        assertEquals( "(v_9 | v_10)", new boolTransformer().transformCond( "(v > 8)", p ).toString() );
    }

    /**
     * The timeout fails the test instead of letting it hang if evaluation never ends.
     */
    @Test( timeout = 10000 )
    public void constantNamesInsideLongerNamesQuotientsNotWholeAndUnknownNames() throws Exception
    {
        parser p = new parser();
        p.addConst( "n", "50" );
        p.addConst( "nn", "7" );
        p.addConst( "a", "n + nn" );
        p.addConst( "h", "7 / 2" );
        // The bounds 7/2 and 50/8 are truncated to 3 and 6.
        p.addVar( "nv", "h", "n / 8" );
        p.evalConsts();
        p.evalVars();
        // The result 57 shows that nn was replaced as a whole (50 + 7) and not through the n
        // inside it.
        assertEquals( Integer.valueOf( 57 ), p.getConsts().get( "a" ) );
        assertEquals( 3, p.getVarLB( "nv" ) );
        assertEquals( 6, p.getVarUB( "nv" ) );
        // n − 46 is 4, so nv > 4 over 3..6 leaves nv_5 and nv_6.
        assertEquals( "(nv_5 | nv_6)", new boolTransformer().transformCond( "(nv > n - 46)", p ).toString() );
        p.addConst( "b", "m + 1" );
        // m is not a known constant, so evaluating b throws ScriptException.
        assertThrows( ScriptException.class, p::evalConsts );
    }
}
