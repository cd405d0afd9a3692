package com.fensaro.krapper.generator.resolvedmodel

/**
 * How we convert an argument into a type usable from C
 */
enum class ArgumentCastMode {
    /**
     * Do no conversion.
     */
    NATIVE,

    /**
     * Do a std::string conversion
     */
    STRING,

    /**
     * Do a std::string_view conversion
     */
    STRING_VIEW,

    /**
     * Convert with a reinterpret cast.
     */
    REINT_CAST,

    /**
     * Convert with a raw cast.
     */
    RAW_CAST,

    /**
     * We need a std::move operator
     */
    STD_MOVE
}
