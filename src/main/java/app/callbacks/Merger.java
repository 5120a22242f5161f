/*
 * Declares a four-argument callback that merges its dependency values into one output.
 */
package app.callbacks;

import kotlin.Function;

public interface Merger<TOutput, TDependency1, TDependency2, TDependency3, TDependency4> extends Function<TOutput> {
    TOutput merge2(TDependency1 dependency1, TDependency2 dependency2, TDependency3 dependency3, TDependency4 dependency4);
}
