// Firestore stand-in, in memory for this process: a reference is its own snapshot, a query its own result.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

import java.util.Date
import java.util.concurrent.ConcurrentHashMap

private val docs = ConcurrentHashMap<String, Map<String, Any?>>()

enum class Source { SERVER }

object FieldValue {
    fun serverTimestamp(): Any = this
}

object FirebaseFirestore {
    fun getInstance() = this

    fun document(path: String) = DocumentReference(path)

    fun collection(path: String) = Query(path, emptyList())

    fun batch() = WriteBatch()
}

class DocumentReference(internal val path: String) {
    val id get() = path.substringAfterLast('/')
    val reference get() = this

    fun set(data: Map<String, Any?>): Task<Void> {
        // serverTimestamp is replaced at once by the device's current Date, whereas Firestore
        // fills in the server's time.
        docs[path] = data.mapValues { if (it.value == FieldValue) Date() else it.value }
        return Tasks.forResult(null)
    }

    fun get(source: Source): Task<DocumentReference> = Tasks.forResult(this)

    fun exists() = docs.containsKey(path)

    fun get(field: String) = docs[path]?.get(field)

    fun getString(field: String) = get(field) as? String
}

class Query(private val path: String, private val filters: List<Pair<String, Any?>>) {
    val documents
        get() = docs.keys.filter { it.substringBeforeLast('/') == path }.map(::DocumentReference)
            .filter { document -> filters.all { document.get(it.first) == it.second } }

    fun whereEqualTo(field: String, value: Any?) = Query(path, filters + (field to value))

    fun get(source: Source): Task<Query> = Tasks.forResult(this)
}

class WriteBatch {
    private val writes = mutableListOf<() -> Unit>()

    fun update(document: DocumentReference, data: Map<String, Any?>) =
        apply { writes += { document.set(docs[document.path].orEmpty() + data) } }

    fun commit(): Task<Void> {
        writes.forEach { it() }
        return Tasks.forResult(null)
    }
}
