package no.welmevex.app

import android.util.Log

import java.io.File
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import uniffi.navi.placeIndexBuildLockAcquire
import uniffi.navi.placeIndexBuildLockRelease
import uniffi.navi.placeIndexCheckpointTruncate
import uniffi.navi.placeIndexVacuumInto

/**
 * Compaction of the on-device place index.
 *
 * Two independent concerns:
 *
 *  1. The `place_index.db.bak-pk-v6` backup is deleted once the live DB holds the
 *     same rows. [bakDecision] is the gate: a bak whose per-region counts differ
 *     from the live DB's is kept.
 *
 *  2. The live DB's freelist is reclaimed with VACUUM INTO, producing a compact
 *     copy which is swapped in only if it passes a quick_check and a row-count
 *     comparison against the live DB.
 *
 * The decisions ([bakDecision], [hasFreeSpace]) are deterministic and take plain
 * inputs, so they can be unit tested without a device.
 */
object PlaceIndexCompact {

    const val TAG = "PlaceIndexCompact"

    const val BAK_NAME = "place_index.db.bak-pk-v6"
    const val TMP_NAME = "place_index.db.compact-tmp"
    const val STAMP_NAME = "place_index_compact.txt"

    /**
     * A pass is offered once the live DB is more than $LIVE_BAK_RATIO× the size
     * of the bak.
     */
    const val LIVE_BAK_RATIO = 1.5

    /**
     * VACUUM INTO needs at least the live DB's size in free space, plus this margin
     * (the larger of the fixed bytes and the fraction of the live size).
     */
    const val MARGIN_BYTES = 64L * 1024 * 1024
    const val MARGIN_FRACTION = 0.10

    /** A deferred operation is retried after this long. */
    const val DEFER_RETRY_MS = 60L * 60 * 1000

    /** Worth rewriting the file for: a tenth of its pages are free. */
    const val MIN_FREELIST_RATIO = 0.10

    /** How often the abort callback is polled while VACUUM INTO runs. */
    private const val ABORT_POLL_MS = 150L

    /** Set while a VACUUM INTO worker thread is running. */
    private val workerActive = AtomicBoolean(false)

    fun bakFile(dir: File) = File(dir, BAK_NAME)
    fun tmpFile(dir: File) = File(dir, TMP_NAME)
    fun stampFile(dir: File) = File(dir, STAMP_NAME)

    enum class State { NEEDS_COMPACT, DEFERRED, DONE }

    // Where we last got to. Only useful on the next launch, so a plain file is
    // enough; it must survive a process death between being offered a pass and
    // finishing it.
    data class Stamp(
        val state: State,
        val atMs: Long,
        val liveLen: Long = 0,
        val liveMtime: Long = 0,
        val note: String = "",
    ) {
        fun serialize(): String =
            "state=${state.name}\nat_ms=$atMs\nlive_len=$liveLen\nlive_mtime=$liveMtime\nnote=${note.replace('\n', ' ')}\n"

        companion object {
            fun parse(text: String): Stamp? {
                val kv = text.lineSequence()
                    .mapNotNull { line ->
                        val i = line.indexOf('=')
                        // A line with no '=' or an empty key is skipped. The value is everything
                        // after the first '=', so "note=a=b" gives note "a=b".
                        if (i <= 0) null else line.substring(0, i) to line.substring(i + 1)
                    }
                    .toMap()
                // A missing or unknown state makes the whole stamp null, and shouldOffer treats
                // that as no stamp.
                val state = runCatching { State.valueOf(kv["state"].orEmpty()) }.getOrNull()
                    ?: return null
                return Stamp(
                    state = state,
                    atMs = kv["at_ms"]?.toLongOrNull() ?: 0L,
                    liveLen = kv["live_len"]?.toLongOrNull() ?: 0L,
                    liveMtime = kv["live_mtime"]?.toLongOrNull() ?: 0L,
                    note = kv["note"].orEmpty(),
                )
            }
        }
    }

    fun readStamp(dir: File): Stamp? = runCatching {
        stampFile(dir).takeIf { it.isFile }?.readText()
    }.getOrNull()?.let { Stamp.parse(it) }

    private fun writeStamp(dir: File, stamp: Stamp) {
        runCatching { stampFile(dir).writeText(stamp.serialize()) }
            .onFailure { Log.w(TAG, "stamp write failed: ${it.message}") }
    }

    // ─── Pure decisions ──────────────────────────────────────────────────────

    /** Free bytes needed before a VACUUM INTO is attempted. */
    fun requiredFreeBytes(liveBytes: Long, walBytes: Long = 0): Long =
        liveBytes + walBytes + maxOf(MARGIN_BYTES, (liveBytes * MARGIN_FRACTION).toLong())

    /**
     * For example, with live at 1024 MiB and no WAL, the margin is 102.4 MiB, so about 1126 MiB
     * must be free. With live at 200 MiB, the 64 MiB floor applies and 264 MiB is needed.
     */
    fun hasFreeSpace(freeBytes: Long, liveBytes: Long, walBytes: Long = 0): Boolean =
        freeBytes >= requiredFreeBytes(liveBytes, walBytes)

    data class BakDecision(
        val delete: Boolean,
        /** Regions where bak and live counts disagree, with both counts. Empty when [delete] is true. */
        val mismatches: List<String>,
        val reason: String,
    )

    /**
     * Whether the bak may be deleted.
     *
     * Compared region by region: a region present in both whose counts differ
     * holds rows one side does not, so the bak is kept.
     *
     * [live] comes from the caller.
     */
    fun bakDecision(live: Map<String, Long>, bak: Map<String, Long>?): BakDecision {
        // A bak whose counts can't be read is always kept.
        if (bak == null) return BakDecision(false, emptyList(), "bak_unreadable")
        // Regions in both maps are compared by count. A bak-only region keeps the bak when it
        // holds rows; a live-only region does not by itself keep the bak.
        val overlapping = bak.keys.filter { it in live }
        val mismatches = bak.keys
            .filter { if (it in live) live[it] != bak[it] else (bak[it] ?: 0L) > 0 }
            .map { "$it live=${live[it]} bak=${bak[it]}" }
        if (mismatches.isNotEmpty()) return BakDecision(false, mismatches, "row_count_mismatch")
        // A bak with rows but no region in common with the live DB covers a different
        // region set, which is not supersession.
        if (overlapping.isEmpty() && bak.values.any { it > 0 }
        ) return BakDecision(false, emptyList(), "no_overlapping_region")
        // An empty bak map, or one whose counts are all zero, also reaches here and is deleted.
        return BakDecision(true, emptyList(), "counts_match")
    }

    // ─── Gating ──────────────────────────────────────────────────────────────

    /**
     * Whether a scheduled pass is worth starting. Only stat calls and a read of
     * the stamp file.
     *
     * A DEFERRED stamp blocks the offer until [DEFER_RETRY_MS] elapses.
     */
    fun shouldOffer(dir: File, nowMs: Long = System.currentTimeMillis()): Boolean {
        val live = File(dir, "place_index.db")
        if (!live.isFile) return false

        val stamp = readStamp(dir)
        if (stamp != null) {
            when (stamp.state) {
                State.NEEDS_COMPACT -> return true
                // A DEFERRED stamp skips the size checks below. After an hour it is offered again
                // even if the bak is gone.
                State.DEFERRED -> return nowMs - stamp.atMs >= DEFER_RETRY_MS
                // A DONE stamp for this exact live (len + mtime) means nothing to compact;
                // a changed live DB falls through to re-evaluate.
                State.DONE ->
                    if (stamp.liveLen == live.length() && stamp.liveMtime == live.lastModified()) return false
            }
        }

        val bak = bakFile(dir)
        if (!bak.isFile) return false
        // With a 100 MB bak, live must exceed 150 MB. The product is truncated to whole bytes.
        if (live.length() <= (bak.length() * LIVE_BAK_RATIO).toLong()) return false

        // Persisting NEEDS_COMPACT means later calls, including after a process death, return true
        // at the stamp check without re-measuring.
        writeStamp(
            dir,
            Stamp(
                State.NEEDS_COMPACT, nowMs,
                liveLen = live.length(), liveMtime = live.lastModified(),
                note = "bak_present_live_larger",
            ),
        )
        Log.i(TAG, "needs_compact live=${live.length()} bak=${bak.length()}")
        return true
    }

    // ─── The pass ────────────────────────────────────────────────────────────

    sealed class Outcome {
        data class Skipped(val reason: String) : Outcome()
        /** Low space, build lock unavailable, or a previous VACUUM still running: retry later. */
        data class Deferred(val reason: String) : Outcome()
        /** Cancelled by the caller's abort callback. The temp file was discarded. */
        data class Aborted(val reason: AbortReason) : Outcome()
        data class Failed(val reason: String) : Outcome()
        data class Done(val compacted: Boolean, val bakDeleted: Boolean, val bakMismatches: List<String>) : Outcome()
    }

    /** Why the caller asks the pass to give up. */
    enum class AbortReason { PLAN, INDEX_BUILD }

    private sealed class Vacuumed {
        data class Result(val result: VacuumResult) : Vacuumed()
        data class Aborted(val reason: AbortReason) : Vacuumed()
        object Busy : Vacuumed()
    }

    /** Database operations the pass needs. */
    interface Engine {
        fun quickCheck(file: File): String
        fun regionCounts(file: File): Map<String, Long>?
        /** freelist_count / page_count, or null when unreadable. */
        fun freelistRatio(file: File): Double?
        fun vacuumInto(live: File, tmp: File): VacuumResult
        /** WAL checkpoint against the live file, before the swap reads the counts. */
        fun checkpoint(live: File): Boolean
    }

    sealed class VacuumResult {
        object Ok : VacuumResult()
        object Unsupported : VacuumResult()
        data class Failed(val message: String) : VacuumResult()
    }

    interface Env {
        val engine: Engine
        fun freeBytes(dir: File): Long
        /** Wall clock; injectable so stamp writes are deterministic in tests. */
        fun nowMs(): Long = System.currentTimeMillis()
        /** Non-null aborts the pass; polled while VACUUM INTO runs and before the swap. */
        fun abortReason(): AbortReason?
        /**
         * Hold the build lock for the duration of [block]. Returns true when
         * [block] ran, false when the lock was unavailable.
         */
        fun withBuildLock(block: () -> Unit): Boolean
    }

    /**
     * Run one pass. Failures and non-transient deferrals are recorded as a
     * DEFERRED stamp so [shouldOffer] doesn't immediately re-offer them.
     */
    fun run(dir: File, env: Env): Outcome {
        val outcome = runPass(dir, env)
        // Skipped, Aborted and Done write no DEFERRED stamp. Done has already written its DONE
        // stamp inside runPass.
        val note = when (outcome) {
            // Aborted is a caller-requested cancellation, not a gate state.
            is Outcome.Failed -> outcome.reason
            is Outcome.Deferred -> outcome.reason
                // Waiting for a previous worker is transient, not a gate state either.
                .takeUnless { it.startsWith("previous_vacuum") }
            else -> null
        }
        if (note != null) {
            val live = File(dir, "place_index.db")
            // Length and mtime are taken after the failed pass, so they reflect whatever state it
            // left live in.
            writeStamp(dir, Stamp(State.DEFERRED, env.nowMs(), live.length(), live.lastModified(), note))
        }
        return outcome
    }

    private fun runPass(dir: File, env: Env): Outcome {
        val live = File(dir, "place_index.db")
        val tmp = tmpFile(dir)
        if (!live.isFile) {
            // A stray tmp is removed even when there is no live DB.
            discardTemp(tmp)
            return Outcome.Skipped("db_missing")
        }
        // A previous worker thread may still be running and own the tmp file.
        if (workerActive.get()) return Outcome.Deferred("previous_vacuum_still_running")
        // A leftover tmp from an earlier pass is never promoted; it is dropped.
        if (tmp.exists()) {
            Log.i(TAG, "discarding leftover temp ${tmp.name} (${tmp.length()} bytes)")
            discardTemp(tmp)
        }
        env.abortReason()?.let { return Outcome.Aborted(it) }

        val engine = env.engine
        // Measure before writing anything: a database with few free pages gains little.
        val ratio = engine.freelistRatio(live) ?: return fail(dir, "freelist_unreadable")
        // With 500 free pages out of 4000 (0.125) the file is rewritten. Below 0.10 only the bak
        // gate runs.
        val compacted: Boolean = if (ratio < MIN_FREELIST_RATIO) {
            Log.i(TAG, "freelist ratio $ratio below $MIN_FREELIST_RATIO; skip rewrite")
            false
        } else {
            val liveBytes = live.length()
            // The WAL size is counted toward the space needed as well as the main file.
            val walBytes = File("${live.path}-wal").let { if (it.isFile) it.length() else 0L }
            val free = env.freeBytes(dir)
            if (!hasFreeSpace(free, liveBytes, walBytes)) {
                val r = "insufficient_space free=$free need=${requiredFreeBytes(liveBytes, walBytes)} live=$liveBytes"
                Log.w(TAG, "deferred: $r")
                return Outcome.Deferred(r)
            }
            // VACUUM INTO runs on a daemon thread while this thread polls for abort.
            when (val vacuumed = vacuumWithAbort(env, live, tmp)) {
                is Vacuumed.Aborted -> return Outcome.Aborted(vacuumed.reason)
                is Vacuumed.Busy -> return Outcome.Deferred("previous_vacuum_still_running")
                is Vacuumed.Result -> when (val vacuum = vacuumed.result) {
                    is VacuumResult.Ok -> {
                        val abortReason = verifyAndSwap(dir, env, live, tmp)
                        if (abortReason != null) return abortReason
                        true
                    }
                    is VacuumResult.Unsupported -> {
                        // Unsupported is not a failure: the pass continues to the bak gate and
                        // ends DONE with compacted=false.
                        Log.w(TAG, "VACUUM INTO unsupported on this SQLite; live left as is")
                        discardTemp(tmp)
                        false
                    }
                    is VacuumResult.Failed -> {
                        discardTemp(tmp)
                        return fail(dir, "vacuum_failed: ${vacuum.message}")
                    }
                }
            }
        }

        // The bak gate runs with or without a compaction.
        val bak = bakFile(dir)
        var mismatches: List<String> = emptyList()
        val bakDeleted = if (!bak.isFile) {
            false
        } else {
            // These counts come from live after any swap above.
            val liveCounts = engine.regionCounts(live)
                ?: return fail(dir, "live_counts_unreadable")
            val bakCounts = engine.regionCounts(bak)
            val decision = bakDecision(liveCounts, bakCounts)
            mismatches = decision.mismatches
            if (decision.delete) {
                // delete() may return false. The pass still ends DONE, with bakDeleted false.
                bak.delete().also { Log.i(TAG, "bak deleted=$it (${decision.reason})") }
            } else {
                Log.w(TAG, "bak kept (${decision.reason}) mismatches=${decision.mismatches}")
                false
            }
        }

        // Recording the post-pass length and mtime makes shouldOffer return false until live
        // changes.
        writeStamp(
            dir,
            Stamp(
                State.DONE, env.nowMs(),
                liveLen = live.length(), liveMtime = live.lastModified(),
                note = "compacted=$compacted bak_deleted=$bakDeleted",
            ),
        )
        return Outcome.Done(compacted, bakDeleted, mismatches)
    }

    private fun fail(dir: File, reason: String): Outcome.Failed {
        Log.w(TAG, "compact failed: $reason")
        return Outcome.Failed(reason)
    }

    /**
     * Verify the vacuumed copy and swap it in under the build lock.
     *
     * Returns an [Outcome] on failure, or null on a successful swap.
     */
    private fun verifyAndSwap(dir: File, env: Env, live: File, tmp: File): Outcome? {
        val engine = env.engine

        if (!tmp.isFile || tmp.length() == 0L) {
            discardTemp(tmp)
            return fail(dir, "temp_empty")
        }

        val verdict = engine.quickCheck(tmp)
        // quick_check yields "ok" for a sound file. AndroidEngine's "empty" and "unreadable" also
        // fail here.
        if (!verdict.equals("ok", ignoreCase = true)) {
            discardTemp(tmp)
            return fail(dir, "temp_quick_check=$verdict")
        }
        val counts = engine.regionCounts(tmp)
        if (counts == null) {
            discardTemp(tmp)
            return fail(dir, "temp_counts_unreadable")
        }
        // Checked once before waiting on the lock and again inside it.
        env.abortReason()?.let {
            discardTemp(tmp)
            return Outcome.Aborted(it)
        }

        // Hold the build lock across the checkpoint and swap so a concurrent
        // build can't change the live DB in between.
        var outcome: Outcome? = null
        // When this returns false the block never ran and outcome is still null.
        val gotLock = env.withBuildLock {
            env.abortReason()?.let {
                outcome = Outcome.Aborted(it)
                return@withBuildLock
            }
            // Fold the WAL into the main file before comparing counts and renaming.
            if (!engine.checkpoint(live)) {
                outcome = Outcome.Failed("checkpoint_failed")
                return@withBuildLock
            }

            // The live DB may have changed since the vacuum; then the copy is stale.
            val now = engine.regionCounts(live)
            // Map equality ignores order, so every region and count must match what the vacuumed
            // copy holds.
            if (now != counts) {
                outcome = Outcome.Failed("live_changed_since_snapshot")
                return@withBuildLock
            }

            if (!atomicReplace(tmp, live)) {
                outcome = Outcome.Failed("rename_failed")
                return@withBuildLock
            }
            // These sidecars belong to the replaced file, and the checkpoint has already folded
            // the WAL in.
            File("${live.path}-wal").delete()
            File("${live.path}-shm").delete()
        }
        if (!gotLock) {
            discardTemp(tmp)
            return Outcome.Deferred("build_lock_unavailable")
        }
        // Failures inside the lock bypass fail(). They are logged here, and run() stamps them
        // DEFERRED.
        outcome?.let { discardTemp(tmp); Log.w(TAG, "swap not done: $it"); return it }

        Log.i(TAG, "swapped compacted index live=${live.length()}")
        return null
    }

    private fun atomicReplace(from: File, to: File): Boolean = runCatching {
        try {
            // REPLACE_EXISTING overwrites live in one step where the filesystem supports atomic
            // moves.
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING)
        } catch (e: AtomicMoveNotSupportedException) {
            // If atomic moves aren't supported, a plain replacing move is used. Any other
            // exception makes this return false.
            Files.move(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING)
        }
        true
    }.getOrElse { false }

    /**
     * The SQLite sidecars are removed along with the tmp file, and every delete failure is
     * ignored.
     */
    private fun discardTemp(tmp: File) {
        runCatching { tmp.delete() }
        listOf("-journal", "-wal", "-shm").forEach { suffix ->
            runCatching { File("${tmp.path}$suffix").delete() }
        }
    }

    /**
     * Run VACUUM INTO on a daemon worker thread and poll [Env.abortReason] from
     * the calling thread. On abort the call returns at once; the worker discards
     * its partial output when it finishes.
     */
    private fun vacuumWithAbort(env: Env, live: File, tmp: File): Vacuumed {
        // Only one worker at a time. After an abort, the flag stays set until the abandoned worker
        // finishes, so later passes get Busy and then Deferred("previous_vacuum_still_running").
        if (!workerActive.compareAndSet(false, true)) return Vacuumed.Busy
        val aborted = AtomicBoolean(false)
        // The worker sets a result in both its try and catch branches before counting down, so
        // this default is only read if neither ran.
        val result = AtomicReference<VacuumResult>(
            VacuumResult.Failed("no_result")
        )
        val done = CountDownLatch(1)
        val worker = Thread({
            try {
                result.set(env.engine.vacuumInto(live, tmp))
            } catch (t: Throwable) {
                result.set(VacuumResult.Failed(t.message ?: t.javaClass.simpleName))
            } finally {
                // On the worker's success path, with no abort seen, the tmp file is left for
                // verifyAndSwap. Every other path discards it here, before workerActive is cleared
                // and the latch released.
                if (!aborted.get() && result.get() is VacuumResult.Ok) {
                    // Success: leave the tmp file for the caller to verify and swap.
                    workerActive.set(false)
                    done.countDown()
                } else {
                    // Failure or abort: discard any partial output.
                    discardTemp(tmp)
                    workerActive.set(false)
                    done.countDown()
                }
            }
        }, "place-index-compact")
        // A daemon thread means an abandoned worker never keeps the process alive on exit.
        worker.isDaemon = true
        worker.priority = Thread.MIN_PRIORITY
        worker.start()

        // await returns true once the worker has counted down. Until then, abort is polled every
        // ABORT_POLL_MS.
        while (!done.await(ABORT_POLL_MS, TimeUnit.MILLISECONDS)) {
            val r = env.abortReason()
            if (r != null) {
                aborted.set(true)
                // If the worker already finished, clean up its output here.
                if (done.count == 0L) discardTemp(tmp)
                Log.i(TAG, "aborted during VACUUM INTO: $r")
                return Vacuumed.Aborted(r)
            }
        }
        return Vacuumed.Result(result.get())
    }

    /** Test-only: whether a previous worker is still active. */
    fun workerActiveForTests(): Boolean = workerActive.get()

    /** The [Env] used on the device, with [abort] as the abort callback. */
    fun androidEnv(abort: () -> AbortReason?): Env = object : Env {
        override val engine: Engine = AndroidEngine

        override fun freeBytes(dir: File): Long = NaviStorageVolumes.freeBytes(dir)

        override fun abortReason(): AbortReason? = abort()

        override fun withBuildLock(block: () -> Unit): Boolean {
            // Only a status starting with "PASS" counts as acquired. A thrown call counts as
            // unavailable.
            val status = runCatching { placeIndexBuildLockAcquire() }.getOrNull()
            if (status == null || !status.startsWith("PASS")) {
                Log.w(TAG, "build lock unavailable: $status")
                return false
            }
            try {
                block()
            } finally {
                // Release errors are swallowed. An exception from block still propagates after the
                // release.
                runCatching { placeIndexBuildLockRelease() }
            }
            return true
        }
    }

    object AndroidEngine : Engine {
        private fun readOnly(file: File, sql: String): List<List<String>>? = try {
            PlaceIndexIntact.readRows(file, sql)
        } catch (t: Throwable) {
            Log.w(TAG, "read ${file.name} failed: ${t.message}")
            null
        }

        override fun quickCheck(file: File): String =
            readOnly(file, "PRAGMA quick_check")?.let { (it.firstOrNull()?.firstOrNull() ?: "").ifEmpty { "empty" } }
                ?: "unreadable"

        override fun regionCounts(file: File): Map<String, Long>? =
            readOnly(file, "SELECT region_id, COUNT(*) FROM name_entries GROUP BY region_id")
                ?.associate { (it.getOrNull(0) ?: "") to (it.getOrNull(1)?.toLongOrNull() ?: 0L) }

        private fun pragmaValue(file: File, name: String): Long? =
            readOnly(file, "PRAGMA $name")?.let { it.firstOrNull()?.firstOrNull()?.toLongOrNull() ?: 0L }

        override fun freelistRatio(file: File): Double? {
            val total = pragmaValue(file, "page_count") ?: return null
            val free = pragmaValue(file, "freelist_count") ?: return null
            // A non-positive page count gives 0.0, which is below MIN_FREELIST_RATIO and skips the
            // rewrite.
            return if (total <= 0) 0.0 else free.toDouble() / total
        }

        override fun vacuumInto(live: File, tmp: File): VacuumResult {
            val status = try {
                placeIndexVacuumInto(live.absolutePath, tmp.absolutePath)
            } catch (t: Throwable) {
                "FAIL: ${t.message}"
            }
            return if (status.startsWith("PASS")) VacuumResult.Ok
                   else VacuumResult.Failed(status)
        }

        override fun checkpoint(live: File): Boolean {
            val status = try {
                placeIndexCheckpointTruncate(live.absolutePath)
            } catch (t: Throwable) {
                null
            }
            // Only the exact string "PASS" counts as success, and an exception counts as failure.
            return status == "PASS"
        }
    }
}
