package app.callbacks;

import app.functions.Origin;

/**
 * Combines four dependencies into one output.
 */
public interface Merger<TOutput, TDependency1, TDependency2, TDependency3, TDependency4> extends Origin {
    TOutput merge2(TDependency1 dependency1, TDependency2 dependency2, TDependency3 dependency3, TDependency4 dependency4);
}
