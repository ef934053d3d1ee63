package no.welmevex.app

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * A composable-shaped callback that captures 52 values and forwards them, followed by the Composer
 * and Int, to one MainActivityKt function. Most captured values are MutableState<*>, so a wrong
 * order still compiles.
 */
class `MainActivityKt$$ExternalSyntheticLambda16`(
    atomicBoolean: AtomicBoolean,
    coroutineScope: CoroutineScope,
    context: Context,
    file: File,
    offRouteCoordinator: OffRouteCoordinator,
    str: String,
    atomicReference: AtomicReference<*>,
    atomicBoolean2: AtomicBoolean,
    managedActivityResultLauncher: ManagedActivityResultLauncher<*, *>,
    mutableState: MutableState<*>,
    mutableState2: MutableState<*>,
    mutableState3: MutableState<*>,
    mutableState4: MutableState<*>,
    mutableState5: MutableState<*>,
    mutableState6: MutableState<*>,
    mutableState7: MutableState<*>,
    mutableState8: MutableState<*>,
    mutableIntState: MutableIntState,
    mutableState9: MutableState<*>,
    mutableState10: MutableState<*>,
    mutableState11: MutableState<*>,
    mutableState12: MutableState<*>,
    mutableState13: MutableState<*>,
    mutableState14: MutableState<*>,
    mutableState15: MutableState<*>,
    mutableState16: MutableState<*>,
    mutableState17: MutableState<*>,
    mutableState18: MutableState<*>,
    mutableState19: MutableState<*>,
    mutableState20: MutableState<*>,
    mutableState21: MutableState<*>,
    mutableState22: MutableState<*>,
    mutableState23: MutableState<*>,
    mutableState24: MutableState<*>,
    mutableState25: MutableState<*>,
    mutableState26: MutableState<*>,
    mutableState27: MutableState<*>,
    mutableState28: MutableState<*>,
    mutableState29: MutableState<*>,
    mutableState30: MutableState<*>,
    mutableIntState2: MutableIntState,
    mutableState31: MutableState<*>,
    mutableState32: MutableState<*>,
    mutableDoubleState: MutableDoubleState,
    mutableState33: MutableState<*>,
    mutableState34: MutableState<*>,
    mutableState35: MutableState<*>,
    mutableState36: MutableState<*>,
    mutableState37: MutableState<*>,
    mutableState38: MutableState<*>,
    mutableState39: MutableState<*>,
    mutableState40: MutableState<*>
) : Function2<Any?, Any?, Any?> {
    // Field index is the only link to the target's parameter list. f$0 through f$8 are the
    // non-state objects and f$9 onward are the state holders.
    @JvmField
    val `f$0`: AtomicBoolean
    @JvmField
    val `f$1`: CoroutineScope
    @JvmField
    val `f$2`: Context
    // The File is held by reference. Whether it exists is not checked here.
    @JvmField
    val `f$3`: File
    @JvmField
    val `f$4`: OffRouteCoordinator
    @JvmField
    val `f$5`: String
    @JvmField
    val `f$6`: AtomicReference<*>
    // f$7 is a second AtomicBoolean with the same type as f$0. Swapping them compiles, so keep
    // them in constructor order.
    @JvmField
    val `f$7`: AtomicBoolean
    @JvmField
    val `f$8`: ManagedActivityResultLauncher<*, *>
    @JvmField
    val `f$9`: MutableState<*>
    @JvmField
    val `f$10`: MutableState<*>
    @JvmField
    val `f$11`: MutableState<*>
    @JvmField
    val `f$12`: MutableState<*>
    @JvmField
    val `f$13`: MutableState<*>
    @JvmField
    val `f$14`: MutableState<*>
    @JvmField
    val `f$15`: MutableState<*>
    @JvmField
    val `f$16`: MutableState<*>
    // An int holder breaks the run of MutableState fields. Parameter suffixes stop matching field
    // indices from here: mutableState9 lands at f$18, not f$17.
    @JvmField
    val `f$17`: MutableIntState
    @JvmField
    val `f$18`: MutableState<*>
    @JvmField
    val `f$19`: MutableState<*>
    @JvmField
    val `f$20`: MutableState<*>
    @JvmField
    val `f$21`: MutableState<*>
    @JvmField
    val `f$22`: MutableState<*>
    @JvmField
    val `f$23`: MutableState<*>
    @JvmField
    val `f$24`: MutableState<*>
    @JvmField
    val `f$25`: MutableState<*>
    @JvmField
    val `f$26`: MutableState<*>
    @JvmField
    val `f$27`: MutableState<*>
    @JvmField
    val `f$28`: MutableState<*>
    @JvmField
    val `f$29`: MutableState<*>
    @JvmField
    val `f$30`: MutableState<*>
    @JvmField
    val `f$31`: MutableState<*>
    @JvmField
    val `f$32`: MutableState<*>
    @JvmField
    val `f$33`: MutableState<*>
    @JvmField
    val `f$34`: MutableState<*>
    @JvmField
    val `f$35`: MutableState<*>
    @JvmField
    val `f$36`: MutableState<*>
    @JvmField
    val `f$37`: MutableState<*>
    @JvmField
    val `f$38`: MutableState<*>
    @JvmField
    val `f$39`: MutableState<*>
    // The second int holder shifts the numbering again, so mutableState31 lands at f$41.
    @JvmField
    val `f$40`: MutableIntState
    @JvmField
    val `f$41`: MutableState<*>
    @JvmField
    val `f$42`: MutableState<*>
    // The double holder is the third break. From here on, mutableStateN lands at f$(N+11), so
    // mutableState33 is f$44 and mutableState40 is f$51.
    @JvmField
    val `f$43`: MutableDoubleState
    @JvmField
    val `f$44`: MutableState<*>
    @JvmField
    val `f$45`: MutableState<*>
    @JvmField
    val `f$46`: MutableState<*>
    @JvmField
    val `f$47`: MutableState<*>
    @JvmField
    val `f$48`: MutableState<*>
    @JvmField
    val `f$49`: MutableState<*>
    @JvmField
    val `f$50`: MutableState<*>
    @JvmField
    val `f$51`: MutableState<*>

    // The mapping is mutableStateN to f$(N+8) for N up to 8, f$(N+9) for 9 to 30, f$(N+10) for 31
    // and 32, and f$(N+11) for 33 to 40. For example, mutableState20 goes to f$29.
    init {
        // The atomics and state holders are stored by reference. Each call reads their current
        // values, not the values they had at construction.
        this.`f$0` = atomicBoolean
        this.`f$1` = coroutineScope
        this.`f$2` = context
        this.`f$3` = file
        this.`f$4` = offRouteCoordinator
        this.`f$5` = str
        this.`f$6` = atomicReference
        this.`f$7` = atomicBoolean2
        this.`f$8` = managedActivityResultLauncher
        this.`f$9` = mutableState
        this.`f$10` = mutableState2
        this.`f$11` = mutableState3
        this.`f$12` = mutableState4
        this.`f$13` = mutableState5
        this.`f$14` = mutableState6
        this.`f$15` = mutableState7
        this.`f$16` = mutableState8
        this.`f$17` = mutableIntState
        this.`f$18` = mutableState9
        this.`f$19` = mutableState10
        this.`f$20` = mutableState11
        this.`f$21` = mutableState12
        this.`f$22` = mutableState13
        this.`f$23` = mutableState14
        this.`f$24` = mutableState15
        this.`f$25` = mutableState16
        this.`f$26` = mutableState17
        this.`f$27` = mutableState18
        this.`f$28` = mutableState19
        this.`f$29` = mutableState20
        this.`f$30` = mutableState21
        this.`f$31` = mutableState22
        this.`f$32` = mutableState23
        this.`f$33` = mutableState24
        this.`f$34` = mutableState25
        this.`f$35` = mutableState26
        this.`f$36` = mutableState27
        this.`f$37` = mutableState28
        this.`f$38` = mutableState29
        this.`f$39` = mutableState30
        this.`f$40` = mutableIntState2
        this.`f$41` = mutableState31
        this.`f$42` = mutableState32
        this.`f$43` = mutableDoubleState
        this.`f$44` = mutableState33
        this.`f$45` = mutableState34
        this.`f$46` = mutableState35
        this.`f$47` = mutableState36
        this.`f$48` = mutableState37
        this.`f$49` = mutableState38
        this.`f$50` = mutableState39
        this.`f$51` = mutableState40
    }

    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // All 52 fields are passed in index order, then the Composer and Int. Adding or removing a
        // capture requires changing the constructor, create, this call and the target together.
        return MainActivityKt.composeRecalculateRouteButton(this.`f$0`, this.`f$1`, this.`f$2`, this.`f$3`, this.`f$4`, this.`f$5`, this.`f$6`, this.`f$7`, this.`f$8`, this.`f$9`, this.`f$10`, this.`f$11`, this.`f$12`, this.`f$13`, this.`f$14`, this.`f$15`, this.`f$16`, this.`f$17`, this.`f$18`, this.`f$19`, this.`f$20`, this.`f$21`, this.`f$22`, this.`f$23`, this.`f$24`, this.`f$25`, this.`f$26`, this.`f$27`, this.`f$28`, this.`f$29`, this.`f$30`, this.`f$31`, this.`f$32`, this.`f$33`, this.`f$34`, this.`f$35`, this.`f$36`, this.`f$37`, this.`f$38`, this.`f$39`, this.`f$40`, this.`f$41`, this.`f$42`, this.`f$43`, this.`f$44`, this.`f$45`, this.`f$46`, this.`f$47`, this.`f$48`, this.`f$49`, this.`f$50`, this.`f$51`, obj as Composer?, obj2 as Int?)
    }

    companion object {
        /**
         * Takes exactly the constructor's parameters in the same order and forwards them
         * unchanged.
         */
        @JvmStatic
        fun create(
            atomicBoolean: AtomicBoolean,
            coroutineScope: CoroutineScope,
            context: Context,
            file: File,
            offRouteCoordinator: OffRouteCoordinator,
            str: String,
            atomicReference: AtomicReference<*>,
            atomicBoolean2: AtomicBoolean,
            managedActivityResultLauncher: ManagedActivityResultLauncher<*, *>,
            mutableState: MutableState<*>,
            mutableState2: MutableState<*>,
            mutableState3: MutableState<*>,
            mutableState4: MutableState<*>,
            mutableState5: MutableState<*>,
            mutableState6: MutableState<*>,
            mutableState7: MutableState<*>,
            mutableState8: MutableState<*>,
            mutableIntState: MutableIntState,
            mutableState9: MutableState<*>,
            mutableState10: MutableState<*>,
            mutableState11: MutableState<*>,
            mutableState12: MutableState<*>,
            mutableState13: MutableState<*>,
            mutableState14: MutableState<*>,
            mutableState15: MutableState<*>,
            mutableState16: MutableState<*>,
            mutableState17: MutableState<*>,
            mutableState18: MutableState<*>,
            mutableState19: MutableState<*>,
            mutableState20: MutableState<*>,
            mutableState21: MutableState<*>,
            mutableState22: MutableState<*>,
            mutableState23: MutableState<*>,
            mutableState24: MutableState<*>,
            mutableState25: MutableState<*>,
            mutableState26: MutableState<*>,
            mutableState27: MutableState<*>,
            mutableState28: MutableState<*>,
            mutableState29: MutableState<*>,
            mutableState30: MutableState<*>,
            mutableIntState2: MutableIntState,
            mutableState31: MutableState<*>,
            mutableState32: MutableState<*>,
            mutableDoubleState: MutableDoubleState,
            mutableState33: MutableState<*>,
            mutableState34: MutableState<*>,
            mutableState35: MutableState<*>,
            mutableState36: MutableState<*>,
            mutableState37: MutableState<*>,
            mutableState38: MutableState<*>,
            mutableState39: MutableState<*>,
            mutableState40: MutableState<*>
        ): `MainActivityKt$$ExternalSyntheticLambda16` {
            return `MainActivityKt$$ExternalSyntheticLambda16`(atomicBoolean, coroutineScope, context, file,
                offRouteCoordinator, str, atomicReference, atomicBoolean2, managedActivityResultLauncher,
                mutableState, mutableState2, mutableState3, mutableState4, mutableState5, mutableState6,
                mutableState7, mutableState8, mutableIntState, mutableState9, mutableState10, mutableState11,
                mutableState12, mutableState13, mutableState14, mutableState15, mutableState16, mutableState17,
                mutableState18, mutableState19, mutableState20, mutableState21, mutableState22, mutableState23,
                mutableState24, mutableState25, mutableState26, mutableState27, mutableState28, mutableState29,
                mutableState30, mutableIntState2, mutableState31, mutableState32, mutableDoubleState,
                mutableState33, mutableState34, mutableState35, mutableState36, mutableState37, mutableState38,
                mutableState39, mutableState40)
        }
    }
}
