package svetlana.similaritycheching;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Integer arithmetic on clause text, with both sides evaluated after every name is replaced by a
 * constant.
 */
public class calculator
{
    /**
     * Calculates the clause with all variables replaced by 1
     * @param clause - String, clause like '5x - 23y <= x +3'
     * @return - String, calculated value
     * @throws ScriptException
     */
    public String calcCoef( String clause ) throws ScriptException
    {
        // Every name set to 1, right minus left. Subtracting this from calcRHS gives the net
        // coefficient of a single variable.
        return calcWithSubstitution1( clause, "1 " );
    }

    /**
     * Calculates right hand side of expession
     * @param clause - String, expression
     * @return - String
     * @throws ScriptException
     */
    public String calcRHS( String clause ) throws ScriptException
    {
        // Every name set to 0, right minus left, which is the constant term: "2*x + 1 <= 7" gives
        // "6".
        return calcWithSubstitution1( clause, "0 " );
    }

    /**
     * Replaces variables by some neutral element constant (1 or 0) and calculates
     * right side minus left side using script engine
     * @param clause - string like " 3x - 32y <= 2z + 12l +1 "
     * @param sub - substitute expression
     * @return - String with the calculated number
     * @throws ScriptException
     */
    public String calcWithSubstitution1( String clause, String sub ) throws ScriptException
    {
        // A number written right before a name multiplies it, as in 5x.
        clause = clause.replaceAll( "(?<![a-zA-Z0-9_])([0-9]+)(?=[a-zA-Z_])", "$1*" );
        //replace all variable names by the substitute
        clause = clause.replaceAll( "[a-zA-Z_]+([a-zA-Z0-9]*_*[a-zA-Z0-9]*)*[ ]*", sub );
        //left part of expression in array[0], right part is defined in array[1]
        String[] sides = clause.split( " = | <= | >= | < | > | != " );
        // The split leaves the clause's outer "(" on the left side and its ")" on the right one,
        // so each side gets back the bracket it misses, and inner brackets keep their meaning.
        int open = sides[ 0 ].replaceAll( "[^(]", "" ).length() - sides[ 0 ].replaceAll( "[^)]", "" ).length();
        clause = "(".repeat( open ) + sides[ 1 ] + " - (" + sides[ 0 ] + ")".repeat( open ) + ")";
        // getEngineByName returns
        // null when the runtime has no JavaScript engine.
        ScriptEngineManager manager = new ScriptEngineManager();
        ScriptEngine engine = manager.getEngineByName ("JavaScript");
        // The engine gives a Double once a term is negated, as "-0 " is; a whole one is taken,
        // and one that is not whole throws ArithmeticException.
        Integer result = new BigDecimal( engine.eval(clause).toString() ).intValueExact();
        return Integer.toString( result );
    }

    /**
     * Replaces variables by some neutral element constant (1 or 0) and calculates
     * right side minus left side
     * @param clause - string like " 3x - 32y <= 2z + 12l +1 "
     * @param sub - substitute expression
     * @return - String with the calculated number
     */
    public String calcWithSubstitution( String clause, String sub )
    {
        // A number written right before a name multiplies it, as in 5x.
        clause = clause.replaceAll( "(?<![a-zA-Z0-9_])([0-9]+)(?=[a-zA-Z_])", "$1*" );
        //replace all variable names by the substitute
        clause = clause.replaceAll( "[a-zA-Z]+[0-9]*[a-zA-Z]*[ ]*", sub );
        //left part of expression in array[0], right part is defined in array[1]
        String[] sides = clause.split( " = | <= | >= | < | > | != " );
        Pattern pattern = Pattern.compile( "\\([^\\(\\)]*\\)" );
        //evaluate innermost brackets first, until none are left
        for( int i = 0; i < 2; i++ )
        {
            // A new matcher is built each round because every replacement changes the string.
            for( Matcher matcher = pattern.matcher( sides[ i ] ); matcher.find(); matcher = pattern.matcher( sides[ i ] ) )
            {
                sides[ i ] = sides[ i ].substring( 0, matcher.start() ) +
                        calcPrimitive( sides[ i ], matcher.start() + 1, matcher.end() - 1 ) +
                        sides[ i ].substring( matcher.end(), sides[ i ].length() );
            }
        }
        String rhs = calcPrimitive( sides[ 1 ], 0, sides[ 1 ].length() ) + " - " +
                calcPrimitive( sides[ 0 ], 0, sides[ 0 ].length() );
        return calcPrimitive( rhs, 0, rhs.length() );
    }

    /**
     * Calculates +, -, *, / operations with integer numbers
     * @param clause - string, ex. " 5 * 6 + 1 / 2 "
     * @param l - left border of substring to calculate
     * @param r - right border of substring to calculate
     * @return - string, calculated value of the substring
     */
    public String calcPrimitive( String clause, int l, int r )
    {
        // '+' and '-' must be spaced and '*', '/' unspaced, because parseInt does not trim. "5*6 +
        // 1/2" gives "30": products and quotients run left to right with truncating division, then
        // the parts are summed. Division by zero throws ArithmeticException.
        String subexpr = clause.substring( l, r );
        //divide by + and -
        String[] parts = subexpr.split( " \\+ | - " );
        //signs between the parts
        // Only spaced signs, as in the split: the minus of a negative number is none.
        String lower_ops = subexpr.replaceAll( " ([+-]) |.", "$1" );
        lower_ops = "+" + lower_ops;  //sign for the first part
        int outer_res = 0;
        int inner_res = 0;
        for( int i = 0; i < parts.length; i++ )
        {
            String[] operands = parts[ i ].split( "\\*|/" );
            String higher_ops = parts[ i ].replaceAll( "[^\\*/]", "" );
            inner_res = Integer.parseInt( operands[ 0 ] );
            for( int j = 0; j < higher_ops.length(); j++ )
            {
                if( higher_ops.substring( j, j + 1 ).equals( "*" )  )
                {
                    inner_res *= Integer.parseInt( operands[ j + 1 ] );
                }
                else
                {
                    inner_res /= Integer.parseInt( operands[ j + 1 ] );
                }
            }
            if( lower_ops.substring( i, i + 1 ).equals( "+" )  )
            {
                outer_res += inner_res;
            }
            else
            {
                outer_res -= inner_res;
            }
        }
        return Integer.toString( outer_res );
    }
}
