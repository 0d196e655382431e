package com.cleversolutions.basement

/**
 * A list of listeners: [root] is the first node, each node has its [Node.value] and [Node.next].
 */
class CASEvent<T> {

    class Node<T>(val value: T) {
        @Volatile
        var next: Node<T>? = null
    }

    @Volatile
    var root: Node<T>? = null
        private set

    @Synchronized
    fun add(listener: T) {
        val node = Node(listener)
        var last = root
        if (last == null) {
            root = node
            return
        }
        while (true) {
            if (last!!.value == listener) return
            last = last.next ?: break
        }
        last!!.next = node
    }

    @Synchronized
    fun remove(listener: T) {
        var prev: Node<T>? = null
        var node = root
        while (node != null) {
            if (node.value == listener) {
                if (prev == null) root = node.next else prev.next = node.next
                return
            }
            prev = node
            node = node.next
        }
    }
}
