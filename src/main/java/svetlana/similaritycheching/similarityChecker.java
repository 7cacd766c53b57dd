/*
 * Scores two CNF expressions by turning each into a list of clauses, where each clause is a set of
 * literal strings, and then averaging the best per-clause Jaccard index. getClauses does the
 * splitting: a top-level "and" gives its children as clauses, and anything else is one clause.
 * Within a clause, an "or" gives its children's strings, and anything else is a single literal. No
 * state is kept between calls, so one instance can score any number of pairs.
 */
package svetlana.similaritycheching;

import com.bpodgursky.jbool_expressions.Expression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scores how similar two conditions are, given as CNF expressions made by transformCond
 */
public class similarityChecker
{
    /**
     * Jaccard score of two CNF expressions: each clause of expr1 is matched with the clause of
     * expr2 that has the largest Jaccard index with it, and the best indexes are averaged
     * @param expr1 - CNF expression whose clauses are averaged over
     * @param expr2 - CNF expression to compare with
     * @return mean over expr1's clauses of the best Jaccard index, so the order of arguments matters
     */
    public float JaccardCoef( Expression<String> expr1, Expression<String> expr2 )
    {
        // Both sides are split once up front, so the inner loop compares only plain string sets.
        List<Set<String>> clauses1 = getClauses( expr1 );
        List<Set<String>> clauses2 = getClauses( expr2 );
        float sum = 0;
        for( Set<String> c1: clauses1 )
        {
            float best = 0;
            for( Set<String> c2: clauses2 )
            {
                Set<String> union = new HashSet<>( c1 );
                union.addAll( c2 );
                Set<String> inter = new HashSet<>( c1 );
                inter.retainAll( c2 );
                // Example: (x < 3) gives {x_0, x_1, x_2} and (x > 1) gives {x_2 … x_7}, so the
                // intersection is 1, the union is 8, and the index is 0.125. When clauses2 is
                // empty, best stays 0.
                best = Math.max( best, ( float ) inter.size() / union.size() );
            }
            sum += best;
        }
        // If clauses1 were empty, the float division 0/0 would give NaN rather than throwing.
        return sum / clauses1.size();
    }

    /**
     * Splits CNF expression to clauses, each as a set of its literals: "(x_7|y_6) & z_0" gives
     * {x_7, y_6} and {z_0}
     * @param expr - CNF expression
     * @return list of clauses
     */
    private List<Set<String>> getClauses( Expression<String> expr )
    {
        List<Expression<String>> clauses = new ArrayList<>();
        // Only the top level is split. A clause of any other type, such as a negation, falls
        // through to the single-literal branch below.
        if( expr.getExprType().equals( "and" ) )
        {
            clauses.addAll( expr.getChildren() );
        }
        else
        {
            clauses.add( expr );
        }
        List<Set<String>> res = new ArrayList<>();
        for( Expression<String> clause: clauses )
        {
            Set<String> literals = new HashSet<>();
            if( clause.getExprType().equals( "or" ) )
            {
                clause.getChildren().forEach( l -> literals.add( l.toString() ) );
            }
            else
            {
                // The literal's string is kept as is, so a negated literal like !x_3 never matches
                // x_3.
                literals.add( clause.toString() );
            }
            res.add( literals );
        }
        return res;
    }
}
