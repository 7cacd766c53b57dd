/*
 * Registers three ranged variables, turns two conditions written with AND, OR and "/=" into CNF
 * boolean expressions, and prints them. It then prints the mean of JaccardCoef taken in both
 * orders, and the second condition in CNF over the original variables.
 */
package svetlana.similaritycheching;

import com.bpodgursky.jbool_expressions.Expression;

import javax.script.ScriptException;

public class checker
{
    public static void main( String[] args ) throws ScriptException
    {
        parser p = new parser();
        p.addVar( "x", 0, 7 );
        p.addVar( "y", -2, 10 );
        p.addVar( "z", 0, 4 );
        // Must run before transformCond, which substitutes the evaluated constants. No constants
        // are added, so it returns at once.
        p.evalConsts();
        String precond1 = "(x > 6) AND (y > 5) AND (z /= 2)";
        String precond2 = "(x > 6) OR (y > 5) AND (z != 2)";

        boolTransformer to_bool = new boolTransformer();
        Expression<String> expr1 = to_bool.transformCond( precond1, p );
        Expression<String> expr2 = to_bool.transformCond( precond2, p );

        System.out.println( expr1 );
        System.out.println( expr2 );

        similarityChecker checker = new similarityChecker();
        System.out.println( ( checker.JaccardCoef( expr1, expr2 ) + checker.JaccardCoef( expr2, expr1 ) ) / 2f );


        String exprCNF = to_bool.toCNForigVars( precond2, p );
        System.out.println( exprCNF );

    }
}
