/*
 * Message page that is placed first in the congratulations container; its Continue button hands
 * control to the host activity, which opens the native ad page or finishes if no ad loaded.
 */
package com.dalleno.wallpapersgrizzly.ui.congratulations

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.fragment.app.Fragment
import com.dalleno.wallpapersgrizzly.R
import com.dalleno.wallpapersgrizzly.ViewIds

class CongratulationsFragment : Fragment(R.layout.fragment_congratulations) {

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Works only inside CongratulationsActivity; the cast throws in any other host.
        requireView().findViewById<Button>(ViewIds.btnContinue).setOnClickListener {
            (requireActivity() as CongratulationsActivity).showAdFragment()
        }
    }
}
