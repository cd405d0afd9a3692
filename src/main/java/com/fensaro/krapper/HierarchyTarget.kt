/*
 * Supplies the four values that HierarchyFilter's target property can hold.
 */
package com.fensaro.krapper

enum class HierarchyTarget {
    PARENT,
    BASE,
    ANY_CHILD,
    ALL_CHILDREN,
}
