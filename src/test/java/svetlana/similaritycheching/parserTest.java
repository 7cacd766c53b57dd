package svetlana.similaritycheching;

import static org.junit.Assert.assertEquals;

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
        assertEquals( Integer.valueOf( 3 ), p.getConsts().get( "a" ) );
        assertEquals( Integer.valueOf( 2 ), p.getConsts().get( "b" ) );
    }

    @Test
    public void variableBoundsGivenAsExpressionsOverConstants() throws Exception
    {
        parser p = new parser();
        p.addConst( "nC", 5 );
        p.addVar( "v", "nC - 6 / 2", "nC * 2" );
        p.evalConsts();
        p.evalVars();
        assertEquals( 2, p.getVarLB( "v" ) );
        assertEquals( 10, p.getVarUB( "v" ) );
        assertEquals( "(v_9 | v_10)", new boolTransformer().transformCond( "(v > 8)", p ).toString() );
    }
}
