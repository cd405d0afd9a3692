package com.fensaro.krapper

/**
 * Builds a filter by running the block against a fresh FilterDsl receiver; the block's returned
 * definition is the result.
 */
inline fun filter(filterBuilder: FilterDsl.() -> FilterDefinition): FilterDefinition {
    return filterBuilder(FilterDsl())
}

/**
 * The receiver of a `filter { }` block.
 */
class FilterDsl
