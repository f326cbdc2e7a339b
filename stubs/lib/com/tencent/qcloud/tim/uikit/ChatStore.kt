/* Stand-in for the chat service's storage: every message, in memory, in the order sent. */
package com.tencent.qcloud.tim.uikit

internal object ChatStore {
    class Message(val from: String, val to: String, val text: String)

    private val messages = mutableListOf<Message>()
    private val titles = HashMap<Pair<String, String>, String>()
    private val listeners = mutableListOf<() -> Unit>()

    fun send(from: String, to: String, text: String) {
        messages += Message(from, to, text)
        changed()
    }

    fun between(user: String, peer: String) =
        messages.filter { (it.from == user && it.to == peer) || (it.from == peer && it.to == user) }

    /** The user's peers, the latest conversation first. */
    fun peers(user: String) = messages.asReversed()
        .mapNotNull { if (it.from == user) it.to else if (it.to == user) it.from else null }
        .distinct()

    fun title(user: String, peer: String) = titles[user to peer] ?: peer

    fun setTitle(user: String, peer: String, title: String) {
        titles[user to peer] = title
    }

    fun delete(user: String, peer: String) {
        messages.removeAll(between(user, peer))
        changed()
    }

    fun listen(listener: () -> Unit) = listeners.add(listener)

    fun unlisten(listener: () -> Unit) = listeners.remove(listener)

    private fun changed() = listeners.toList().forEach { it() }
}
