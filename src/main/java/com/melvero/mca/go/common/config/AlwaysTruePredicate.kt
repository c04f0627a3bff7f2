package com.melvero.mca.go.common.config

/**
 * Predicate that accepts every value.
 */
object AlwaysTruePredicate : Function1<Any?, Boolean> {

    /**
     * Ignores its argument, so only null checks filter values.
     */
    override fun invoke(p1: Any?): Boolean {
        return true
    }

}
