package com.fensaro.krapper.generator.resolvedmodel

/**
 * Marker which we use to describe the method type
 */
enum class MethodType {
    /**
     * A method which is used to create instances of object.
     */

    CONSTRUCTOR,

    /**
     * A method which is used to destroy object
     */
    DESTRUCTOR,

    /**
     * A method which is called on instances of an object.
     */
    METHOD,

    /**
     * A static operator
     */
    STATIC_OP,

    /**
     * A static method on a class which is not called on instances of that class.
     */
    STATIC,

    /**
     * A "variable" which describes the size of an object
     */
    SIZE_OF,

    /**
     * A "variable" which describes the alignment of an object
     */
    ALIGN_OF,
}
