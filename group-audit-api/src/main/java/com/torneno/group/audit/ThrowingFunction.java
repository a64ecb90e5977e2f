package com.torneno.group.audit;

/**
 * Represents a functional interface for functions that can throw a checked Exception.
 */
@FunctionalInterface
public interface ThrowingFunction<T, R> {
    /**
     * May throw a checked exception, which java.util.function.Function cannot declare.
     */
    R apply(T t) throws Exception;
}
