/*
 * Copies data class instances by reading the property behind each primary-constructor parameter
 * and calling that constructor again. It recurses only into values whose declared type is a data
 * class, and any non-data receiver is returned unchanged.
 */
package com.obtano.kotlin.deepcopy.compiler

import kotlin.reflect.KClass
import kotlin.reflect.KProperty1
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.full.primaryConstructor

/**
 * 深拷贝
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any> T.deepCopy(): T {
    if (!this::class.isData) return this

    return this::class.primaryConstructor!!.let { constructor ->
        constructor.parameters.map {
            // first throws when a parameter has no declared property with the same name.
            param -> this::class.declaredMemberProperties.first { it.name == param.name }.let { Pair(param, (it as KProperty1<T, *>).get(this@deepCopy)) }
        }
                .map { (param, data) -> Pair(param, if (param.type.classifier.let{it is KClass<*> && it.isData}) data?.deepCopy() else data) }
                .toMap()
                .let {constructor.callBy(it)}
    }
}
