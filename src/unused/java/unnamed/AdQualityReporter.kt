package unnamed

import java.util.concurrent.ExecutorService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Builds ad quality data for the current session and keeps snapshots of it in the store
 * until the collector has taken them.
 */
class AdQualityReporter(
    private val worker: SuspendWorker,
    st: ServiceHolder,
    private val collector: AdQualityCollector,
    config: AdQualityConfig,
) {
    /**
     * The cast throws ClassCastException at construction if st.executor is not an ExecutorService.
     */
    private val dispatcher = CoroutineScope((st.executor as ExecutorService).asCoroutineDispatcher())
    
    /**
     * True from startSession until recordAdStart or recordAdEnd finishes the session. It is
     * guarded by writeMutex.
     */
    private var initialized = false
    /**
     * Every method except startSession reads this property. Calling one of them before the first
     * startSession throws UninitializedPropertyAccessException.
     */
    private lateinit var adQualityDataBuilder: AdQualityDataEditor
    private val holder = HolderQueue(19.toByte())
    
    // Synchronization mutexes
    private val writeMutex = Mutex() // For data builder writes and the session flag
    private val flagMutex = Mutex()  // For the timing flag
    private val uploadMutex = Mutex() // For store updates
    
    /**
     * True between startTiming and stopTiming. It is read and written only under flagMutex.
     */
    private var active = false
    
    /**
     * Stores the session time up to [timestamp], without the buffering time
     */
    suspend fun applyTimeOffset(timestamp: Long) {
        writeMutex.withLock {
            // This is elapsed time minus buffering. For example, startTime 1000, bufferTime 300
            // and timestamp 5000 give 3700.
            adQualityDataBuilder.timeOffset =
                timestamp - adQualityDataBuilder.startTime - adQualityDataBuilder.bufferTime
        }
    }
    
    /**
     * Builds the current data and puts it into the store under its session id
     */
    suspend fun submitSnapshot() {
        // The build runs under writeMutex so it never sees a half-applied update. The store write
        // then takes only uploadMutex.
        val msg = writeMutex.withLock {
            adQualityDataBuilder.build()
        }
        
        uploadMutex.withLock {
            // Sessions are keyed by session id, so a later snapshot of the same session replaces
            // the earlier one.
            worker.updateData { it.toBuilder().putSessions(msg.sessionId, msg).build() }
        }
    }
    
    /**
     * Hands every stored session to the collector, then removes those sessions from the store
     */
    suspend fun collectQualityData() {
        // Only the read of the store is guarded. Snapshots stored after this read stay in the
        // store for the next collection.
        val data = uploadMutex.withLock {
            // firstOrNull takes the first value the flow emits, or null if the flow completes
            // without one.
            worker.data.firstOrNull()
        }
        // A missing store or one with no sessions leaves the store untouched.
        if (data != null && data.sessionsCount != 0) {
            for (entry in data.sessionsMap.entries) {
                val editor = entry.value.toBuilder()
                val session = entry.value
                val lastBufferEntry = session.bufferEntryList?.lastOrNull()
                // Buffering started but never ended
                val unfinishedBuffer =
                    session.bufferEntryCount > session.bufferExitCount && !session.adCompleteEvent
                var staleBuffer = false
                // A session counts as stale when its last buffer entry is more than 5000 ms older
                // than the session timestamp.
                if (lastBufferEntry != null && session.timestamp - lastBufferEntry > 5000L) {
                    staleBuffer = true
                }
                
                // Either condition marks the session incomplete, but it is still reported.
                if (unfinishedBuffer || staleBuffer) {
                    editor.markIncomplete()
                }
                
                collector.report(editor.build())
            }
            
            // The sessions read above are removed after the loop, whatever each report call
            // returned; one stored again since then is kept.
            uploadMutex.withLock {
                worker.updateData { stored ->
                    val builder = stored.toBuilder()
                    for ((id, session) in data.sessionsMap) {
                        if (stored.sessionsMap[id] == session) builder.removeSessions(id)
                    }
                    builder.build()
                }
            }
        }
    }

    /**
     * Creates a new data builder for the session, unless one is already started
     */
    suspend fun startSession(sessionId: String) {
        // The time is read before waiting on the lock, so any time spent waiting is not counted.
        val startTime = System.currentTimeMillis()

        writeMutex.withLock {
            // A second call before the session is finished keeps the existing builder and its
            // session id and start time.
            if (!initialized) {
                initialized = true
                val model = AdQualityDataProto.newBuilder()
                adQualityDataBuilder = model
                model.sessionId = sessionId
                model.startTime = startTime
            }
        }
    }

    suspend fun startTiming() {
        // Check if already active
        flagMutex.withLock {
            // A second startTiming while active returns without adding another pause entry or
            // snapshot.
            if (active) {
                return
            }
            active = true
        }
        
        val startTime = System.currentTimeMillis()
        
        writeMutex.withLock {
            adQualityDataBuilder.addPauseEntry(startTime)
        }
        
        applyTimeOffset(startTime)
        submitSnapshot()
    }
    
    suspend fun stopTiming() {
        // Check if active
        flagMutex.withLock {
            // Without a prior startTiming this returns, so no pause or buffer time is added and
            // endTime keeps its earlier value.
            if (!active) {
                return
            }
            active = false
        }
        
        val endTime = System.currentTimeMillis()
        
        writeMutex.withLock {
            // Handle pause timing
            if (adQualityDataBuilder.pauseEntryCount > 0) {
                // For example, a last pause entry at 1000 and an endTime of 3500 give 2500 ms,
                // which counts as one pause view.
                val pauseTime = endTime - adQualityDataBuilder.pauseEntryList.last()
                
                adQualityDataBuilder.clearPauseEntry()
                
                // Only pauses shorter than 5000 ms count as a pause view. The pause entries are
                // cleared either way.
                if (pauseTime < 5000L) {
                    adQualityDataBuilder.pauseViews += 1
                }
            }
            
            // Handle buffer timing
            if (adQualityDataBuilder.bufferEntryCount > 0) {
                // This measures from the latest buffer entry to now. The buffer entry list is not
                // cleared here.
                val bufferTime = endTime - adQualityDataBuilder.bufferEntryList.last()
                
                adQualityDataBuilder.bufferTime += bufferTime
            }
            
            // Record end timestamp
            adQualityDataBuilder.endTime = endTime
        }
    }
    
    suspend fun recordAdStart() {
        // Clearing the flag under the lock lets only one of recordAdStart or recordAdEnd finish a
        // session. Later calls return until startSession runs again.
        writeMutex.withLock {
            // Before the first startSession, initialized is false, so this returns without reading
            // the uninitialized builder.
            if (!initialized) {
                return
            }
            initialized = false
        }
        
        val adStartTime = System.currentTimeMillis()
        
        val msg = writeMutex.withLock {
            // For example, startTime 1000, bufferTime 200 and adStartTime 6000 give a timeOffset
            // of 4800.
            adQualityDataBuilder.timeOffset =
                adStartTime - adQualityDataBuilder.startTime - adQualityDataBuilder.bufferTime
            adQualityDataBuilder.adStartTime = adStartTime
            adQualityDataBuilder.build()
        }
        
        // The snapshot is stored before reporting. If the collector refuses it, collectQualityData
        // can still hand it over later.
        submitSnapshot()
        
        // The stored copy is only dropped once the collector accepted it
        if (!collector.report(msg)) {
            return
        }
        removeSession(msg.sessionId)
    }
    
    suspend fun recordAdEnd() {
        writeMutex.withLock {
            if (!initialized) {
                return
            }
            initialized = false
        }
        
        val adEndTime = System.currentTimeMillis()
        
        val msg = writeMutex.withLock {
            adQualityDataBuilder.timeOffset =
                adEndTime - adQualityDataBuilder.startTime - adQualityDataBuilder.bufferTime
            adQualityDataBuilder.completeTime = adEndTime
            // Setting this keeps collectQualityData from counting an open buffer as unfinished for
            // this session.
            adQualityDataBuilder.adCompleteEvent = true
            adQualityDataBuilder.build()
        }
        
        // The snapshot is stored before reporting. If the collector refuses it, collectQualityData
        // can still hand it over later.
        submitSnapshot()
        
        // The stored copy is only dropped once the collector accepted it
        if (!collector.report(msg)) {
            return
        }
        removeSession(msg.sessionId)
    }
    
    suspend fun recordBufferEntry() {
        val timestamp = System.currentTimeMillis()
        
        writeMutex.withLock {
            // Buffer entries are only added here and never cleared in this class. stopTiming
            // measures from the latest one.
            adQualityDataBuilder.addBufferEntry(timestamp)
        }
    }
    
    /**
     * Removes the session from the store
     */
    suspend fun removeSession(sessionId: String) {
        uploadMutex.withLock {
            worker.updateData { it.toBuilder().removeSessions(sessionId).build() }
        }
    }
    
    /**
     * Removes all sessions from the store
     */
    suspend fun clearStoredSessions() {
        uploadMutex.withLock {
            // This drops every stored session, including ones the collector has not yet taken.
            worker.updateData { it.toBuilder().clearSessions().build() }
        }
    }
}
