package com.bralevex.arch.mvp

import kotlin.reflect.KClass

/** Names the presenter class (with a no-argument constructor) an MVP screen creates. */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class CreatePresenter(val presenter: KClass<out BasePresenter<*>>)
