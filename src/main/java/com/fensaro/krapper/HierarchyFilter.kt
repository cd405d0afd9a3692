/*
 * Pairs a HierarchyTarget with a nested FilterDefinition; being a FilterDefinition itself, it can
 * nest further.
 */
package com.fensaro.krapper

import kotlinx.serialization.Serializable

@Serializable
class HierarchyFilter(val target: HierarchyTarget, val filter: FilterDefinition) :
    FilterDefinition()
