package com.dallefen.splitter.activities.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ui.ScopedViewModel
import app.ui.async.AsyncExtensionsKt
import com.dallefen.splitter.job.StatusJob
import com.dallefen.splitter.model.TextStatus
import com.dallefen.splitter.model.realms.Status
import com.dallefen.splitter.model.realms.User
import com.dallefen.splitter.utils.DataRepository
import com.dallefen.splitter.utils.FirebaseRefs
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * Loads the statuses of the users it is given from the database into the local store; each
 * finished load is an event telling the status list to refresh.
 */
class MainViewModel(uiContext: CoroutineContext) : ScopedViewModel(uiContext) {

    private val events = MutableLiveData<Boolean>()

    fun events(): LiveData<Boolean> = events

    fun setUsers(users: List<User>) {
        val uids = users.mapNotNull { it.uid }.toSet()
        launch {
            val statuses = mutableListOf<Status>()
            // Image, video and text statuses each live under their own reference.
            for (type in 1..3) {
                try {
                    val snapshot = AsyncExtensionsKt.toDeferredSnapshot(FirebaseRefs.getStatusRef(type)).await()
                    for (child in snapshot.children) {
                        val uid = child.child("userId").getValue(String::class.java)
                        if (uid == null || uid !in uids) continue
                        // A status already stored keeps its seen state.
                        val stored = DataRepository.getInstance().getUserStatuses(uid)
                        if (stored != null && stored.statuses.any { it.statusId == child.key }) continue
                        val status = if (type == 3) {
                            val text = TextStatus(child.child("text").getValue(String::class.java),
                                child.child("backgroundColor").getValue(String::class.java))
                            text.statusId = child.key
                            Status(child.key, uid, child.child("timestamp").getValue(Long::class.java) ?: 0L, text, 3)
                        } else {
                            child.getValue(Status::class.java) ?: continue
                        }
                        statuses.add(status)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Each user's statuses are kept in time order, only those of the last 24 hours.
            val since = System.currentTimeMillis() - StatusJob.STATUS_LIFETIME
            statuses.filter { it.timestamp > since }.sortedBy { it.timestamp }
                .forEach { DataRepository.getInstance().addUserStatus(it.userId, it) }
            events.value = true
        }
    }
}
