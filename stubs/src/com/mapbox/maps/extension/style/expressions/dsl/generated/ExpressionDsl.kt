// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the interpolate builder of the expression DSL.
@file:JvmName("ExpressionDslKt")

package com.mapbox.maps.extension.style.expressions.dsl.generated

import com.mapbox.maps.extension.style.expressions.generated.Expression

/** Collects the values of one stop as JSON text. */
class ExpressionBuilder {
    internal val parts = mutableListOf<String>()

    fun literal(value: Double) {
        parts.add(value.toString())
    }
}

/** Collects the parts of an interpolate expression as JSON text, in the order they are given. */
class InterpolatorBuilder {
    internal val parts = mutableListOf("\"interpolate\"")

    fun linear() {
        parts.add("[\"linear\"]")
    }

    fun zoom() {
        parts.add("[\"zoom\"]")
    }

    fun stop(block: ExpressionBuilder.() -> Unit) {
        parts.addAll(ExpressionBuilder().apply(block).parts)
    }
}

fun interpolate(block: InterpolatorBuilder.() -> Unit): Expression =
    Expression(InterpolatorBuilder().apply(block).parts.joinToString(",", "[", "]"))
