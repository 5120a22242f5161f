/*
 * Keeps one SelectionHolder per view as a tag under tagId, created on first use, and calls
 * dismissSelected on the holder of each view in a tree. setFlag stores a boolean under a separate
 * tag id.
 */
package app.selection

import android.view.View
import android.view.ViewGroup
import androidx.core.view.allViews
import androidx.core.view.n0_2

private val tagId = ResIds.secondResId

/**
 * allViews includes the view itself as well as all of its descendants.
 */
fun cancelDescendants(view:View) {
    for(v in view.allViews){
        val state = getOrCreateState(v)
        state.dismissSelected()
    }
}

fun cancelChildren(view:ViewGroup) {
    for(v in n0_2.a(view)){
        val state = getOrCreateState(v)
        state.dismissSelected()
    }
}

/**
 * A view without a holder gets a new one attached, so cancelling leaves a holder on every view it
 * visits.
 */
private fun getOrCreateState(view:View):SelectionHolder{
    var s = view.getTag(tagId) as SelectionHolder?
    if(s == null){
        s = SelectionHolder()
        view.setTag(tagId,s)
    }
    return s
}

private val flagId = ResIds.firstResId

fun setFlag(view:View,value:Boolean) {
    view.setTag(flagId,value)
}
