/*
 * Stand-in for com.eightbitlab:rxbus, which no registry serves: an event bus on RxJava 1 with the
 * members the app calls (send, observe, unregister, registerInBus).
 */
package com.eightbitlab.rxbus

import rx.Observable
import rx.Subscription
import rx.subjects.PublishSubject
import rx.subscriptions.CompositeSubscription

object Bus {
    private val events = PublishSubject.create<Any>().toSerialized()
    private val owners = HashMap<Any, CompositeSubscription>()

    /** Delivers the event to every current observer of its type, on the calling thread. */
    fun send(event: Any) = events.onNext(event)

    inline fun <reified T : Any> observe(): Observable<T> = observe(T::class.java)

    fun <T> observe(type: Class<T>): Observable<T> = events.ofType(type)

    /** Ends every subscription registered for the owner. */
    fun unregister(owner: Any) {
        synchronized(owners) { owners.remove(owner) }?.unsubscribe()
    }

    internal fun register(owner: Any, subscription: Subscription) {
        synchronized(owners) { owners.getOrPut(owner) { CompositeSubscription() } }.add(subscription)
    }
}

/** Keeps the subscription until Bus.unregister(owner). */
fun Subscription.registerInBus(owner: Any) = Bus.register(owner, this)
