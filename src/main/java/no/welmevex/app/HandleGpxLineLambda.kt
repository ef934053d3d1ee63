/*
 * Turns MainActivityKt.handleGpxLine into a one-argument callback. The constructor captures a
 * context, the GPX file, a start label, the route coordinator, an activity result launcher and
 * many state holders, and invoke adds the incoming GpxImport.Line as the final argument. Nothing
 * is read or changed here. Each captured object is handed on as the same reference, so whatever
 * handleGpxLine writes lands in the states the caller created. The companion create mirrors the
 * constructor parameter for parameter, so either can build an instance.
 */
package no.welmevex.app

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

/**
 * Every constructor parameter is a private val used only as an argument in invoke. The atomics
 * speedMpsState and offRoutePromptActive are kept as the atomic objects themselves, so
 * handleGpxLine sees their values at the moment it reads them, not at construction.
 */
public class HandleGpxLineLambda(
  private val context: Context,
  private val lineState: MutableState<GpxImport.Line?>,
  private val progressState: MutableState<GpxImport.Progress?>,
  private val linesState: MutableState<List<LatLon>>,
  private val dirtyState: MutableState<Boolean>,
  private val parseErrorState: MutableState<String?>,
  private val gpxFile: File,
  private val startLabel: String,
  private val speedMpsState: AtomicReference<Double?>,
  private val offRouteCoordinator: OffRouteCoordinator,
  private val offRoutePromptActive: AtomicBoolean,
  private val pendingGpxStartState: MutableState<LatLon?>,
  private val completionStateState: MutableState<CompletionState>,
  private val state13: MutableState<*>,
  private val state14: MutableState<*>,
  private val pendingVoiceRoutePoints: MutableState<List<LatLon>?>,
  private val state16: MutableState<*>,
  private val autoConnectSessionState: MutableState<Int>,
  private val state18: MutableState<*>,
  private val didAskGpsState: MutableState<Boolean>,
  private val lastRegistryHashState: MutableState<String>,
  private val state21: MutableState<*>,
  private val deviationTickState: MutableIntState,
  private val state23: MutableState<*>,
  private val state24: MutableState<*>,
  private val state25: MutableState<*>,
  private val doubleState26: MutableDoubleState,
  private val state27: MutableState<*>,
  private val usbOpenFileLauncher: ManagedActivityResultLauncher<String, Uri?>,
  private val state29: MutableState<*>,
  private val state30: MutableState<*>,
  private val state31: MutableState<*>,
) : Function1<GpxImport.Line, Unit> {
  // Runs once per GpxImport.Line it is given. The line goes last, after all captured values, and
  // this wrapper returns Unit whatever handleGpxLine does with it.
  public override fun invoke(p1: GpxImport.Line) {
    // Arguments follow constructor order. The star-typed holders all share the static type
    // MutableState<*>, so only their position keeps each one matched to its parameter, and
    // swapping two of them would not be caught by the type checker.
    MainActivityKt.handleGpxLine(context,lineState,progressState,linesState,dirtyState,parseErrorState,gpxFile,startLabel,speedMpsState,offRouteCoordinator,offRoutePromptActive,pendingGpxStartState,completionStateState,state13,state14,pendingVoiceRoutePoints,state16,autoConnectSessionState,state18,didAskGpsState,lastRegistryHashState,state21,deviationTickState,state23,state24,state25,doubleState26,state27,usbOpenFileLauncher,state29,state30,state31,p1)
  }

  public companion object {
    /**
     * Takes the same values in the same order as the constructor and forwards them unchanged.
     * Adding or removing a captured value needs the same edit here, in the constructor and in the
     * call inside invoke.
     */
    public fun create(
      context: Context,
      lineState: MutableState<GpxImport.Line?>,
      progressState: MutableState<GpxImport.Progress?>,
      linesState: MutableState<List<LatLon>>,
      dirtyState: MutableState<Boolean>,
      parseErrorState: MutableState<String?>,
      gpxFile: File,
      startLabel: String,
      speedMpsState: AtomicReference<Double?>,
      offRouteCoordinator: OffRouteCoordinator,
      offRoutePromptActive: AtomicBoolean,
      pendingGpxStartState: MutableState<LatLon?>,
      completionStateState: MutableState<CompletionState>,
      state13: MutableState<*>,
      state14: MutableState<*>,
      pendingVoiceRoutePoints: MutableState<List<LatLon>?>,
      state16: MutableState<*>,
      autoConnectSessionState: MutableState<Int>,
      state18: MutableState<*>,
      didAskGpsState: MutableState<Boolean>,
      lastRegistryHashState: MutableState<String>,
      state21: MutableState<*>,
      deviationTickState: MutableIntState,
      state23: MutableState<*>,
      state24: MutableState<*>,
      state25: MutableState<*>,
      doubleState26: MutableDoubleState,
      state27: MutableState<*>,
      usbOpenFileLauncher: ManagedActivityResultLauncher<String, Uri?>,
      state29: MutableState<*>,
      state30: MutableState<*>,
      state31: MutableState<*>,
    ): HandleGpxLineLambda = HandleGpxLineLambda(
      context,
      lineState,
      progressState,
      linesState,
      dirtyState,
      parseErrorState,
      gpxFile,
      startLabel,
      speedMpsState,
      offRouteCoordinator,
      offRoutePromptActive,
      pendingGpxStartState,
      completionStateState,
      state13,
      state14,
      pendingVoiceRoutePoints,
      state16,
      autoConnectSessionState,
      state18,
      didAskGpsState,
      lastRegistryHashState,
      state21,
      deviationTickState,
      state23,
      state24,
      state25,
      doubleState26,
      state27,
      usbOpenFileLauncher,
      state29,
      state30,
      state31,
    )
  }
}
