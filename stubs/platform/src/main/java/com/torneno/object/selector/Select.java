package com.torneno.object.selector;

/**
 * Stand-in for the platform's selector: names the objects that a query selects.
 */
public interface Select {}
