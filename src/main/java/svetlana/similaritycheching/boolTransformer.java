package svetlana.similaritycheching;

import com.bpodgursky.jbool_expressions.Expression;
import com.bpodgursky.jbool_expressions.parsers.ExprParser;
import com.bpodgursky.jbool_expressions.rules.RuleSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptException;

/**
 * Rewrites textual conditions such as "(x > 6) AND (z /= 2)" into jbool expressions whose literals
 * are name_value, one for each allowed value of a variable. Every step relies on single spaces
 * around operators.
 */
public class boolTransformer
{
    /**
     * Inserts omitted symbol '*' when variable is multiplied by a constant
     * @param clause - String, constraint to change
     * @return changed constraint
     */
    public String insertTimes( String clause )
    {
        // Digits directly followed by a name, where the digits do not end a name themselves: "4x"
        // matches, "x2" and "max_len2" do not.
        Pattern p = Pattern.compile( "(?<![a-zA-Z0-9_])[0-9]+[a-zA-Z_]+([a-zA-Z0-9]*_*[a-zA-Z0-9]*)*[ ]*" );
        // A new matcher is built each round because every insertion changes the string.
        for( Matcher m = p.matcher( clause ); m.find(); m = p.matcher( clause ) )
        {
            int l = m.start();
            int r = m.end();
            Pattern p1 = Pattern.compile( "[a-zA-Z_]+([a-zA-Z0-9]*_*[a-zA-Z0-9]*)*[ ]*" );
            Matcher m1 = p1.matcher( clause.substring( l, r ) );
            m1.find();
            // The '*' goes before the first name run inside the match, at offset l + m1.start() in
            // the whole clause.
            clause = clause.substring( 0, l + m1.start() ) + "*" + clause.substring( l + m1.start() );
        }
        // A coefficient written after its name is put before it: "y * 2" becomes "2 * y".
        clause = clause.replaceAll( "(?<![a-zA-Z0-9_])([a-zA-Z_][a-zA-Z0-9_]*)( ?\\* ?)([0-9]+)", "$3$2$1" );
        // Spaced products are collapsed so that a coefficient sits right before '*', as the
        // "[0-9]+[\\*]" pattern in clauseToRHSMultVars expects: "2 * x" becomes "2*x".
        return clause.replace( " * ", "*" );
    }

    /**
     * Converts every clause of the expression to right-hand side form
     * @param expr - String, expression to change
     * @param p - elements parser
     * @return String - created expression
     * @throws ScriptException
     */
    public String toRHS( String expr, parser p ) throws ScriptException
    {
        // Clauses split only on " & " and " | " with spaces. binOps keeps the operators in order,
        // so clauses[i] pairs with binOps.charAt(i) and there must be L + 1 clauses. Example: "(x
        // > 6) & (y > 5) | (z != 2)" gives three clauses and binOps "&|". A bare '&' or '|' inside
        // a clause breaks the pairing.
        String[] clauses = expr.split( " & | \\| " );
        String binOps = expr.replaceAll( "[^&\\|]", "" );
        String newExpr = "";
        int L = binOps.length();
        for( int i = 0; i < L; i++ )
        {
            newExpr += clauseToRHS( clauses[ i ], p ) + " " + binOps.charAt( i ) + " ";
        }
        // The last clause has no operator after it, so it is added outside the loop.
        return newExpr + clauseToRHS( clauses[ L ], p );
    }

    /**
     * Converts one clause
     * @param clause - String, like " 4x + y*2     <=    6a - 2b       "
     * @param p - elements parser
     * @return String - created expression
     * @throws ScriptException
     */
    public String clauseToRHS( String clause, parser p ) throws ScriptException
    {
        calculator calc = new calculator();
        String newClause = "";
        // A leading '!' (NOT) is kept out of the comparison and put back before the result.
        String not = clause.startsWith( "!" ) ? "!" : "";
        clause = clause.substring( not.length() );
        // A minus written right before a first term, as in "(-x" or "<= -y", is written "0 - x",
        // in the layout "a + b" that clauseToRHSMultVars reads signs from.
        clause = clause.replaceAll( "(?<=\\(|[<>=] )-(?=[a-zA-Z0-9_])", "0 - " );
        ArrayList<Integer[]> vBorders = getVarsFromClause( clause );
        Integer[] oBorders = getOprFromClause( clause );
        // Two or more name runs take the multi-variable path. A clause with no name makes
        // vBorders.get(0) throw IndexOutOfBoundsException.
        if( vBorders.size() > 1 )
        {
            newClause = clauseToRHSMultVars( clause, vBorders, oBorders, calc, p );
        }
        else
        {
            newClause = clauseToRHS1var( clause, vBorders.get( 0 ), oBorders, calc );
        }
        return not + newClause;
    }

    /**
     * Converts clause with one variable, to be used in clauseToRHS()
     * @param clause - String, clause with a single variable
     * @param vBorders - borders of the variable name
     * @param oBorders - borders of comparison operator
     * @param calc - calculator object
     * @return String - changed clause in the form "(var opr value)"
     * @throws ScriptException
     */
    public String clauseToRHS1var( String clause, Integer[] vBorders, Integer[] oBorders, calculator calc ) throws ScriptException
    {
        String varName = clause.substring( vBorders[ 0 ], vBorders[ 1 ] );
        String opr = clause.substring( oBorders[ 0 ], oBorders[ 1 ] );
        // rhs is right minus left with the variable set to 0, and tmp is the same with it set to
        // 1, so their difference is the variable's net coefficient on the left. Example "(2*x + 1
        // <= 7)": rhs 6, tmp 4, coef 2, giving "(x <= 3)".
        String rhs = calc.calcRHS( clause );
        String tmp = calc.calcCoef( clause );
        String coef = calc.calcPrimitive( rhs + " - " + tmp, 0, tmp.length() + rhs.length() + 3 );
        String newClause;
        // The clause reads "coef * var opr rhs". A bound that is not whole is rounded toward the
        // values that hold: up for ">=" and "<" as they read once divided, down for the others
        // ("(2*x >= 7)" gives "(x >= 4)").
        String divided = Integer.parseInt( coef ) > 0 ? opr : reverseOpr( opr );
        int bound = divided.matches( " >= | < " ) ? -Math.floorDiv( -Integer.parseInt( rhs ), Integer.parseInt( coef ) )
                : Math.floorDiv( Integer.parseInt( rhs ), Integer.parseInt( coef ) );
        if( Integer.parseInt( coef ) > 0 )
        {
            // The bound is rounded above, and a zero coefficient
            // throws ArithmeticException. varName keeps its trailing space, which the space
            // collapse removes.
            newClause = ( "(" + varName + opr + Integer.toString( bound ) + ")" )
                    .replaceAll( " +", " " );
        }
        else
        {
            // Dividing by a negative coefficient mirrors the operator, wherever the variable
            // stands: "(7 >= 2*x + 1)" gives rhs -6, coef -2 and "(x <= 3)".
            newClause = ( "(" + varName + reverseOpr( opr ) + Integer.toString( bound ) + ")" )
                    .replaceAll( " +", " " );
        }
        return newClause;
    }


    /**
     * Splits a multi-variable clause into coefficients, names and per-term signs, as if every term
     * were moved to the left side, and gives the combinations of values that satisfy it.
     * @return String - disjunction of the combinations, in brackets
     */
    public String clauseToRHSMultVars( String clause, ArrayList<Integer[]> vBorders, Integer[] oBorders, calculator calc, parser p ) throws ScriptException
    {
        String newClause = "";
        //change signs: if coefficient is in right part - reverse its sign
        String oprs = "";
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> coefs = new ArrayList<>();
        // A term is an optional "digits*" coefficient followed by a name. Terms without a
        // coefficient get "1".
        Pattern pat = Pattern.compile( "([0-9]+[\\*])*[a-zA-Z_]+([a-zA-Z0-9]*_*[a-zA-Z0-9]*)*[ ]*" );
        Matcher m = pat.matcher( clause );
        while( m.find() )
        {
            int l = m.start();
            int r = m.end();
            Pattern pat1 = Pattern.compile( "[0-9]+[\\*]" );
            Matcher m1 = pat1.matcher( clause.substring( l, r ) );
            if( m1.find() )
            {
                coefs.add( clause.substring( l, l + m1.end() - 1 ) );
                names.add( clause.substring( l + m1.end(), r ).replace( " ", "" ) );
            }
            else
            {
                coefs.add( "1" );
                names.add( clause.substring( l, r ).replace( " ", "" ) );
            }

            // A term's sign is read two characters back, assuming the layout "a + b". A term with
            // only brackets before it is positive, left-side terms keep their sign, later
            // right-side terms get the reversed sign, and the first right-side term gets "-". A
            // minus written right before a first term was made "0 - " by clauseToRHS.
            if( clause.substring( 0, l ).matches( "[( ]*" ) )
            {
                oprs += "+";
            }
            else if( l < oBorders[ 0 ] )
            {
                oprs += clause.substring( l - 2, l - 1 );
            }
            else if( l - oBorders[ 1 ] > 2 )
            {
                oprs += reverseOpr( clause.substring( l - 2, l - 1 ) );
            }
            else
            {
                oprs += "-";
            }
        }
        String opr = clause.substring( oBorders[ 0 ], oBorders[ 1 ] ).trim();
        // Constant part: every variable set to 0, right minus left.
        Integer rhs = Integer.parseInt( calc.calcRHS( clause ) );
        // Weight of every name with all terms on the left; a name met twice gets the sum.
        LinkedHashMap<String, Integer> weights = new LinkedHashMap<>();
        for( int i = 0; i < names.size(); i++ )
        {
            weights.merge( names.get( i ), Integer.parseInt( oprs.charAt( i ) + coefs.get( i ) ), Integer::sum );
        }
        newClause = "(" + evalVarCombRec( new ArrayList<>( weights.keySet() ), 0, 0, weights, opr, rhs, p ) + ")";
        return newClause;
    }

    /**
     * Tests one combination of values
     * @param lhs - weighted sum of the values
     * @param opr - comparison operator, like "<="
     * @param rhs - constant on the right side
     * @return true if "lhs opr rhs" holds
     */
    public boolean evalEq( int lhs, String opr, int rhs )
    {
        if( opr.equals( "=" ) )
        {
            return lhs == rhs;
        }
        else if( opr.equals( ">=" ) )
        {
            return lhs >= rhs;
        }
        else if( opr.equals( ">" ) )
        {
            return lhs > rhs;
        }
        else if( opr.equals( "<=" ) )
        {
            return lhs <= rhs;
        }
        else if( opr.equals( "<" ) )
        {
            return lhs < rhs;
        }
        return lhs != rhs;
    }

    /**
     * Walks over the values of the variables one after another and collects the combinations that
     * satisfy the clause, grouped by the values of the earlier variables, as in
     * "(x_0&(y_-2|y_-1))|(x_1&(y_-2))"
     * @param vars - names of the variables
     * @param k - index of the variable to walk over
     * @param lhs - weighted sum of the values chosen for the variables before k
     * @param weights - weight of every variable, as if all terms were on the left side
     * @param opr - comparison operator, like "<="
     * @param rhs - constant on the right side
     * @param p - elements parser
     * @return disjunction of the combinations, empty if none satisfies the clause
     */
    public String evalVarCombRec( ArrayList<String> vars, int k, int lhs, HashMap<String, Integer> weights, String opr, int rhs, parser p )
    {
        String var = vars.get( k );
        String res = "";
        for( int i = p.getVarLB( var ); i < p.getVarUB( var ) + 1; i++ )
        {
            int sum = lhs + weights.get( var ) * i;
            if( k == vars.size() - 1 )
            {
                if( evalEq( sum, opr, rhs ) )
                {
                    res += "|" + var + "_" + Integer.toString( i );
                }
            }
            else
            {
                String rest = evalVarCombRec( vars, k + 1, sum, weights, opr, rhs, p );
                if( !rest.isEmpty() )
                {
                    res += "|(" + var + "_" + Integer.toString( i ) + "&(" + rest + "))";
                }
            }
        }
        return res.isEmpty() ? res : res.substring( 1 );
    }

    /**
     * Borders of the first name run, trailing spaces included. With no name, m.start() throws
     * IllegalStateException.
     */
    public Integer[] getVarFromClause( String clause )
    {
        Pattern var = Pattern.compile( "[a-zA-Z_]+([a-zA-Z0-9]*_*[a-zA-Z0-9]*)*[ ]*" );
        Matcher m = var.matcher( clause );
        m.find();
        Integer[] res = { m.start(), m.end() };
        return res;
    }

    /**
     * Borders of every name run, trailing spaces included. The list is empty when the clause has
     * no name.
     */
    public ArrayList<Integer[]> getVarsFromClause( String clause )
    {
        Pattern var = Pattern.compile( "[a-zA-Z_]+([a-zA-Z0-9]*_*[a-zA-Z0-9]*)*[ ]*" );
        Matcher m = var.matcher( clause );
        ArrayList<Integer[]> res = new ArrayList<>();
        while( m.find() )
        {
            res.add( new Integer[] { m.start(), m.end() } );
        }
        return res;
    }

    /**
     * Only single-spaced operators are found. "==" or an unspaced operator leaves no match, and
     * m.start() throws IllegalStateException. The returned borders include both spaces.
     */
    public Integer[] getOprFromClause( String clause )
    {
        Pattern opr = Pattern.compile( " = | <= | >= | < | > | != " );
        Matcher m = opr.matcher( clause );
        m.find();
        Integer[] res = { m.start(), m.end() };
        return res;
    }

    /**
     * Changes constants to values as " nC + 1 = x " -> " 5 + 1 = x "
     * @param expr - expression to change
     * @param consts - HashMap with constants
     * @return changed expression
     */
    public String constsToNum( String expr, HashMap<String, Integer> consts )
    {
        // Only whole names are replaced, not the same letters inside a longer name.
        for( String ct: consts.keySet() )
        {
            expr = expr.replaceAll( "(?<![a-zA-Z0-9_])" + Pattern.quote( ct ) + "(?![a-zA-Z0-9_])", Integer.toString( consts.get( ct ) ) );
        }
        return expr;
    }

    /**
     * Operations (and, or and so on) to &, |, <, <=. etc.
     * @param expr - String to change, ex. "(x > 0) AND (y <= 2)"
     * @return changed String
     */
    public String replaceOps( String expr )
    {
        // Keywords need a space or bracket on each side. That delimiter is consumed and replaced
        // by the spaced symbol, but the one before NOT is kept, so " NOT (x" becomes " !(x" and
        // "(x = TRUE)" becomes "(x = 1)". HTML-escaped comparisons are decoded and runs of spaces
        // collapse to one.
        return expr.replaceAll( "( |\\))(AND|and)( |\\()", " & " )
                .replaceAll( "( |\\))(OR|or)( |\\()", " | " )
                .replace( "/=", " != " )
                .replaceAll( "(^| |=|\\()(NOT|not)($| |\\()", "$1!" )
                .replace( "&lt;=", "<=" )
                .replace( "&gt;=", ">=" )
                .replace( "&lt;", "<" )
                .replace( "&gt;", ">" )
                .replaceAll( "(?<=^| |=|\\(|\\))(TRUE|true)(?=$| |=|\\(|\\))", "1" )
                .replaceAll( "(?<=^| |=|\\(|\\))(FALSE|false)(?=$| |=|\\(|\\))", "0" )
                .replaceAll( " +", " " );
    }

    /**
     * Gives opposite operator, for inequality
     * @param opr - to be changed
     * @return opposite operator, or null if unknown
     */
    public String reverseOpr( String opr )
    {
        // Comparison keys carry the surrounding spaces that getOprFromClause returns, while "+"
        // and "-" are bare single characters. " = " and " != " stay as they are, and anything else
        // gives null.
        HashMap<String, String> rOps = new HashMap<>();
        rOps.put( " = ", " = " );
        rOps.put( " != ", " != " );
        rOps.put( " < ", " > " );
        rOps.put( " <= ", " >= " );
        rOps.put( " > ", " < " );
        rOps.put( " >= ", " <= " );
        rOps.put( "+", "-" );
        rOps.put( "-", "+" );
        return rOps.get( opr );
    }


    /**
     * Translates expression from standard format to boolean operations
     * @param expr - String, clauses joined by & and |
     * @param vars - HashMap with upper and lower bounds for var
     * @return boolean representation, " (x_0|x_1) & (y_6)"
     */
    public String exprToBool( String expr, HashMap<String, range> vars )
    {
        // Same pairing of clauses and operators as toRHS, but joined without spaces:
        // "(x_7)&(y_6|y_7)". Only spaced operators are counted, because a clause made by
        // clauseToRHSMultVars is already in boolean form, with '&' and '|' unspaced.
        String[] clauses = expr.split( " & | \\| " );
        String binOps = expr.replaceAll( "[^&\\|]|(?<! )[&\\|]|[&\\|](?! )", "" );
        String newExpr = "";
        int L = binOps.length();
        for( int i = 0; i < L; i++ )
        {
            newExpr += clauseToBool( clauses[ i ], vars ) + binOps.charAt( i );
        }
        newExpr += clauseToBool( clauses[ L ], vars );
        return newExpr;
    }

    /**
     * Translates 1 clause to boolean format, to be used in exprToBool: "(x > 1)" -> "(x_2|x_3|x_4)"
     * @param clause - String, like "(x > 1)"
     * @param vars - HashMap with upper and lower bounds for var
     * @return boolean representation, " (x_2|x_3|x_4)"
     */
    public String clauseToBool( String clause, HashMap<String, range> vars )
    {
        // Every value in the variable's range that satisfies the comparison becomes a literal
        // var_value, ORed inside brackets: with x in 0..7, "(x > 5)" gives "(x_6|x_7)". The
        // contains checks must test "<=" and ">=" before "<" and ">", and "!=" before "=".
        String newClause = "";
        // A leading '!' (NOT) is kept out of the comparison and put back before the result.
        String not = clause.startsWith( "!" ) ? "!" : "";
        clause = clause.substring( not.length() );
        if( clause.contains( "<=" ) )
        {
            String[] varVal = clause.split( " <= " );
            // substring(1) drops the leading '(' and the value's last character is the closing
            // ')'. A variable missing from vars throws NullPointerException.
            String var = varVal[ 0 ].substring( 1 );
            range r = vars.get( var );
            int max = Integer.parseInt( varVal[ 1 ].substring( 0, varVal[ 1 ].length() - 1 ) );
            // The bound is clipped to the range. If no value qualifies, newClause is empty and
            // substring(0, -1) throws StringIndexOutOfBoundsException.
            max = Math.min( max, r.hi );
            for( int i = r.lo; i < max + 1; i++ )
            {
                newClause += var + "_" + Integer.toString( i ) + "|";
            }
            newClause = "(" + newClause.substring( 0, newClause.length() - 1 ) + ")";
        }
        else if( clause.contains( ">=" ) )
        {
            String[] varVal = clause.split( " >= " );
            String var = varVal[ 0 ].substring( 1 );
            range r = vars.get( var );
            int min = Integer.parseInt( varVal[ 1 ].substring( 0, varVal[ 1 ].length() - 1 ) );
            min = Math.max( min, r.lo );
            for( int i = min; i < r.hi + 1; i++ )
            {
                newClause += var + "_" + Integer.toString( i ) + "|";
            }
            newClause = "(" + newClause.substring( 0, newClause.length() - 1 ) + ")";
        }
        else if( clause.contains( "<" ) )
        {
            String[] varVal = clause.split( " < " );
            String var = varVal[ 0 ].substring( 1 );
            range r = vars.get( var );
            int max = Integer.parseInt( varVal[ 1 ].substring( 0, varVal[ 1 ].length() - 1 ) );
            max = Math.min( max, r.hi + 1 );
            for( int i = r.lo; i < max; i++ )
            {
                newClause += var + "_" + Integer.toString( i ) + "|";
            }
            newClause = "(" + newClause.substring( 0, newClause.length() - 1 ) + ")";
        }
        else if( clause.contains( ">" ) )
        {
            String[] varVal = clause.split( " > " );
            String var = varVal[ 0 ].substring( 1 );
            range r = vars.get( var );
            int min = Integer.parseInt( varVal[ 1 ].substring( 0, varVal[ 1 ].length() - 1 ) );
            min = Math.max( min, r.lo - 1 );
            for( int i = min + 1; i < r.hi + 1; i++ )
            {
                newClause += var + "_" + Integer.toString( i ) + "|";
            }
            newClause = "(" + newClause.substring( 0, newClause.length() - 1 ) + ")";
        }
        else if( clause.contains( "!=" ) )
        {
            String[] varVal = clause.split( " != " );
            String var = varVal[ 0 ].substring( 1 );
            range r = vars.get( var );
            // "(z != 2)" with z in 0..4 gives "(z_0|z_1|z_3|z_4)".
            int excl = Integer.parseInt( varVal[ 1 ].substring( 0, varVal[ 1 ].length() - 1 ) );
            for( int i = r.lo; i < excl; i++ )
            {
                newClause += var + "_" + Integer.toString( i ) + "|";
            }
            for( int i = excl + 1; i < r.hi + 1; i++ )
            {
                newClause += var + "_" + Integer.toString( i ) + "|";
            }
            newClause = "(" + newClause.substring( 0, newClause.length() - 1 ) + ")";
        }
        else if( clause.contains( "=" ) )
        {
            String[] varVal = clause.split( " = " );
            String var = varVal[ 0 ].substring( 1 );
            // "=" needs no range and yields a single literal, even for a value outside the range.
            int val = Integer.parseInt( varVal[ 1 ].substring( 0, varVal[ 1 ].length() - 1 ) );
            newClause = "(" + var + "_" + Integer.toString( val ) + ")";
        }
        else
        {
            // A clause made by clauseToRHSMultVars is already in boolean form.
            newClause = clause;
        }
        return not + newClause;
    }
    /**
     * Converts logical expression to expression object from jbool library
     * @param expr - String to change, where | - disjunction, & - conjunction
     * @return parsed expression
     */
    public static Expression<String> toExpression( String expr )
    {
        // Literals of values below zero, like y_-2, are quoted, because the parser takes no '-' in a
        // bare name, and the quotes are dropped again from the parsed names.
        return ExprParser.parse( expr.replaceAll( "[a-zA-Z0-9_]+_-[0-9]+", "'$0'" ), name -> name.replace( "'", "" ) );
    }

    /**
     * transforms string expression with <, > etc to simplified boolean expression (pairs of conjunction and disjunction of variables)
     * @param cond - condition as " (x > 6) AND (y > 5) "
     * @param p - parser
     * @return Expression object
     * @throws ScriptException
     */
    public Expression<String> transformCond( String cond, parser p ) throws ScriptException
    {
        // replace operations and spaces
        cond = replaceOps( cond );
        // insert * to mutliplication
        cond = insertTimes( cond );
        // replace constants by their values
        cond = constsToNum( cond, p.getConsts() );
        // change to RHS
        cond = toRHS( cond, p );
        // transform string expression to boolean
        cond = exprToBool( cond, p.getVars() );
        // convert to expression
        Expression<String> expr = toExpression( cond );
        // simplify and to CNF
        expr = RuleSet.toCNF( expr );
        return expr;
    }

    /**
     * Converts cond to CNF written with the original variables, like x = 3 | x = 4
     * @param cond - initial condition in standard form
     * @param p - parser
     * @return String like " x = 3 | x = 4 "
     * @throws ScriptException
     */
    public String toCNForigVars( String cond, parser p ) throws ScriptException
    {
        String[] words = transformCond ( cond, p ).toLexicographicString().split( " " );
        String expr = "";
        for( String word: words )
        {
            String newClause = "";
            if( word.length() > 1 )
            {
                // The last part is the value and the one before it ends the name. Earlier parts
                // are rejoined with '_', so "max_len_3" becomes "max_len = 3". Single-character
                // words are operators and get spaces.
                String[] parts = word.split( "_" );
                String num = parts[ parts.length - 1 ];
                for( int i = 0; i < parts.length - 2; i++ )
                {
                    newClause += parts[ i ] + "_";
                }
                newClause = newClause + parts[ parts.length - 2 ] + " = " + parts[ parts.length - 1 ];
            }
            else
            {
                newClause = " " + word + " ";
            }
            expr += newClause;
        }
        return expr;
    }
}
