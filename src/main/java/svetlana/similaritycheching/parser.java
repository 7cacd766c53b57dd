package svetlana.similaritycheching;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

/**
 * Class to store environment constants, variables and their bounds
 */
public class parser
{
    //evaluated constants
    private final HashMap< String, Integer > consts = new HashMap<>();
    //constants whose expressions are not evaluated yet
    private final HashMap< String, String > constructs = new HashMap<>();
    /**
     * Inclusive bounds: clauseToBool emits literals for lo through hi.
     */
    private final HashMap< String, range > vars = new HashMap<>();
    /**
     * Pending bound expressions per name, lower first, then upper.
     */
    private final HashMap< String, String[] > vars_to_eval = new HashMap<>();

    /**
     * Stores constant expression to be evaluated later in constructs
     * @param name - identifier
     * @param construct - String, initial expression like nC + 2
     */
    public void addConst( String name, String construct )
    {
        constructs.put( name, construct );
    }

    /**
     * Creates constant-type expression and put it in consts map
     * @param name - identifier
     * @param val -  int value
     */
    public void addConst( String name, Integer val )
    {
        consts.put( name, val );
    }


    /**
     * Stores variable with bounds given as expressions, to be evaluated later
     * @param name - variable name
     * @param l - lower bound, string like nC - 6 / 2
     * @param u - upper bound
     */
    public void addVar( String name, String l, String u )
    {
        vars_to_eval.put( name, new String[] { l, u } );
    }

    /**
     * Stores variable with its bounds
     * @param name - variable name
     * @param l - lower bound
     * @param u - upper bound
     */
    public void addVar( String name, int l, int u )
    {
        vars.put( name, new range( l, u ) );
    }

    /**
     * Substitutes evaluated constants into pending constructs, evaluates them with the JavaScript
     * engine and moves them to consts. The outer loop runs until constructs is empty.
     */
    public void evalConsts() throws ScriptException
    {
        int pending = -1;
        while( !constructs.isEmpty() )
        {
            // A pass that evaluates nothing leaves a name that no constant gives: the engine then
            // evaluates the construct as it is and reports that name.
            boolean stalled = constructs.size() == pending;
            pending = constructs.size();
            // Iterates over a copy because entries are removed inside the loop. Removing through
            // the live key set would throw ConcurrentModificationException.
            for( String key: new ArrayList<>( constructs.keySet() ) )
            {

                String construct = constructs.get( key );
                Pattern c = Pattern.compile( "[a-zA-Z_]+([a-zA-Z0-9]*_*[a-zA-Z0-9]*)*" );
                Matcher m = c.matcher( construct );
                while( m.find() )
                {
                    // The match is read from the matcher, because construct changes inside the loop.
                    String res = m.group();
                    if( consts.get( res ) != null )
                    {
                        // Only whole names are replaced, not the same letters inside a longer name.
                        construct = construct.replaceAll( "(?<![a-zA-Z0-9_])" + res + "(?![a-zA-Z0-9_])", Integer.toString( consts.get( res ) ) );
                    }
                }
                // A construct that still names a constant not evaluated yet waits for a later pass.
                if( !c.matcher( construct ).find() || stalled )
                {
                    ScriptEngineManager manager = new ScriptEngineManager();
                    ScriptEngine engine = manager.getEngineByName ("JavaScript");
                    // The engine gives a Double for a quotient that is not whole; it is cut toward
                    // zero, as Java's integer division does.
                    consts.put( key,  ( ( Number ) engine.eval( construct ) ).intValue()  );
                    constructs.remove( key );
                }
            }
        }
    }

    /**
     * Substitutes evaluated constants into pending bound expressions, evaluates them with the
     * JavaScript engine and moves the variables to vars. To be called after evalConsts.
     */
    public void evalVars() throws ScriptException
    {
        ScriptEngine engine = new ScriptEngineManager().getEngineByName( "JavaScript" );
        boolTransformer transformer = new boolTransformer();
        for( String key: new ArrayList<>( vars_to_eval.keySet() ) )
        {
            String[] bounds = vars_to_eval.get( key );
            // A bound that is not whole is cut toward zero, as in evalConsts.
            vars.put( key, new range( ( ( Number ) engine.eval( transformer.constsToNum( bounds[ 0 ], consts ) ) ).intValue(),
                    ( ( Number ) engine.eval( transformer.constsToNum( bounds[ 1 ], consts ) ) ).intValue() ) );
            vars_to_eval.remove( key );
        }
    }

    public HashMap<String, Integer> getConsts()
    {
        return consts;
    }

    public HashMap<String, range> getVars()
    {
        return vars;
    }

    /**
     * A name never passed to addVar makes this throw NullPointerException.
     */
    public int getVarLB( String name )
    {
        return vars.get( name ).lo;
    }

    /**
     * A name never passed to addVar makes this throw NullPointerException.
     */
    public int getVarUB( String name )
    {
        return vars.get( name ).hi;
    }
}
