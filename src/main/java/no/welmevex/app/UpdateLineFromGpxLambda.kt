/*
 * Wraps a call to MainActivityKt.updateLineFromGpx as a one-argument function object. The
 * constructor, or create, captures a Context and seven state holders, and each invoke passes those
 * eight values along with the GpxImport.Line it receives. The class adds no logic of its own, so
 * what a line does to the route, progress, dirty flag, nearest index, completion and deviation
 * tick is decided entirely by updateLineFromGpx.
 */
package no.welmevex.app

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * The holders are fixed at construction, so every invoke writes into the same states; pointing at
 * other states needs a new instance.
 */
public class UpdateLineFromGpxLambda(
  private val context: Context,
  private val lineState: MutableState<GpxImport.Line?>,
  private val progressState: MutableState<GpxImport.Progress?>,
  private val linesState: MutableState<List<LatLon>>,
  private val dirtyState: MutableState<Boolean>,
  private val nearestIndexState: MutableState<Int>,
  private val completionStateState: MutableState<CompletionState>,
  private val deviationTickState: MutableIntState,
) : Function1<GpxImport.Line, Unit> {
  /**
   * The seven captured values go first, in constructor order, and the incoming line goes last.
   * Keep this matched to updateLineFromGpx's parameters.
   */
  public override fun invoke(p1: GpxImport.Line) {
    // invoke is declared to return Unit, so whatever updateLineFromGpx returns is dropped here and
    // never reaches the caller.
    MainActivityKt.updateLineFromGpx(context,lineState,progressState,linesState,dirtyState,nearestIndexState,completionStateState,deviationTickState,p1)
  }

  public companion object {
    /**
     * This only calls the constructor, in the same argument order.
     */
    public fun create(
      context: Context,
      lineState: MutableState<GpxImport.Line?>,
      progressState: MutableState<GpxImport.Progress?>,
      linesState: MutableState<List<LatLon>>,
      dirtyState: MutableState<Boolean>,
      nearestIndexState: MutableState<Int>,
      completionStateState: MutableState<CompletionState>,
      deviationTickState: MutableIntState,
    ): UpdateLineFromGpxLambda = UpdateLineFromGpxLambda(
      context,
      lineState,
      progressState,
      linesState,
      dirtyState,
      nearestIndexState,
      completionStateState,
      deviationTickState,
    )
  }
}
