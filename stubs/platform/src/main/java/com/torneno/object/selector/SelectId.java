package com.torneno.object.selector;

import com.torneno.type.AppianTypeLong;

/**
 * Stand-in for the platform's id selector: names one object of a type by its id.
 */
public record SelectId(AppianTypeLong type, Long id) implements Select {
    public static SelectId buildIdReference(AppianTypeLong type, Long id) {
        return new SelectId(type, id);
    }
}
