// Stand-in for Google Play services' Task (a device service that can't be had here): an answer
// that is already known, handed to the listeners as they are added.
package com.google.android.gms.tasks

class Task<T> internal constructor(private val result: T?, private val exception: Exception?) {

    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener(result as T)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        exception?.let(listener)
        return this
    }

    companion object {
        fun <T> of(block: () -> T): Task<T> =
            try { Task(block(), null) } catch (e: Exception) { Task(null, e) }
    }
}
